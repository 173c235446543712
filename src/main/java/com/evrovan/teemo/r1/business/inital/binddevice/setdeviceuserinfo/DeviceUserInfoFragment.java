/*
 * Collects a user profile (nickname, birthday, gender, role and head photo) and hands it to the
 * presenter, either as a bind confirmation or as a profile update. Arguments seed the values in
 * onCreate, views are looked up in onCreateView, and they are filled and wired in
 * onActivityCreated, so those three steps depend on running in that order. Nickname, role and
 * photo come back from other screens through onActivityResult, and the birthday comes from a
 * dialog callback; each lands in a TextView. onNext reads those TextViews back, validates them and
 * copies them into the shared Member. It then picks one of two request builders by the
 * BindDeviceConfirm singleton's type, and each builder passes a string map to the presenter.
 */
package com.evrovan.teemo.r1.business.inital.binddevice.setdeviceuserinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.BindDeviceConfirm;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.datasource.PortraitPackageBean;
import com.evrovan.teemo.r1.business.inital.binddevice.bindfinish.BindFinishActivity;
import com.evrovan.teemo.r1.business.inital.role.roleselect.RoleSelectActivity;
import com.evrovan.teemo.r1.custom.cropImage.Tools;
import com.evrovan.teemo.r1.custom.widgit.DatePicker;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.FileUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.SimpleDraweeViewUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.TimeUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;
import com.evrovan.teemo.r1.view.picker.DatePickerDialog;
import com.evrovan.teemo.r1.view.picker.DateUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 设置设备用户信息
 */
@NBSInstrumented
public class DeviceUserInfoFragment extends BaseFragment implements DeviceUserInfoContract.View, View.OnClickListener {

    /**
     * Set when a crop result arrives; setUploadImageResult shows this local file as the head
     * picture, but only if it still exists on disk.
     */
    private File localProfileFile;
    /**
     * Holds the chosen role tag, which onNext reads as the role name; it is filled only from the
     * role selection result.
     */
    private TextView leftxt;
    private TextView usertxt;
    private TextView sextxt;
    private TextView tv_nickname;
    private EditText nnedit;
    private EditText birthdate;
    private RelativeLayout phoneLayout;
    /**
     * Its row is hidden in setupView, yet onNext still copies its text into member.phone.
     */
    private EditText phone;
    private String nickname;
    private EditText et_role;//角色名称
    private RelativeLayout birthlayout;
    private TextView birtxt;
    private RelativeLayout item_nickname;
    private String birthday;
    /**
     * "-1" means no gender chosen, "1" male, "0" female; onNext refuses to continue while it is
     * still "-1".
     */
    private String sex = "-1";
    private Button nextstep;
    /**
     * Stays "0" unless the passed-in member supplies one; it is sent as selected_user_id or
     * user_id depending on the request.
     */
    private String user_id = "0";
    private String phonenum;
    private LinearLayout layout_girl;
    private LinearLayout layout_boy;
    private ImageView boyIv;
    private ImageView girlIv;
    private RelativeLayout rl_male;
    private ImageView iv_male;
    private RelativeLayout rl_female;
    private ImageView iv_female;

    private ProgressBar uploadProgressbar;

    /**
     * Starts as the member's stored photo string and is replaced by the url that the upload
     * reports; onNext copies it into member.photo.
     */
    private String photovalue = "";
    private ImageView uploadbtn;
    private Dialog dateDialog;
    private SimpleDraweeView headpic;
    final Calendar mCalendar = Calendar.getInstance();
    private RelativeLayout rl_nav_bar;
    private ImageView iv_nav_left;
    private TextView tv_nav_title;
    private RelativeLayout relationshiplayout;
    private static final String TAG = DeviceUserInfoFragment.class.getSimpleName();
    /**
     * Never null once initData has run: either the argument's member or a fresh one. onNext
     * overwrites its fields before either request is built.
     */
    private Member member;
    private int product_version = 0;
    /**
     * Derived from photovalue by the user manager, and used only for the first head picture shown
     * in setupView.
     */
    private String imageurl;
    private R1UserManager r1UserManager = R1UserManager.getInstance();
    private String roleName;
    /**
     * Last portrait returned by the role screen; its tag, id and url are copied into the views and
     * into member.
     */
    private PortraitPackageBean.Portraits portrait;
    private static final int SET_NICKNAME_CODE = 5;
    /**
     * Stays "-1" until setRole classifies the birthday. bindDeviceConfirm sends it only when set,
     * so it reflects the birthday as it was when the role screen was last opened.
     */
    private String age_category = "-1";

    /**
     * Request codes must stay distinct from each other, because onActivityResult dispatches every
     * result through one switch on them.
     */
    private static final int GALLERY_REQUEST_CODE = 0;    // 相册选图标记,
    private static final int CAMERA_REQUEST_CODE = 1;    // 相机拍照标记
    private static final int RESULT_REQUEST_CODE = 2;
    public static final String ACTION_CROP_IMAGE = "android.intent.action.CROP";
    private static final int TYPE_USER = 3;
    private static final int TYPE_SEX = 4;

    private static final int REQUESTCODE_OTHER_ROLE = 200;

    // 设置头像图片的名称
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";

    private Intent imgData;

    DeviceUserInfoPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // initData runs before the presenter exists, so the member values are ready before
        // anything is subscribed.
        super.onCreate(savedInstanceState);
        initData();
        presenter = new DeviceUserInfoPresenter(this);
        // Subscribed here and unsubscribed in onDestroy, so the subscription spans the fragment's
        // whole life rather than the life of its view.
        getPresenter().subscribe();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_deviceuserinfo, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupView needs both the values from initData and the views from initView, so it can
        // only run after onCreateView.
        setupView();
    }

    /**
     * 初始化数据,从arguments读取成员信息
     */
    public void initData() {
        // Missing arguments and a missing "member" both end with an empty Member, sex "-1" and
        // user_id "0", so later code can write into member without null checks.
        Bundle arguments = getArguments();
        if (arguments != null) {
            product_version = arguments.getInt("product_version", 0);
            member = (Member) arguments.getSerializable("member");
            if (member != null) {
                nickname = member.name;
                photovalue = member.photo;
                imageurl = r1UserManager.getUserIconFromJSONStr(photovalue);
                birthday = member.birthday;
                // A member without a gender (a device user the server just made) keeps "-1", unset.
                if (member.gender != null) {
                    sex = member.gender;
                }
                user_id = member.user_id;
                phonenum = member.phone;
            } else {
                member = new Member();
            }
        } else {
            member = new Member();
        }
    }

    /**
     * Finds every view this fragment uses; the nickname row, items 1, 2 and 4 and the two gender
     * rows get their click listeners here, and the rest get theirs in setupView.
     */
    public void initView(View view) {
        Date date = new Date();
        mCalendar.setTime(date);
        rl_nav_bar = (RelativeLayout) view.findViewById(R.id.rl_nav_bar);
        iv_nav_left = (ImageView) view.findViewById(R.id.activity_base_title_left_iv);
        tv_nav_title = (TextView) view.findViewById(R.id.activity_base_title_tv);
        uploadProgressbar = (ProgressBar) view.findViewById(R.id.upload_progressbar);
        headpic = (SimpleDraweeView) view.findViewById(R.id.headpic);
        headpic.setOnClickListener(this);
        nnedit = (EditText) view.findViewById(R.id.nickname);
        birthdate = (EditText) view.findViewById(R.id.birthdate);
        phone = (EditText) view.findViewById(R.id.tv_phone);
        boyIv = (ImageView) view.findViewById(R.id.iv_boy);
        girlIv = (ImageView) view.findViewById(R.id.iv_girl);
        phoneLayout = (RelativeLayout) view.findViewById(R.id.layout_phone);
        et_role = (EditText) view.findViewById(R.id.et_role);
        // TYPE_NULL keeps the keyboard from opening, so a role can only be chosen through the role
        // screen that a click opens.
        et_role.setInputType(InputType.TYPE_NULL);
        layout_girl = (LinearLayout) view.findViewById(R.id.layout_girl);
        layout_boy = (LinearLayout) view.findViewById(R.id.layout_boy);
        uploadbtn = (ImageView) view.findViewById(R.id.uploadbtn);
        birthlayout = (RelativeLayout) view.findViewById(R.id.birthlayout);
        relationshiplayout = (RelativeLayout) view.findViewById(R.id.relationshiplayout);
        nextstep = (Button) view.findViewById(R.id.nextstep);
        rl_male = (RelativeLayout) view.findViewById(R.id.rl_male);
        iv_male = (ImageView) view.findViewById(R.id.iv_male);
        rl_female = (RelativeLayout) view.findViewById(R.id.rl_female);
        iv_female = (ImageView) view.findViewById(R.id.iv_female);

        birtxt = (TextView) view.findViewById(R.id.bir_type);
        usertxt = (TextView) view.findViewById(R.id.user_type);
        leftxt = (TextView) view.findViewById(R.id.lef_type);

        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        item_nickname = (RelativeLayout) view.findViewById(R.id.item_nickname);
        item_nickname.setOnClickListener(this);
        view.findViewById(R.id.item_1).setOnClickListener(this);
        view.findViewById(R.id.item_2).setOnClickListener(this);
        view.findViewById(R.id.item_4).setOnClickListener(this);
        rl_male.setOnClickListener(this);
        rl_female.setOnClickListener(this);
    }

    /**
     * Fills only the values that are present: no image url, a null nickname or an empty birthday
     * leaves that view untouched, and a gender other than "1" or "0" leaves both gender ticks
     * unset.
     */
    public void setupView() {
        iv_nav_left.setOnClickListener(this);
        if (!TextUtils.isEmpty(imageurl)) {
            Uri headPhoto = Uri.parse(imageurl);
            SimpleDraweeViewUtils.show(headpic, headPhoto, false);
        }
        if (nickname != null) {
            tv_nickname.setText(nickname);
        }
        if (!TextUtils.isEmpty(birthday)) {
            birtxt.setText(birthday);
        }
        if (sex.equals("1")) {
            setSex(1);
        } else if (sex.equals("0")) {
            setSex(0);
        }
        phoneLayout.setVisibility(View.GONE);
        uploadbtn.setOnClickListener(this);
        headpic.setOnClickListener(this);
        layout_girl.setOnClickListener(this);
        layout_boy.setOnClickListener(this);
        birthlayout.setOnClickListener(this);
        birthdate.setOnClickListener(this);
        et_role.setOnClickListener(this);
        relationshiplayout.setOnClickListener(this);
        nextstep.setOnClickListener(this);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public DeviceUserInfoContract.Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void onClick(View v) {
        // The click-trace enter and exit calls bracket every branch, including the default one.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                back();
                break;
            case R.id.headpic:
            case R.id.uploadbtn:
                showSetProfileDialog();
                break;
            case R.id.et_role://角色名称
            case R.id.relationshiplayout:
            case R.id.item_4:
                setRole();
                break;
            case R.id.item_1:
                selectUserType();
                break;
            case R.id.item_2:
            case R.id.birthlayout:
            case R.id.birthdate:
                // When the birthday text already holds a date, the dialog starts there with
                // finishing enabled; otherwise it starts at today with setEnableFinish(false).
                if(!StringUtils.isBlank(birtxt.getText().toString())){
                    showDateDialog(DateUtil.getDateForString(birtxt.getText().toString()), true);
                }else{
                    showDateDialog(DateUtil.getDateForString(DateUtil.getToday()), false);
                }

                break;
            case R.id.rl_male:
                // The sex field and the ticks are updated together so that onNext sees the same
                // choice the user sees.
                sex = "1";
                setSex(1);
                break;
            case R.id.rl_female:
                sex = "0";
                setSex(0);
                break;
            case R.id.item_nickname:
                setNickName();
                break;
            case R.id.nextstep:
                onNext();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 根据性别设置男女的选中状态
     */
    public void setSex(int sexId) {
        if (sexId == 1) {
            iv_male.setImageResource(R.drawable.choice_icon_yes);
            iv_female.setImageResource(R.drawable.choice_icon_no);
        } else {
            iv_male.setImageResource(R.drawable.choice_icon_no);
            iv_female.setImageResource(R.drawable.choice_icon_yes);
        }
    }

    /**
     * 设置用户昵称
     */
    public void setNickName() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), NickNameActivity.class);
        // Passes the current nickname along; the edited one comes back under SET_NICKNAME_CODE.
        intent.putExtra("nickname", tv_nickname.getText());
        startActivityForResult(intent, SET_NICKNAME_CODE);
    }

    /**
     * 完成设置用户信息
     */
    public void onNext() {
        // Checks run in the order nickname, birthday, role, gender, and the first failure shows a
        // toast and returns before member is touched. For example, with a nickname and birthday
        // set but no role picked, the role_empty toast appears and gender is never checked.
        nickname = tv_nickname.getText().toString();
        /**
         * 昵称
         */
        if (StringUtils.isEmpty(nickname)) {
            ViewUtils.showToast(R.string.prompt);
            return;
        }

        /**
         * 生日
         */
        birthday = birtxt.getText().toString();
        if (TextUtils.isEmpty(birthday)) {
            ViewUtils.showToast(R.string.birthnull);
            return;
        }


        roleName = leftxt.getText().toString();
        if (TextUtils.isEmpty(roleName)) {
            ViewUtils.showToast(R.string.role_empty);
            return;
        }

        /**
         * 性别判断
         */
        if (sex.equals("-1")) {
            ViewUtils.showToast(R.string.sex_empty);
            return;
        }

        // Read even though its row is hidden; if it is empty, both request builders leave out
        // baby_phone.
        phonenum = phone.getEditableText().toString();

        member.name = nickname;
        member.birthday = birthday;
        member.phone = phonenum;
        member.gender = sex;
        member.role_name = roleName;
        member.photo = photovalue;
        member.user_id = user_id;
        BindDeviceConfirm bindDeviceConfirm = BindDeviceConfirm.getInstance();
        // Only a type equal to "continue" sends the bind confirmation; a blank type or any other
        // value sends the profile update instead.
        String bindConfirmType = bindDeviceConfirm.getType();
        if (!StringUtils.isBlank(bindConfirmType) && bindConfirmType.equals("continue")) {
            bindDeviceConfirm();
        } else {
            // 确认用户信息
            updateBabyProfile();
        }
    }

    /**
     * 确认绑定设备
     */
    public void bindDeviceConfirm() {
        // Birthday and gender are always sent. Photo, phone, role name and portrait id are sent
        // only when non-empty, and age_category only once setRole has set it.
        Map<String, String> map = new HashMap<>();
        map.put("baby_birthday", member.birthday);
        map.put("baby_gender", member.gender);
        if (!StringUtils.isBlank(member.name)) {
            map.put("baby_name", member.name);
        } else {
            // A blank name falls back to "R1" so that baby_name is always present.
            map.put("baby_name", "R1");
        }
        map.put("selected_user_id", member.user_id);

        if (!TextUtils.isEmpty(member.photo)) {
            map.put("baby_photo", member.photo);
        }
        if (!TextUtils.isEmpty(member.phone)) {
            map.put("baby_phone", member.phone);
        }
        if (!TextUtils.isEmpty(member.role_name)) {
            map.put("role_name", member.role_name);
        }
        if(!age_category.equals("-1"))
        {
            map.put("age_category", age_category);
        }
        // The token comes from the login repository and the udid from the BindDeviceConfirm
        // singleton.
        map.put("token", LoginRepository.getInstance().getToken());
        map.put("udid", BindDeviceConfirm.getInstance().getUdid());
        if (!TextUtils.isEmpty(member.portrait_id)) {
            map.put("portrait_id", member.portrait_id);
        }
        LogUtils.d(TAG+"_Video_Call","age_category = params:" + map);
        getPresenter().bindDeviceConfirm(map);
    }


    /**
     * 确认用户信息
     */
    public void updateBabyProfile() {
        // Uses key names that differ from the bind map (birthday, gender, name, photo, user_id)
        // and carries neither role_name nor age_category; empty optional values are left out.
        Map<String, String> records = new HashMap<>();
        if (!TextUtils.isEmpty(member.birthday)) {
            records.put("birthday", member.birthday);
        }
        if (!TextUtils.isEmpty(member.gender)) {
            records.put("gender", member.gender);
        }
        if (!TextUtils.isEmpty(member.name)) {
            records.put("name", member.name);
        }

        if (!TextUtils.isEmpty(member.photo)) {
            records.put("photo", member.photo);
        }
        records.put("token", LoginRepository.getInstance().getToken());
        records.put("user_id", member.user_id);

        if (!TextUtils.isEmpty(member.phone)) {
            records.put("baby_phone", member.phone);
        }
        if (!TextUtils.isEmpty(member.portrait_id)) {
            records.put("portrait_id", member.portrait_id);
        }

        if(!StringUtils.isBlank(member.portrait_id)){
            records.put("portrait_id", member.portrait_id);
        }

        if (null != member.phone_ext) {
            // When phone_ext is non-null, it is wrapped in a JSONArray and sent as that array's
            // JSON text; when it is null, the key is left out.
            JSONArray jsonArray = new JSONArray(member.phone_ext);
            records.put("phone_ext", NBSJSONArrayInstrumentation.toString(jsonArray));
        }
        getPresenter().updateBabyProfile(records);
    }

    public void showSetProfileDialog() {
        // The bottom sheet offers camera, gallery and cancel, and each button dismisses it; camera
        // and gallery start activities whose results return to onActivityResult.
        final Dialog bottomDialog = new Dialog(getActivity(), R.style.BottomDialog);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_content_normal, null);
        bottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // The width is set to the screen's pixel width so the sheet spans the full width.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.show();
        contentView.findViewById(R.id.camera_take).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // 激活相机
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // 在sdcard中创建一个头像存储路径，使用时注意sd卡操作权限
                if (Tools.hasSdcard()) {
                    // Without an sd card no EXTRA_OUTPUT is set; the camera branch of
                    // onActivityResult then shows a toast instead of cropping.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(getActivity(),new File(Environment.getExternalStorageDirectory() + "/", IMAGE_FILE_NAME)));
                }

                startActivityForResult(intent, CAMERA_REQUEST_CODE);
                bottomDialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        contentView.findViewById(R.id.picture_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // 激活系统图库，选择一张图片
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, GALLERY_REQUEST_CODE);
                bottomDialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                bottomDialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_CANCELED is handled, including custom codes such as the 1
        // used by the nickname screen.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case GALLERY_REQUEST_CODE: // 如果是直接从相册获取
                    // Gallery picks pass the returned uri straight to the crop step, while camera
                    // shots pass the fixed external file.
                    Tools.startCrop(this, data.getData());
                    break;
                case CAMERA_REQUEST_CODE: // 如果是调用相机拍照时
                    if (Tools.hasSdcard()) {
                        File tempFile = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
                        Tools.startCrop(this, Uri.fromFile(tempFile));
                    } else {
                        ViewUtils.showToast("未找到存储卡，无法存储照片！");
                    }
                    break;
                case RESULT_REQUEST_CODE:
                    // The progress bar is shown before the upload; hiding it is left to a later
                    // showLoadingBar(false) call.
                    showLoadingBar(true);
                    // Builds the path from the files directory's parent: if getFilesDir() is
                    // D/files, the parent is D and the result is D/files/icon.jpg.
                    String strpath = MyApplication.getInstance().getFilesDir().getParent();
                    strpath = strpath.concat("/files/");
                    strpath = strpath.concat("icon.jpg");
                    localProfileFile = new File(strpath);
                    getPresenter().uploadProfle(localProfileFile);
                    break;
                case TYPE_USER:
                    usertxt.setText(data.getExtras().getString("value"));
                    break;
                case TYPE_SEX:
                    sextxt.setText(data.getExtras().getString("value"));
                    // Gender becomes "1" only when the returned value equals the male string; any
                    // other value sets "0".
                    if (getResources().getString(R.string.inital_sex_male).equals(data.getExtras().getString("value"))) {
                        sex = "1";
                    } else {
                        sex = "0";
                    }
                    break;
                case SET_NICKNAME_CODE:
                    // Only result code 1 carries a nickname; any other non-cancelled code leaves
                    // the text as it was.
                    if (resultCode == 1) {
                        String nickname = data.getStringExtra("nickname");
                        tv_nickname.setText(nickname);
                    }
                    break;
                case REQUESTCODE_OTHER_ROLE:
                    portrait = (PortraitPackageBean.Portraits) data.getSerializableExtra("Portraits");
                    // A null portrait leaves the role views and member unchanged.
                    if (null != portrait) {
                        leftxt.setText(portrait.tag);
                        et_role.setText(portrait.tag);
                        roleName = portrait.tag;
                        // Storing the id and url on member lets the next setRole pass them back as
                        // the current selection, and lets both requests send portrait_id.
                        member.portrait_id = portrait.id;
                        //设置选择完成的头像
                        member.portrait_url = portrait.url;
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showLoadingBar(boolean show) {
        if (show) {
            uploadProgressbar.setVisibility(View.VISIBLE);
        } else {
            uploadProgressbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUploadImageResult(boolean result, String url) {
        // The url is stored whatever the result flag says, and the preview is drawn from the local
        // file rather than from the url.
        photovalue = url;
        if ((null != localProfileFile) && localProfileFile.exists()) {
            Uri headPhoto = Uri.fromFile(localProfileFile);
            SimpleDraweeViewUtils.show(headpic, headPhoto, false);
        }

    }

    @Override
    public void jump2BindFinishPage() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), BindFinishActivity.class);
        startActivity(intent);

        // Finishing the host means Back from the finish screen does not return to this form.
        getActivity().finish();
    }

    private DatePicker.OnDateListener dl = new DatePicker.OnDateListener() {
        @Override
        public void onDateSet(String dateview) {

        }

        @Override
        public void onTimeSet(int hour, int minutes) {

        }
    };

    private void showSelectDate() {
        DatePicker.showSelectDate(getActivity(), birthdate, false, dl);
    }

    /**
     * 设置角色
     */
    private void setRole() {
        // Reads the birthday from the text view, so a date picked but not yet submitted still
        // counts.
        String birthday = birtxt.getText().toString();
        if(StringUtils.isBlank(birthday)){
            ViewUtils.showToast("请首先填写生日信息~");
            return;
        }
        int age = TimeUtils.getAgeFromBirthDay(birthday);
        // An age of -1 marks a birthday that could not be turned into an age, and the role screen
        // is not opened.
        if(age == -1){
            ViewUtils.showToast("请首先确认是否填写正确的生日信息~");
            return;
        }
        int packageId;
        // Age bands: 18 gives package 2 and category "1", 59 gives package 5 and category "3", and
        // 60 gives package 4 and category "2".
        if(age <= 18){//孩子,age <= 18
            packageId  = 2;
            age_category = "1";
        } else if(age < 60){//年轻人 60 > age > 18
            packageId  = 5;
            age_category = "3";
        } else { //老人  age >= 60
            packageId  = 4;
            age_category = "2";
        }
        LogUtils.d(TAG+"_Video_Call"," age_category "+ "= " + age_category + ",age:" + age+ "," + "packageId:"+ packageId);
        Bundle arguments = new Bundle();
        // The current role name and portrait are passed so the role screen can start from them;
        // the result returns under REQUESTCODE_OTHER_ROLE.
        arguments.putString("role_name", roleName);
        //portrait url

        arguments.putString("PortraitUrl", member.portrait_url);
        arguments.putString("PortraitId", member.portrait_id);
        arguments.putInt("title", R.string.role_init_title);
        arguments.putInt("packageId", packageId);
        arguments.putBoolean("is_show_custom_role", false);

        Intent intent = new Intent();
        intent.setClass(getActivity(), RoleSelectActivity.class);
        // The whole bundle travels in one extra named "arguments".
        intent.putExtra("arguments", arguments);
        startActivityForResult(intent, REQUESTCODE_OTHER_ROLE);
    }

    public void back() {
        // Closes the host activity without saving anything entered.
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getPresenter().unsubscribe();
    }

    private void selectUserType() {
        // The current text is sent as defaultCheck; the choice comes back under TYPE_USER as the
        // "value" extra.
        Intent intent = new Intent(getActivity(), TypeSelectActtivity.class);
        intent.putExtra("type", TypeSelectActtivity.mUserType);
        intent.putExtra("defaultCheck", usertxt.getText().toString());
        startActivityForResult(intent, TYPE_USER);
    }

    private void selectSexType() {
        Intent intent = new Intent(getActivity(), TypeSelectActtivity.class);
        intent.putExtra("type", TypeSelectActtivity.mSexType);
        intent.putExtra("defaultCheck", sextxt.getText().toString());
        startActivityForResult(intent, TYPE_SEX);
    }

    /**
     * Expects dateList as [year, month, day], and each part is passed to the builder reduced by
     * one. The upper limits come from today's year, month and day. Any exception is caught and
     * only logged, so no dialog appears in that case.
     */
    private void showDateDialog(List<Integer> dateList, boolean initCanClick) {
        try {
            DatePickerDialog.Builder mBuilder = new DatePickerDialog.Builder(getActivity()).setEnableFinish(initCanClick);
            mBuilder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
                @Override
                public void onDateSelected(int[] dateArray) {
                    // Month and day get a leading zero below 10, so {2015, 3, 12} becomes
                    // "2015-03-12" and {2015, 11, 9} becomes "2015-11-09".
                    birtxt.setText(dateArray[0] + "-" + (dateArray[1] > 9 ? dateArray[1] : "0" + dateArray[1]) + "-" + (dateArray[2] > 9 ? dateArray[2] : "0" + dateArray[2]));
                }

                @Override
                public void onCancel() {

                }
            }).setSelectYear(dateList.get(0) - 1).setSelectMonth(dateList.get(1) - 1).setSelectDay(dateList.get(2) - 1);
            mBuilder.setMaxYear(DateUtil.getYear());
            mBuilder.setMaxMonth(DateUtil.getDateForString(DateUtil.getToday()).get(1));
            mBuilder.setMaxDay(DateUtil.getDateForString(DateUtil.getToday()).get(2));

            mBuilder.create().show();
        } catch (Exception e) {
            Log.d("tag", "e.......");
        }
    }
}
