/*
 * Runs the password step of a phone login. The user types a password for the phone number taken
 * from the fragment arguments, and either the confirm button or the keyboard's done/enter action
 * passes both to a PasswordPresenter. The presenter is created and subscribed in onCreate and
 * unsubscribed in onDestroy, so its bus listener lives exactly as long as the fragment. When the
 * presenter calls jumpActivity, the fragment picks the next screen from the current user in
 * R1UserManager and the cached invite info. Background taps hide the keyboard, the title arrow
 * closes the host activity, and the forget link opens a web page.
 */
package com.evrovan.teemo.r1.business.inital.password;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.business.inital.adddevice.AddDeviceActivity;
import com.evrovan.teemo.r1.business.inital.invitecode.InviteCodeActivity;
import com.evrovan.teemo.r1.business.inital.profile.InitProfileActivity;
import com.evrovan.teemo.r1.business.webview.WebviewActivity;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

/**
 * The fragment is the contract view and also the click listener for its title arrow, confirm
 * button and forget link; onClick dispatches on the view id.
 */
@NBSInstrumented
public class PasswordFragment  extends BaseFragment implements PasswordContract.View, View.OnClickListener {

    private static final String TAG = PasswordFragment.class.getSimpleName();

    private TextView tv_title;
    private ImageView iv_left_btn;
    private Button mPswBtn;
    private EditText mPswEt;
    private TextView mPswError;
    private TextView mPswForget;
    private TextView mPswTips;
    private RelativeLayout rl_rootView;

    /**
     * Package-private and set in onCreate, so getPresenter returns null before that point.
     */
    PasswordPresenter passwordPresenter;

    /**
     * Read once from the arguments in onCreate, and reused by every login attempt.
     */
    private String mPhoneNumber;
    /**
     * Re-read from the field on each click and editor action just before it is used.
     */
    private String mPsw;

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }
    @Override
    public PasswordContract.Presenter getPresenter() {
        return passwordPresenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passwordPresenter = new PasswordPresenter((PasswordContract.View) this);
        // The fragment must be created with an arguments bundle; without one this throws, and a
        // missing key leaves mPhoneNumber null.
        mPhoneNumber = getArguments().getString("PhoneNumber");
        // Subscribing before any view exists registers the presenter's UserInfo listener before a
        // login can start, so the navigation trigger cannot be missed.
        getPresenter().subscribe();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password, null);
        initView(view);
        return view;
    }

    public void initView(View view) {
        tv_title = (TextView) view.findViewById(R.id.activity_base_title_tv);
        iv_left_btn = (ImageView) view.findViewById(R.id.activity_base_title_left_iv);
        iv_left_btn.setOnClickListener(this);
        mPswBtn = (Button) view.findViewById(R.id.page_input_psw_btn);
        mPswBtn.setOnClickListener(this);
        // This must follow setOnClickListener, which marks the view clickable again. The button
        // starts unclickable, and the text watcher below is handed the button.
        mPswBtn.setClickable(false);
        mPswError = (TextView) view.findViewById(R.id.page_input_psw_error_tv);
        mPswEt = (EditText) view.findViewById(R.id.page_input_psw_et);
        // The watcher gets this field as its only input, the confirm button and the error label;
        // what 16 and 5 control is defined by ViewUtils.
        mPswEt.addTextChangedListener(ViewUtils.getNewEditTextListener(mPswEt, new EditText[]{mPswEt}, new TextView[]{mPswBtn}, mPswError, 16, 5));
        mPswEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts IME_NULL, the done action or any key event carrying ENTER; the event is
                // null for plain IME actions, hence the null check.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE || (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
                    mPsw = mPswEt.getText().toString();
                    // Blank input is ignored on this path, so a keyboard-triggered login only ever
                    // starts with non-blank text.
                    if (!StringUtils.isBlank(mPsw))
                        getPresenter().login(mPhoneNumber, mPsw);
                }
                // Returning true for every action consumes it, so the keyboard performs no default
                // action, even when no login starts.
                return true;
            }
        });
        mPswEt.requestFocus();
        mPswForget = (TextView) view.findViewById(R.id.page_input_psw_forget_tv);
        mPswForget.setOnClickListener(this);
        mPswTips = (TextView) view.findViewById(R.id.page_input_psw_tips);
        mPswTips.setText(getString(R.string.inital_title_tips));
        rl_rootView = (RelativeLayout) view.findViewById(R.id.rl_rootView);
        // A tap on empty space in the root layout only hides the soft keyboard.
        rl_rootView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                closeInputMethod();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Focus is requested a second time once the host activity exists and the view is attached.
        setupView();
    }


    public void setupView() {
        mPswEt.requestFocus();
    }


    @Override
    public void onClick(View v) {
        // The enter/exit calls bracket the handling for the tracing agent; no branch returns
        // early, so exit is always reached.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The password is read for every click, though only the button branch uses it. No blank
        // check is made here, so the button's clickable state is the only gate.
        mPsw = mPswEt.getText().toString();
        if (v.getId() == R.id.page_input_psw_btn) {
            getPresenter().login(mPhoneNumber, mPsw);
        } else if (v.getId() == R.id.activity_base_title_left_iv) {
            // Finishing the host activity also removes this fragment, which triggers onDestroy and
            // the presenter's unsubscribe.
            getActivity().finish();
        } else if (v.getId() == R.id.page_input_psw_forget_tv) {
            go2findBackPassword();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Opens the in-app web view with a title, JumpType 3 and a recovery URL; WebviewActivity
     * decides what JumpType means.
     */
    public void go2findBackPassword() {
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra("title", "找回密码");
        intent.putExtra("JumpType", 3);
        intent.putExtra("url", "https://account.example/wap/findpwd?client_id=2020&v=5&ru=http%3A%2F%2Fportal.example&skin=cyan");
        startActivity(intent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes every subscription the presenter holds, including a login still in flight, so
        // no callback reaches the destroyed fragment.
        getPresenter().unsubscribe();
    }

    /**
     * Called by the presenter on the main thread after the first UserInfo event that follows
     * subscription.
     */
    @Override
    public void jumpActivity() {
        final R1UserManager userManager = R1UserManager.getInstance();
        // 注意这里判断的顺序是有意义的
        if(userManager.currentUser.isprofile ==0){ // 如果没完善过资料，首先完善资料
            // Only this branch leaves the activity running, so back returns to the password
            // screen; the other routes finish the host activity.
            Intent intent = new Intent();
            intent.putExtra("headicon", userManager.currentUser.userBigIcon);
            intent.putExtra("mid_avatar", userManager.currentUser.userThumbIcon);
            intent.putExtra("uniqname", userManager.currentUser.userName);
            intent.putExtra("JumpType",1);
            // The token is read from LoginRepository, where the presenter saved it on a successful
            // login.
            intent.putExtra("token", LoginRepository.getInstance().getToken());
            intent.setClass(getActivity(), InitProfileActivity.class);
            startActivity(intent);
            LogUtils.d(TAG,"jumpActivity_afterLogin3rdpart - 完善资料 ");
        }else if(!StringUtils.isBlank(CacheVariableUtils.getInstance().getInviteInfo())){ // 完善个人资料后在去设置邀请码
            // Reached only for users whose profile is already complete. The cached invite info is
            // passed as InvitationCode and then reset through setInviteCode, and the activity is
            // not finished.
            Intent it = new Intent(getActivity(), InviteCodeActivity.class);
            it.putExtra("InvitationCode", CacheVariableUtils.getInstance().getInviteInfo());
            startActivity(it);
            CacheVariableUtils.getInstance().setInviteCode("");
            LogUtils.d(TAG,"jumpActivity_afterLogin3rdpart - 邀请界面 ");
        }else if(userManager.currentUser.isBind==0){ // 未绑定时，没有家庭则去扫码绑定
            // An unbound user with no family id goes to AddDeviceActivity with backLogout set; the
            // early return skips the home navigation below.
            if(StringUtils.isBlank(userManager.currentUser.familyId)){
                Intent intent = new Intent();
                intent.putExtra("token", LoginRepository.getInstance().getToken());
                intent.setClass(getActivity(), AddDeviceActivity.class);
                intent.putExtra("backLogout",true);
                getActivity().startActivity(intent);
                getActivity().finish();
                LogUtils.d(TAG,"jumpActivity_afterLogin3rdpart - 扫码界面 ");
                return;
            }
            // An unbound user who already has a family id lands on HomeActivity, exactly like the
            // final branch.
            Intent intent = new Intent();
            intent.putExtra("token", LoginRepository.getInstance().getToken());
            intent.setClass(getActivity(), HomeActivity.class);
            startActivity(intent);
            getActivity().finish();
            LogUtils.d(TAG,"jumpActivity_afterLogin3rdpart - 主界面 ");
        } else {
            // Any isBind value other than 0 goes straight to the home screen.
            Intent intent = new Intent();
            intent.putExtra("token", LoginRepository.getInstance().getToken());
            intent.setClass(getActivity(), HomeActivity.class);
            startActivity(intent);
            getActivity().finish();
            LogUtils.d(TAG,"jumpActivity_afterLogin3rdpart - 主界面 ");
        }
    }

    /**
     * 隐藏软键盘
     */
    private void closeInputMethod() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mPswBtn.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
    private void openInputMethod(){
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
