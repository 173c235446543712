/*
 * Collects the SMS captcha and password for a phone number handed in by the login page and passes
 * them to RegisterPresenter, which calls back into this fragment. The presenter is built and
 * subscribed in onCreate and unsubscribed in onDestroy, so its UserInfo listener spans the
 * fragment's whole life. The captcha button is turned off on tap and turned back on by a failed
 * request or by the end of the 60-second countdown that a successful request starts. Once user
 * info arrives after registering, jumpActivity picks the next screen.
 */
package com.evrovan.teemo.r1.business.inital.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.business.inital.adddevice.AddDeviceActivity;
import com.evrovan.teemo.r1.business.inital.invitecode.InviteCodeActivity;
import com.evrovan.teemo.r1.business.inital.profile.InitProfileActivity;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.NetWorkUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

/**
 * 注册页面: the phone number comes from the login page ("PhoneNumber"); the user asks for the SMS
 * captcha, enters it with a password, and registers.
 */
public class RegisterFragment extends BaseFragment implements RegisterContract.View, View.OnClickListener {

    private static final String TAG = RegisterFragment.class.getSimpleName();

    /**
     * Wait before the captcha may be requested again.
     */
    private static final long CAPTCHA_COUNT_DOWN = 60 * 1000;

    private TextView tv_title;
    private ImageView iv_left_btn;
    private TextView mPhoneTv;
    private EditText mCaptchaEt;
    private TextView mCaptchaBtn;
    private EditText mPswEt;
    private TextView mError;
    private Button mRegisterBtn;
    private RelativeLayout rl_rootView;

    private RegisterPresenter registerPresenter;
    /**
     * Only one timer runs at a time: startCountDown cancels the old one before making a new one,
     * and onDestroy cancels it so it does not write to dead views.
     */
    private CountDownTimer countDownTimer;

    private String mPhoneNumber;

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public RegisterContract.Presenter getPresenter() {
        return registerPresenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerPresenter = new RegisterPresenter(this);
        // getArguments() must not be null here or this throws, so the hosting activity must be
        // started with extras.
        mPhoneNumber = getArguments().getString("PhoneNumber");
        // Subscribing this early puts the listener for the user info in place before any register
        // request can be sent.
        getPresenter().subscribe();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, null);
        initView(view);
        return view;
    }

    public void initView(View view) {
        tv_title = (TextView) view.findViewById(R.id.activity_base_title_tv);
        tv_title.setText("注册");
        iv_left_btn = (ImageView) view.findViewById(R.id.activity_base_title_left_iv);
        iv_left_btn.setOnClickListener(this);

        mPhoneTv = (TextView) view.findViewById(R.id.page_register_phone_tv);
        mPhoneTv.setText(mPhoneNumber);

        mCaptchaEt = (EditText) view.findViewById(R.id.page_register_captcha_et);
        mCaptchaBtn = (TextView) view.findViewById(R.id.page_register_captcha_btn);
        mCaptchaBtn.setOnClickListener(this);

        mPswEt = (EditText) view.findViewById(R.id.page_register_psw_et);
        mError = (TextView) view.findViewById(R.id.page_register_error_tv);

        mRegisterBtn = (Button) view.findViewById(R.id.page_register_btn);
        mRegisterBtn.setOnClickListener(this);
        // Starts off until the text listeners below, which are handed this button, switch it.
        mRegisterBtn.setClickable(false);
        mRegisterBtn.setEnabled(false);

        // The register button needs both fields; the password takes 6 to 16 characters, as on the
        // password page.
        mCaptchaEt.addTextChangedListener(ViewUtils.getNewEditTextListener(mCaptchaEt, new EditText[]{mCaptchaEt, mPswEt}, new TextView[]{mRegisterBtn}, mError, 0));
        mPswEt.addTextChangedListener(ViewUtils.getNewEditTextListener(mPswEt, new EditText[]{mCaptchaEt, mPswEt}, new TextView[]{mRegisterBtn}, mError, 16, 5));
        mPswEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers a plain enter from a hardware keyboard, and the event check
                // catches enter key events that arrive with another action id.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE || (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
                    // Goes through the same enabled check as a tap, so the keyboard cannot submit
                    // what the button would refuse.
                    if (mRegisterBtn.isEnabled()) {
                        register();
                    }
                }
                // Returning true in every case consumes the action, so the keyboard's default
                // handling for it never runs.
                return true;
            }
        });

        rl_rootView = (RelativeLayout) view.findViewById(R.id.rl_rootView);
        rl_rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInputMethod();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_base_title_left_iv) {
            // The title bar's back arrow only closes this screen and returns to whatever started
            // it.
            getActivity().finish();
        } else if (v.getId() == R.id.page_register_captcha_btn) {
            // A type of 0 is treated as no network: no request is sent and the button stays
            // usable.
            if (NetWorkUtils.getAPNType(getActivity()) == 0) {
                ViewUtils.showToast("网络异常");
                return;
            }
            // Disabled until the request fails or the countdown ends, so a tap cannot send two
            // captchas.
            enableCaptchaBtn(false);
            getPresenter().getCaptcha(mPhoneNumber);
        } else if (v.getId() == R.id.page_register_btn) {
            register();
        }
    }

    private void register() {
        if (NetWorkUtils.getAPNType(getActivity()) == 0) {
            ViewUtils.showToast("网络异常");
            return;
        }
        // Only the captcha is trimmed; spaces in the password are kept and count toward its
        // length.
        String captcha = mCaptchaEt.getText().toString().trim();
        String password = mPswEt.getText().toString();
        // typing the captcha last turns the button on whatever the password's length
        if (password.length() < 6) {
            // Example: "abc12" has length 5, so this toast shows and nothing is sent; a
            // 6-character password goes through.
            showError("密码为6-16位");
            return;
        }
        getPresenter().register(mPhoneNumber, password, captcha);
    }

    @Override
    public void showError(String msg) {
        // Messages go out as toasts; mError is only handed to the text listeners.
        ViewUtils.showToast(msg);
    }

    @Override
    public void startCountDown() {
        // A new captcha restarts the wait from 60 seconds instead of leaving two timers to fight
        // over the button text.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(CAPTCHA_COUNT_DOWN, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors: with 5400 ms left the button reads 重新获取(5s).
                mCaptchaBtn.setText("重新获取(" + (millisUntilFinished / 1000) + "s)");
            }

            @Override
            public void onFinish() {
                mCaptchaBtn.setText("获取验证码");
                // The button was turned off on tap; only here or after a failed request does it
                // come back.
                enableCaptchaBtn(true);
            }
        };
        countDownTimer.start();
        mCaptchaEt.requestFocus();
    }

    @Override
    public void enableCaptchaBtn(boolean enable) {
        mCaptchaBtn.setEnabled(enable);
        mCaptchaBtn.setClickable(enable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the views of a destroyed fragment.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ends the presenter's subscriptions, including any request still in flight, so no
        // callback reaches this fragment later.
        getPresenter().unsubscribe();
    }

    /**
     * Same order as after a password login: profile, then a pending invite, then device setup,
     * else home.
     */
    @Override
    public void jumpActivity() {
        // currentUser is read as already filled in; the presenter calls this only after a UserInfo
        // event.
        final R1UserManager userManager = R1UserManager.getInstance();
        if (userManager.currentUser.isprofile == 0) {
            Intent intent = new Intent();
            intent.putExtra("headicon", userManager.currentUser.userBigIcon);
            intent.putExtra("mid_avatar", userManager.currentUser.userThumbIcon);
            intent.putExtra("uniqname", userManager.currentUser.userName);
            intent.putExtra("JumpType", 1);
            intent.putExtra("token", LoginRepository.getInstance().getToken());
            intent.setClass(getActivity(), InitProfileActivity.class);
            // The profile screen opens on top without finishing this one, as does the invite
            // screen below; only the device and home branches finish it.
            startActivity(intent);
            LogUtils.d(TAG, "jumpActivity - 完善资料 ");
        } else if (!StringUtils.isBlank(CacheVariableUtils.getInstance().getInviteInfo())) {
            Intent it = new Intent(getActivity(), InviteCodeActivity.class);
            it.putExtra("InvitationCode", CacheVariableUtils.getInstance().getInviteInfo());
            startActivity(it);
            CacheVariableUtils.getInstance().setInviteCode("");
            LogUtils.d(TAG, "jumpActivity - 邀请界面 ");
        } else if (userManager.currentUser.isBind == 0 && StringUtils.isBlank(userManager.currentUser.familyId)) {
            Intent intent = new Intent();
            intent.putExtra("token", LoginRepository.getInstance().getToken());
            intent.setClass(getActivity(), AddDeviceActivity.class);
            intent.putExtra("backLogout", true);
            startActivity(intent);
            getActivity().finish();
            LogUtils.d(TAG, "jumpActivity - 扫码界面 ");
        } else {
            Intent intent = new Intent();
            intent.putExtra("token", LoginRepository.getInstance().getToken());
            intent.setClass(getActivity(), HomeActivity.class);
            startActivity(intent);
            getActivity().finish();
            LogUtils.d(TAG, "jumpActivity - 主界面 ");
        }
    }

    /**
     * 隐藏软键盘
     */
    private void closeInputMethod() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mRegisterBtn.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
