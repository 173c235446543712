/*
 * Lets the user pick a role, then apply to join or directly join an existing family, with a
 * preview of up to two babies and two parents. The "JumpType" extra decides the source of the
 * data. Types 1 and 2 read a scanned BindRequest, while types 3 and 4 read an invite code and a
 * member list. initData fills the four name and icon arrays, initView binds the views, and
 * setupView copies the arrays into them, so the order of these calls in onCreate matters. Picking
 * a role goes through RoleSelectActivity and onActivityResult. The join button sends an
 * application or an invite-code join, and every subscription is cancelled in onDestroy.
 */
package com.evrovan.teemo.r1.business.inital.findfamily;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sina.weibo.sdk.utils.LogUtil;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.business.inital.binddevice.BindFailActivity;
import com.evrovan.teemo.r1.business.inital.binddevice.bindfinish.BindFinishActivity;
import com.evrovan.teemo.r1.business.inital.role.roleselect.RoleSelectActivity;
import com.evrovan.teemo.r1.business.inital.waitact2joinfamily.JoinFamilyApplyActivity;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.repository.UserRepository;
import com.evrovan.teemo.r1.bean.datasource.ApplyJoinFaimily;
import com.evrovan.teemo.r1.bean.datasource.BindRequest;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.datasource.PortraitPackageBean;
import com.evrovan.teemo.r1.bean.datasource.UserInfo;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.SimpleDraweeViewUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FindFamilyActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = FindFamilyActivity.class.getSimpleName();
    /**
     * Collects the RxBus listener and both network requests so onDestroy can cancel them together.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    private ImageView iv_nav_leftBtn;
    private TextView tv_nav_title;
    private RelativeLayout rl_headpic1;
    private RelativeLayout rl_headpic2;
    private SimpleDraweeView baby_headpic1;
    private SimpleDraweeView baby_headpic2;

    private RelativeLayout rl_pheadpic1;
    private RelativeLayout rl_pheadpic2;
    private SimpleDraweeView parent_headpic1;
    private SimpleDraweeView parent_headpic2;

    private TextView baby_name1;
    private TextView baby_name2;
    private TextView parent_name1;
    private TextView parent_name2;

    /**
     * Preview slots: index 0 and 1 match the two baby or parent views built in initView; a null or
     * empty name keeps that slot hidden in setupView.
     */
    private String[] baby_icons = new String[2];
    private String[] baby_names = new String[2];
    private String[] parent_icons = new String[2];
    private String[] parent_names = new String[2];

    private EditText relname;
    private Button applyjoinbtn;
    private TextView tv_select;
    private TextView tv_title;

    private BindRequest requestBean;
    private String roleName;
    private String portrait_id;
    private String portrait_url;
    private PortraitPackageBean.Portraits portrait;
    /**
     * Request code for the role picker, matched in onActivityResult.
     */
    private final int REQUESTCODE_OTHER_ROLE = 200;

    private RelativeLayout[] rl_babyicons;
    private SimpleDraweeView[] iv_babyicons;
    private TextView[] tv_babynames;
    private RelativeLayout[] rl_parenticons;
    private SimpleDraweeView[] iv_parenticons;
    private TextView[] tv_parentnames;
    private List<Member> memberList;

    private String invite_code;
    private String age_category;
    /**
     * Defaults to 0 when the extra is absent; then no family data is loaded and the join button
     * matches no branch in onClick.
     */
    private int jumpType = 0;
    private String code;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findfamily);
        initData();
        initView();
        setupView();
        registerRxBus();
    }


    public void registerRxBus() {
        // take(1) ends the subscription after the first UserInfo event, so jump2Home runs at most
        // once per screen.
        Subscription subscription = RxBus.getDefault().toObservable(UserInfo.class).take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(UserInfo userInfo) {
                        jump2Home();
                    }
                });
        compositeSubscription.add(subscription);
    }

    public void jump2Home() {
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }


    private void initData() {
        Intent intent = super.getIntent();
        if (intent != null) {
            requestBean = (BindRequest) intent.getSerializableExtra("ScannResult");
            jumpType = intent.getIntExtra("JumpType", 0);
            code = intent.getStringExtra("code");
            // Types 1 and 2 need the scanned request; without it nothing is loaded and the preview
            // stays empty.
            if ((jumpType == 1 || jumpType == 2) && requestBean != null) {
                memberList = requestBean.family.members;
                initDataTool();
                // When the family requires an application, the baby arrays are replaced, so only
                // slot 0 shows, using the request's own baby name and photo instead of the
                // members. The parent slots filled by initDataTool stay as they are.
                if (requestBean.need_apply == 1) {
                    baby_icons = new String[2];
                    baby_names = new String[2];
                    baby_icons[0] = getImageUrl(requestBean.baby_photo);
                    baby_names[0] = requestBean.baby_name;
                }
            } else if (jumpType == 3 || jumpType == 4) {
                invite_code = intent.getStringExtra("invite_code");
                memberList = (List<Member>) intent.getSerializableExtra("MemberList");
                initDataTool();
            }
        }
    }

    private void initDataTool() {
        if (memberList != null && memberList.size() > 0) {
            int baby_num = 0, parent_num = 0;
            for (int i = 0; i < memberList.size(); i++) {
                LogUtil.e(TAG, "name===" + memberList.get(i).name);
                // Members are split by role_type: 2 fills parent slots from role_name, and 3 fills
                // baby slots from name. Members past two of either kind, and other role types, are
                // skipped. Example: types [3, 2, 3, 3] put members 0 and 2 in the baby slots and
                // member 1 in the first parent slot.
                if (memberList.get(i).role_type == 2 && parent_num < 2) {
                    parent_icons[parent_num] = memberList.get(i).getIconUrl();
                    parent_names[parent_num] = memberList.get(i).role_name;
                    parent_num++;
                } else if (memberList.get(i).role_type == 3 && baby_num < 2) {
                    baby_icons[baby_num] = memberList.get(i).getIconUrl();
                    baby_names[baby_num] = memberList.get(i).name;
                    baby_num++;
                }
            }
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        iv_nav_leftBtn = (ImageView) findViewById(R.id.activity_base_title_left_iv);
        tv_nav_title = (TextView) findViewById(R.id.activity_base_title_tv);
        rl_headpic1 = (RelativeLayout) findViewById(R.id.rl_headpic1);
        rl_headpic2 = (RelativeLayout) findViewById(R.id.rl_headpic2);
        // The arrays let setupView address each pair of views by the same index as the data
        // arrays.
        rl_babyicons = new RelativeLayout[]{rl_headpic1, rl_headpic2};
        baby_headpic1 = (SimpleDraweeView) findViewById(R.id.baby_headpic1);
        baby_headpic2 = (SimpleDraweeView) findViewById(R.id.baby_headpic2);
        iv_babyicons = new SimpleDraweeView[]{baby_headpic1, baby_headpic2};

        rl_pheadpic1 = (RelativeLayout) findViewById(R.id.rl_pheadpic1);
        rl_pheadpic2 = (RelativeLayout) findViewById(R.id.rl_pheadpic2);
        rl_parenticons = new RelativeLayout[]{rl_pheadpic1, rl_pheadpic2};
        parent_headpic1 = (SimpleDraweeView) findViewById(R.id.parent_headpic1);
        parent_headpic2 = (SimpleDraweeView) findViewById(R.id.parent_headpic2);
        iv_parenticons = new SimpleDraweeView[]{parent_headpic1, parent_headpic2};

        baby_name1 = (TextView) findViewById(R.id.tv_babyname1);
        baby_name2 = (TextView) findViewById(R.id.tv_babyname2);
        tv_babynames = new TextView[]{baby_name1, baby_name2};

        parent_name1 = (TextView) findViewById(R.id.tv_parentname1);
        parent_name2 = (TextView) findViewById(R.id.tv_parentname2);
        tv_parentnames = new TextView[]{parent_name1, parent_name2};

        relname = (EditText) findViewById(R.id.relname);
        // The role row and its field open the role picker (handled in onClick).
        relname.setOnClickListener(this);
        findViewById(R.id.relationshiplayout).setOnClickListener(this);
        applyjoinbtn = (Button) findViewById(R.id.applyjoinbtn);
        applyjoinbtn.setEnabled(true);
        applyjoinbtn.setOnClickListener(this);
        tv_select = (TextView) findViewById(R.id.tv_select);
        tv_title = (TextView) findViewById(R.id.tv_title);
    }

    /**
     * Reads photo as a JSON object that maps sizes to URLs. "200x200" wins over "100x100" because
     * it is checked second and overwrites; for example, {"100x100":"a","200x200":"b"} gives "b".
     * Empty input, neither key present, or malformed JSON all give an empty string.
     */
    private String getImageUrl(String photo) {
        String imageUrl = "";
        try {
            if (!TextUtils.isEmpty(photo)) {
                JSONObject pts = new JSONObject(photo);
                if (pts.has("100x100")) {
                    imageUrl = pts.getString("100x100");
                }
                if (pts.has("200x200")) {
                    imageUrl = pts.getString("200x200");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imageUrl;
    }

    /**
     * 显示数据
     */
    private void setupView() {
        // This default is always overwritten below: baby_names is always a two-slot array, so the
        // title becomes the first baby name plus a fixed suffix.
        tv_title.setText("进入家庭");
        iv_nav_leftBtn.setOnClickListener(this);
        if (baby_names != null && baby_names.length > 0) {
            tv_title.setText(baby_names[0] + "的家");
            // A slot's container and name are shown only when its name is non-empty, and its image
            // is loaded only when its URL is non-empty too.
            for (int i = 0; i < baby_names.length; i++) {
                if (!TextUtils.isEmpty(baby_names[i])) {
                    rl_babyicons[i].setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(baby_icons[i])){
                        SimpleDraweeViewUtils.show(iv_babyicons[i], baby_icons[i]);
                    }
                    tv_babynames[i].setVisibility(View.VISIBLE);
                    tv_babynames[i].setText(baby_names[i]);
                }
            }
        }

        if (parent_names != null && parent_names.length > 0) {
            for (int i = 0; i < parent_names.length; i++) {
                if (!TextUtils.isEmpty(parent_names[i])) {
                    rl_parenticons[i].setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(parent_icons[i])){
                        SimpleDraweeViewUtils.show(iv_parenticons[i], parent_icons[i]);
                    }
                    tv_parentnames[i].setVisibility(View.VISIBLE);
                    tv_parentnames[i].setText(parent_names[i]);
                }
            }
        }

        // Types 2 and 3 relabel the button; the other types keep the layout's text.
        if (jumpType == 2 || jumpType == 3) {
            applyjoinbtn.setText("加入家庭");
        }
    }


    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                goBack();
                break;
            case R.id.relationshiplayout:
            case R.id.relname:
                //选择角色
                int packageId = 2;
                if (jumpType == 3 || jumpType == 4) {
                    packageId = 2;

                } else {
                    if (requestBean != null) {
                        if (requestBean.age_category.equals("1")) {
                            packageId = 2;
                        } else if (requestBean.age_category.equals("3") || requestBean.age_category.equals("2")) {
                            packageId = 4;
                        } else {
                            packageId = 2;
                        }
                    }
                }
                LogUtils.d(TAG, "test age_category :" + age_category + ",packageId:" + packageId);
                Bundle args = new Bundle();
                // Passes in the current choice; all three values are null before the first pick.
                args.putString("role_name", roleName);
                args.putString("PortraitUrl", portrait_url);
                args.putString("PortraitId", portrait_id);
                args.putInt("packageId", packageId);
                args.putInt("title", R.string.role_init_title);
                args.putBoolean("is_show_custom_role", true);
                Intent intent = new Intent();
                intent.putExtra("arguments", args);
                intent.setClass(this, RoleSelectActivity.class);
                // The picker's result arrives in onActivityResult under REQUESTCODE_OTHER_ROLE.
                startActivityForResult(intent, REQUESTCODE_OTHER_ROLE);
                break;
            case R.id.applyjoinbtn:
                //申请加入家庭
                if (jumpType == 1 || jumpType == 4) {
                    sendApplyRequest();
                } else if (jumpType == 2) {

                } else if (jumpType == 3) {
                    postInviteCode();
                }
                break;
        }
    }

    /**
     * 申请加入家庭
     */
    public void sendApplyRequest() {
        // A role must be chosen first; roleName is set only in onActivityResult.
        if (StringUtils.isBlank(roleName)) {
            ViewUtils.showToast("请选择角色");
        } else {
            RequestService requestService = HttpManager.getDefaultInstance().getDefaultService();
            Map<String, String> params = new HashMap<>();
            // Type 4 identifies the family by invite code, and type 1 by the "code" extra from the
            // intent.
            if (jumpType == 4) {
                params.put("invite_code", invite_code);
            } else {
                params.put("code", code);
            }
            params.put("role_name", roleName);
            params.put("token", LoginRepository.getInstance().getToken());
            params.put("portrait_id", portrait_id);
            Subscription subscription = requestService.applyJoinFamily(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<HttpResult<ApplyJoinFaimily>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Error code 1024 opens BindFailActivity with errnum 6 and closes this
                            // screen. Any other MyHttpException shows the server's message, and
                            // any other error shows the exception message.
                            if (e instanceof MyHttpException) {
                                MyHttpException myHttpException = (MyHttpException) e;
                                int code = myHttpException.code;
                                String msg = myHttpException.msg;
                                if (code == 1024) {
                                    Intent intents = new Intent();
                                    intents.putExtra("errnum", 6);
                                    intents.setClass(FindFamilyActivity.this, BindFailActivity.class);
                                    FindFamilyActivity.this.startActivity(intents);
                                    FindFamilyActivity.this.finish();
                                } else {
                                    ViewUtils.showToast(msg);
                                }
                            } else {
                                ViewUtils.showToast(e.getMessage());
                            }
                        }

                        @Override
                        public void onNext(HttpResult<ApplyJoinFaimily> stringHttpResult) {
                            // Only a 200 result moves on; other codes leave the screen as it is.
                            if (stringHttpResult.getCode() == 200) {
                                jump(stringHttpResult.getData().binded);
                            }
                        }
                    });
            compositeSubscription.add(subscription);
        }
    }

    /**
     * A binded value of 1 goes to BindFinishActivity. Any other value opens
     * JoinFamilyApplyActivity with the name and photo from baby slot 0. This screen closes in both
     * cases.
     */
    public void jump(int binded) {

        if (binded == 1) { //已经auto bind  绑定成功
            Intent intent = new Intent();
            intent.setClass(this, BindFinishActivity.class);
            startActivity(intent);
        } else {//已经申请

            Intent itr = new Intent(this, JoinFamilyApplyActivity.class);
            itr.putExtra("baby_name", baby_names[0]);
            itr.putExtra("baby_photo", baby_icons[0]);
            startActivity(itr);
        }
        finish();
    }

    /**
     * 使用邀请码加入家庭
     */
    public void postInviteCode() {
        if (StringUtils.isBlank(roleName)) {
            ViewUtils.showToast("请选择角色");
        } else {
            RequestService requestService = HttpManager.getDefaultInstance().getDefaultService();
            Map<String, String> params = new HashMap<>();
            // Unlike sendApplyRequest, this request always identifies the family by invite_code.
            params.put("invite_code", invite_code);
            params.put("role_name", roleName);
            params.put("portrait_id", portrait_id);
            params.put("token", LoginRepository.getInstance().getToken());

            rx.Subscription subscription = requestService.invitecodeJoinFamily(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<HttpResult<String>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (e instanceof MyHttpException) {
                                MyHttpException myHttpException = (MyHttpException) e;
                                String msg = myHttpException.msg;
                                int code = myHttpException.code;
                                ViewUtils.showToast(msg);
                            } else {
                                ViewUtils.showToast(e.getMessage());
                            }
                        }

                        @Override
                        public void onNext(HttpResult<String> stringHttpResult) {
                            if (stringHttpResult.getCode() == 200) {
                                // On success it shows a message built from the title set in
                                // setupView and refreshes user info. It does not close; the screen
                                // is left through jump2Home when a UserInfo event reaches
                                // registerRxBus, or by going back.
                                String tips = "您已加入" + tv_title.getText();
                                ViewUtils.showToast(tips);
                                UserRepository.getInstance().updateUserInfo();
                            }
                        }
                    });
            compositeSubscription.add(subscription);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A resultCode of 0 is RESULT_CANCELED, so a dismissed picker keeps the previous role.
        if (resultCode != 0) {
            switch (requestCode) {
                case REQUESTCODE_OTHER_ROLE:
                    // The picker returns the chosen portrait as the "Portraits" extra; its tag
                    // becomes the role name sent by both join requests.
                    portrait = (PortraitPackageBean.Portraits) data.getSerializableExtra("Portraits");
                    if (portrait != null) {
                        tv_select.setText(portrait.tag);
                        roleName = portrait.tag;
                        portrait_id = portrait.id;
                        portrait_url = portrait.url;
                        // Whitening the button text marks that a role is chosen; the button was
                        // already enabled in initView.
                        applyjoinbtn.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        if (TextUtils.isEmpty(portrait_id)) {

                        }
                    }
                    break;
                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The back key goes through goBack, the same as the title bar arrow, and is reported as
        // handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            goBack();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void goBack() {
        finish();
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops pending request callbacks and the RxBus listener from running
        // after the activity is destroyed.
        compositeSubscription.unsubscribe();
        super.onDestroy();
    }
}
