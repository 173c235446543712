/*
 * Lets the user choose the permission level for an invited family member and send an invite code
 * by SMS or through WeChat. The permission is a string, "1,2" for the higher level and "2" for the
 * normal one. initData sets it from R1UserManager, and without that permission both radio rows are
 * disabled, so it stays "2". Sending checks the network, fetches an invite code for the current
 * family with the chosen permission and the login token off the main thread, and then opens the
 * SMS app or the WeChat share. onCreate registers WeChat first because the share path uses that
 * api, and it reads the data before setupView because setupView depends on it.
 */
package com.evrovan.teemo.r1.business.home.mine.family.invitemember;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.business.home.mine.family.invitemember.data.InviteCodeBean;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.NetWorkUtils;
import com.evrovan.teemo.r1.utils.ShareUtil;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class InviteMemberActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_nav_title;
    private ImageView iv_nav_left;
    private TextView tv_user_provilege_title;
    private RelativeLayout rl_privilege_super;
    private RelativeLayout rl_privilege_normal;
    private RelativeLayout rl_inviteByWechat;
    private RelativeLayout rl_inviteByDuanxin;
    private ImageView iv_privilegage_normal;
    private ImageView iv_privilegage_super;
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    private String roleName;
    private IWXAPI api;

    /**
     * These defaults are replaced in initData whenever the activity has a launch Intent.
     */
    private boolean allowManage = true;
    private String permission = "1,2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inviteothermember);
        regToWx();
        initData();
        initView();
        setupView();
    }

    private void regToWx(){
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
    }

    public void initData(){
        Intent intent = getIntent();
        if(intent != null){
            roleName =  intent.getStringExtra("rolename");
            // Only users whose hasPermission check passes can pick either level; for everyone else
            // the level is fixed to normal.
            boolean isMineFamily = R1UserManager.getInstance().hasPermission();
            if(isMineFamily){
                allowManage = true;
                permission = "1,2";
            }else{
                allowManage = false;
                permission = "2";
            }
        }
    }

    public void initView(){
        tv_nav_title = (TextView) findViewById(R.id.activity_base_title_tv);
        iv_nav_left = (ImageView) findViewById(R.id.activity_base_title_left_iv);
        tv_user_provilege_title = (TextView) findViewById(R.id.tv_user_provilege_title);
        rl_privilege_super = (RelativeLayout) findViewById(R.id.rl_privilege_super);
        rl_privilege_normal = (RelativeLayout) findViewById(R.id.rl_privilege_normal);
        rl_inviteByWechat = (RelativeLayout) findViewById(R.id.rl_inviteByWechat);
        rl_inviteByDuanxin = (RelativeLayout) findViewById(R.id.rl_inviteByDuanxin);
        iv_privilegage_normal = (ImageView) findViewById(R.id.iv_privilegage_normal);
        iv_privilegage_super = (ImageView) findViewById(R.id.iv_privilegage_super);
    }

    public void setupView(){
        iv_nav_left.setOnClickListener(this);
        // If "rolename" is missing or blank, generic titles are used instead of the role name.
        if(!StringUtils.isBlank(roleName)){
            tv_nav_title.setText("邀请" + roleName	 +"加入家庭");
            tv_user_provilege_title.setText("选择" + roleName + "的账号权限");
        }else{
            tv_nav_title.setText("邀请家庭成员");
            tv_user_provilege_title.setText("选择家长的账号权限");
        }
        // The disabled rows also get no click listener, so permission cannot change from its
        // initial "2".
        if(allowManage){
            rl_privilege_super.setEnabled(true);
            rl_privilege_super.setOnClickListener(this);
            rl_privilege_normal.setEnabled(true);
            rl_privilege_normal.setOnClickListener(this);
        }else{
            rl_privilege_super.setEnabled(false);
            rl_privilege_normal.setEnabled(false);
        }
        rl_inviteByDuanxin.setOnClickListener(this);
        rl_inviteByWechat.setOnClickListener(this);
        updatePrivilege();
    }

    /**
     * Only the exact value "2" selects the normal radio; any other value, "1,2" included, shows
     * the higher one.
     */
    public void updatePrivilege(){
        if(permission.equals("2")){
            iv_privilegage_normal.setImageResource(R.drawable.icon_radio_on);
            iv_privilegage_super.setImageResource(R.drawable.icon_radio_off);
        }else{
            iv_privilegage_normal.setImageResource(R.drawable.icon_radio_off);
            iv_privilegage_super.setImageResource(R.drawable.icon_radio_on);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            case R.id.rl_privilege_normal:
                permission = "2";
                updatePrivilege();
                break;
            case R.id.rl_privilege_super:
                permission = "1,2";
                updatePrivilege();
                break;
            case R.id.rl_inviteByWechat:
                inviteByWechat();
                break;
            case R.id.rl_inviteByDuanxin:
                inviteByDuanxin();
                break;
        }
    }

    public void inviteByDuanxin(){
        int state = NetWorkUtils.getAPNType(this);
        // A type of 0 from getAPNType is treated as no connection, so a toast is shown and no
        // request is sent.
        if(state == 0){
            ViewUtils.showToast("网络异常");
        }else{
            getInviteCode(1);
        }
    }

    public void inviteByWechat(){
        int state = NetWorkUtils.getAPNType(this);
        if(state == 0){
            ViewUtils.showToast("网络异常");
        }else{
            getInviteCode(2);
        }
    }

    /**
     * inviteType 1 sends the code by SMS and any other value shares it through WeChat. familyId is
     * parsed with Long.valueOf, which throws on non-numeric text before any request is made.
     * onError and onCompleted are empty, so a failed request leaves the screen unchanged.
     */
    public void getInviteCode(final int inviteType){
        HttpManager.getDefaultInstance().getDefaultService()
                .getInviteCode(Long.valueOf(R1UserManager.getInstance().currentUser.familyId),permission,LoginRepository.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<HttpResult<InviteCodeBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(HttpResult<InviteCodeBean> httpResult) {
                        // If the response carries no data, nothing is sent.
                        final InviteCodeBean inviteCodeBean = httpResult.getData();
                        if(inviteCodeBean != null){
                            if(inviteType == 1){
                                SendSMS(inviteCodeBean.getSms_content());
                            }else{
                                ShareUtil.getInstance().sendWxExtend(InviteMemberActivity.this, api, 1, inviteCodeBean);
                            }
                        }
                    }
                });
    }

    /**
     * An "smsto:" URI with no number opens the messaging app with the body filled in and leaves
     * the recipient for the user to choose.
     */
    public void SendSMS(String msg)   {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        sendIntent.putExtra("sms_body", msg);
        startActivity(sendIntent);
    }

}
