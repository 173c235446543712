/*
 * Shows and edits a device's child-safety password settings: an info page with the current
 * password and two on/off toggles, and an input page for setting or changing the password.
 * onCreate reads the device from the "device" argument, onResume asks the presenter for the
 * config, and showPassword picks the page by whether a password is set. Every edit backs up the
 * config, changes it locally, redraws through setupView and sends it to the server. The
 * presenter's success or failure callback then keeps the change or restores the backup. pageType
 * and mPasswordConfig are the shared state that setupView renders.
 */
package com.evrovan.teemo.r1.business.devmanager.childsafe.r1password;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.bean.datasource.DeviceConfig;
import com.evrovan.teemo.r1.custom.PasswordInputEdt;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

@NBSInstrumented
public class R1PasswordFragment extends BaseFragment implements R1PasswordContact.View,View.OnClickListener {

    /**
     * Starts as an empty config so setupView can render before the first fetch returns.
     * showPassword and the update callbacks replace it as a whole object.
     */
    private DeviceConfig.Baby_Protect_Config.Password_config mPasswordConfig = new DeviceConfig.Baby_Protect_Config.Password_config();
    private String currentPasword;


    private RelativeLayout rl_currentpassword;
    private RelativeLayout rl_inputpassword;
    private TextView tv_currentPassword;
    private TextView tv_title;
    private TextView tv_rightBtn;
    private ImageView iv_lock_r1;
    private ImageView iv_usepasswod_unlock_app;

    /**密码界面**/
    private LinearLayout ll_passwordinfo;/**密码信息**/

    private View view;

    private R1PasswordContact.Presenter mPresenter;

    private TextView tv_password_title;
    private PasswordInputEdt pd_password;

    private DeviceBean mDevice;


    private static final String TAG = R1PasswordFragment.class.getSimpleName();

    private final  static String OPTYPE_INPUTPASSWORD = "inputpassword";
    private final  static String OPTYPE_CHANGEPASSWORD = "changepassword";
    private final  static String OPTYPE_SW_LOCK_R1 = "sw_lock_r1";
    private final  static String OPTYPE_SW_UPLOCK_APP_USE_PW = "unlock_app_use_password";

    /**
     * setupView treats any value other than 1 or 3 as the info page.
     */
    private int pageType = 0; /**0 密码信息页 1输入密码 3 更改密码**/
    private final static int PAGE_TYPE_PASSWORDINFO = 0; /**密码信息页面 0**/
    private final static int PAGE_TYPE_INPUTPASSWORD = 1; /**设置密码 1**/
    private final static int PAGE_TYPE_CHANGEPASSWORD = 3; /**修改密码 3**/

    /**
     * Each of the three methods that call updatePassword sets this copy first, so showUpdateFailed
     * has a config to restore.
     */
    private DeviceConfig.Baby_Protect_Config.Password_config mBackUpPasswordConfig; /**点击之前备份数据 如果保存失败 则还原数据**/

    /**
     * The bundle must hold a Serializable DeviceBean under "device", because initData casts it and
     * every presenter call reads its user_id.
     */
    public static R1PasswordFragment newInstance(Bundle param){
        R1PasswordFragment mGeofencingFragment = new R1PasswordFragment();
        mGeofencingFragment.setArguments(param);
        return mGeofencingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        mPresenter = new R1PasswordPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only once and caches the view for later calls. setupView still runs on every
        // call to bring the views in line with the current pageType and config.
        if(view == null)
        {
            view = inflater.inflate(R.layout.fragment_r1password,container,false);
            initView(view);
        }

        setupView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume so the screen shows server state. The result arrives in
        // showPassword, which chooses the page.
        getPresenter().getPassword(mDevice.user_id);
    }

    public void initData(){
        // If no arguments bundle was set, getArguments() returns null and this line throws.
        mDevice = (DeviceBean)getArguments().getSerializable("device");
    }

    public void initView(View view){

        ll_passwordinfo = (LinearLayout) view.findViewById(R.id.ll_passwordinfo);
        rl_currentpassword  = (RelativeLayout) view.findViewById(R.id.rl_currentpassword);
        tv_currentPassword =  (TextView) view.findViewById(R.id.tv_currentPassword);
        iv_lock_r1  = (ImageView) view.findViewById(R.id.iv_lock_r1);
        iv_usepasswod_unlock_app = (ImageView) view.findViewById(R.id.iv_usepasswod_unlock_app);
        rl_inputpassword = (RelativeLayout) view.findViewById(R.id.rl_input_password);

        tv_title = (TextView)view.findViewById(R.id.activity_base_title_tv);
        tv_rightBtn = (TextView)view.findViewById(R.id.activity_base_title_right_tv);

        tv_password_title = (TextView) view.findViewById(R.id.tv_password_title);
        pd_password = (PasswordInputEdt) view.findViewById(R.id.pd_password);
    }

    /**
     * Both input pages use the same layout and differ only in the hint text. The info branch hides
     * the right (save) button. Listeners are registered again on every call, which replaces the
     * earlier ones.
     */
    public void setupView(){
        if(pageType == PAGE_TYPE_INPUTPASSWORD){
            ll_passwordinfo.setVisibility(View.GONE);
            rl_inputpassword.setVisibility(View.VISIBLE);
            tv_title.setText(R.string.tv_setpassword_title);
            tv_rightBtn.setText(R.string.tv_nav_right_title);
            tv_rightBtn.setVisibility(View.VISIBLE);
            tv_password_title.setText(R.string.tv_password_tips);
            this.openInputMethod();
        }else if(pageType == PAGE_TYPE_CHANGEPASSWORD){

            if (!StringUtils.isBlank(mPasswordConfig.mPassword)){
            }

            ll_passwordinfo.setVisibility(View.GONE);
            rl_inputpassword.setVisibility(View.VISIBLE);
            tv_title.setText(R.string.tv_setpassword_title);
            tv_rightBtn.setText(R.string.tv_nav_right_title);
            tv_rightBtn.setVisibility(View.VISIBLE);
            tv_password_title.setText(R.string.tv_password_new_tips);
            this.openInputMethod();
        }else{
            ll_passwordinfo.setVisibility(View.VISIBLE);
            rl_inputpassword.setVisibility(View.GONE);
            tv_title.setText(R.string.tv_password_title);
            tv_rightBtn.setVisibility(View.GONE);
        }


        tv_rightBtn.setOnClickListener(this);
        // The save button starts grey and is disabled at the end of this method. It stays that way
        // until textChanged sees at least four characters.
        tv_rightBtn.setTextColor(ContextCompat.getColor(this.getActivity(), R.color.color_9c9fa3));

        rl_currentpassword.setOnClickListener(this);

        pd_password.setOnInputOverListener(new PasswordInputEdt.onInputOverListener() {
            @Override
            public void onInputOver(String s) {
                currentPasword = s;
            }
            @Override
            public void textChanged(String s) {
                currentPasword = s;
                // For example, "123" keeps save disabled and grey, and "1234" enables it and turns
                // it blue. Deleting back to three characters disables it again.
                if(s!=null && s.length()>=4){
                    tv_rightBtn.setEnabled(true);
                    tv_rightBtn.setTextColor(ContextCompat.getColor(R1PasswordFragment.this.getActivity(), R.color.color_4D90FC));
                }else{
                    tv_rightBtn.setEnabled(false);
                    tv_rightBtn.setTextColor(ContextCompat.getColor(R1PasswordFragment.this.getActivity(), R.color.color_9c9fa3));
                }
            }
        });



        String pwd = "当前密码:  "+mPasswordConfig.mPassword;
        tv_currentPassword.setText(pwd);

        // Both toggles draw the value 1 as on and any other value as off.
        if (mPasswordConfig.unlock_app == 1){
            iv_usepasswod_unlock_app.setImageResource(R.drawable.on);
        }else{
            iv_usepasswod_unlock_app.setImageResource(R.drawable.off);
        }
        iv_usepasswod_unlock_app.setOnClickListener(this);

        if (mPasswordConfig.launch_app_password == 1){
            iv_lock_r1.setImageResource(R.drawable.on);
        }else{
            iv_lock_r1.setImageResource(R.drawable.off);
        }
        iv_lock_r1.setOnClickListener(this);
        view.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);

        // Disabled again on every redraw, so after a save, a failure or a refresh the user must
        // type four characters before saving again.
        tv_rightBtn.setEnabled(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getPresenter().unsubscribe();
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public R1PasswordContact.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void showPassword(DeviceConfig.Baby_Protect_Config.Password_config password_config) {

        mPasswordConfig = password_config;
        // A blank password sends the user to the input page to set one for the first time.
        // Otherwise the info page is shown.
        if (StringUtils.isBlank(mPasswordConfig.mPassword)){
            pageType = PAGE_TYPE_INPUTPASSWORD;
        }else{
            pageType = PAGE_TYPE_PASSWORDINFO;
        }
        setupView();
    }

    @Override
    public void showUpdateSuccess(String opType,DeviceConfig.Baby_Protect_Config.Password_config password_config){
            // Both password operations return to the info page, while the two toggles keep the
            // current page. password_config is the same object the fragment sent, not server data.
            if (opType.equals(OPTYPE_INPUTPASSWORD)){
            pageType = PAGE_TYPE_PASSWORDINFO;
                mPasswordConfig = password_config;
                setupView();
        }else if(opType.equals(OPTYPE_CHANGEPASSWORD)){
                pageType = PAGE_TYPE_PASSWORDINFO;
                mPasswordConfig = password_config;
                setupView();
        }else if(opType.equals(OPTYPE_SW_LOCK_R1)){
                mPasswordConfig = password_config;
                setupView();
        }else if(opType.equals(OPTYPE_SW_UPLOCK_APP_USE_PW)){
            mPasswordConfig = password_config;
            setupView();
        }
    }

    @Override
    public void showUpdateFailed(String opType,int code, String msg){
        // Puts back the copy taken just before the local change, redraws so the toggle or password
        // shows its old state, and toasts the server message. opType and code are not used here.
        mPasswordConfig = mBackUpPasswordConfig;
        setupView();
        ViewUtils.showToast(msg);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()){
            case R.id.activity_base_title_left_iv:{
                back();
                break;
            }
            case R.id.activity_base_title_right_tv:{
                savePassword();
                break;
            }
            case R.id.rl_currentpassword:{
                changePassword();
                break;
            }
            case R.id.iv_lock_r1:{
                lock_r1_btnClicked();
                break;
            }
            case R.id.iv_usepasswod_unlock_app:{
                usepasswod_unlock_appBtnClicked();
                break;
            }

        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * From the change page: clears the input, returns to the info page and refetches, so the shown
     * data matches the server. From the info page: leaves the screen. From the first-time input
     * page: clears the input, closes the keyboard and leaves.
     */
    public void back(){
        if(pageType == PAGE_TYPE_CHANGEPASSWORD) {
            pageType = PAGE_TYPE_PASSWORDINFO;
            pd_password.setCurrentText("");
            this.closeInputMethod();
            this.setupView();
            getPresenter().getPassword(mDevice.user_id);
        }else if(pageType == PAGE_TYPE_PASSWORDINFO){
            getActivity().onBackPressed();
        }else {
            pd_password.setCurrentText("");
            this.closeInputMethod();
            getActivity().onBackPressed();
        }
    }

    public void changePassword(){
        // Only switches the page. setupView then shows the input layout with the new-password hint
        // and opens the keyboard.
        pageType = PAGE_TYPE_CHANGEPASSWORD;
        setupView();
    }

    public void lock_r1_btnClicked() {

            mBackUpPasswordConfig = mPasswordConfig.createCopy();
            // Flips 1 to 0 and any other value to 1 (0 becomes 1). The change is made locally
            // before the server confirms, so the toggle redraws at once, and the backup lets a
            // failure undo it.
            mPasswordConfig.launch_app_password =  mPasswordConfig.launch_app_password == 1?0:1;
            setupView();
            getPresenter().updatePassword(mDevice.user_id,mPasswordConfig, OPTYPE_SW_LOCK_R1);

    }
    public void usepasswod_unlock_appBtnClicked() {

        mBackUpPasswordConfig = mPasswordConfig.createCopy();
        // Same optimistic pattern as lock_r1_btnClicked, applied to unlock_app.
        mPasswordConfig.unlock_app = mPasswordConfig.unlock_app == 1?0:1;
        setupView();
        getPresenter().updatePassword(mDevice.user_id,mPasswordConfig, OPTYPE_SW_UPLOCK_APP_USE_PW);

    }

    public void savePassword(){
        // Serves both the input page and the change page, and always tags the request
        // OPTYPE_INPUTPASSWORD, so success leads to the info page. The password is set before the
        // server confirms and is reverted from the backup on failure.
        String p = pd_password.getCurrentText();
        LogUtils.d(TAG,"pd_password entered");
        mBackUpPasswordConfig = mPasswordConfig.createCopy();
        mPasswordConfig.mPassword = p;
        getPresenter().updatePassword(mDevice.user_id,mPasswordConfig, OPTYPE_INPUTPASSWORD);
        // Clears the field and closes the keyboard right after sending, without waiting for the
        // result.
        pd_password.setCurrentText("");
        this.closeInputMethod();
    }

    private void openInputMethod(){
        InputMethodManager manager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        // toggleSoftInput flips the keyboard's current state rather than forcing it open. Focus
        // moves to the password field so typed characters go there.
        manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);
        pd_password.requestFocus();
    }

    private void closeInputMethod(){
        pd_password.closeKeybord();
    }

}
