/*
 * Login screen that builds the phone-number and third-party login UI, sends user actions to a
 * LoginPresenter, and carries out the navigation the presenter asks for. The presenter is created
 * and subscribed in onCreate and unsubscribed in onDestroy. Views are bound in onCreateView and
 * listeners are attached in onActivityCreated, so setupView depends on onCreateView having run
 * first. A submitted phone number is kept in mPhoneNumber and passed on by the password and
 * register jumps. After a third-party login the next activity is chosen from the current user's
 * state, and activity results are passed on to the passport SDK.
 */
package com.evrovan.teemo.r1.business.inital.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.LoginManagerFactory;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.business.inital.adddevice.AddDeviceActivity;
import com.evrovan.teemo.r1.business.inital.invitecode.InviteCodeActivity;
import com.evrovan.teemo.r1.business.inital.password.PasswordActivity;
import com.evrovan.teemo.r1.business.inital.profile.InitProfileActivity;
import com.evrovan.teemo.r1.business.inital.register.RegisterActivity;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.NetWorkUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 登录页面
 *
 */


@NBSInstrumented
public class LoginFragment extends BaseFragment implements LoginContract.View , View.OnClickListener {

    /**
     * Used as the log tag for the navigation messages in jumpActivity_afterLogin3rdpart.
     */
    private static final String TAG=LoginFragment.class.getSimpleName();

    private LinearLayout mQQLoginButton, mWeiboLoginButton, mWeixinLoginButton;
    private TextView mPhoneNumberBtn;
    private EditText mPhoneNumberEt;
    /**
     * Set only when the number is submitted (by the Done key or the button), not on each
     * keystroke, so the page jumps carry the number exactly as submitted.
     */
    private String mPhoneNumber;
    private TextView mPhoneNumberError;

    private RelativeLayout rl_rootView;

    private LoginContract.Presenter presenter;
    private ImageView iv_logo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists, because every listener reaches the presenter through
        // getPresenter() and depends on it being set here.
        presenter = new LoginPresenter(this);
        presenter.subscribe();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout_ attributes on the layout's root view are
        // not applied.
        View view = inflater.inflate(R.layout.fragment_login, null);
        mQQLoginButton = (LinearLayout) view.findViewById(R.id.layout_qq);
        mWeiboLoginButton = (LinearLayout) view.findViewById(R.id.layout_weibo);
        mWeixinLoginButton = (LinearLayout) view.findViewById(R.id.layout_wechat);

        mPhoneNumberBtn = (TextView) view.findViewById(R.id.Phone_btn);

        mPhoneNumberError = (TextView) view.findViewById(R.id.tv_error);
        // Starts disabled. The text watcher attached below receives this button, and the presenter
        // can also change its state through enablePhoneBtn.
        mPhoneNumberBtn.setEnabled(false);

        mPhoneNumberEt = (EditText) view.findViewById(R.id.page_input_phone_number_et);
        mPhoneNumberEt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mPhoneNumberEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Handles both the IME Done action and a raw Enter key. The event is null for
                // plain IME actions, so it is checked before use. Returning true consumes the
                // action.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    Editable s = mPhoneNumberEt.getEditableText();
                    mPhoneNumber = s.toString();
                    getPresenter().clickEnter(mPhoneNumber);
                    handled = true;
                }
                return handled;
            }
        });

        // The watcher is given the phone field, the button to control and the error label,
        // together with the two numeric settings exactly as written.
        mPhoneNumberEt.addTextChangedListener(
                ViewUtils.getNewEditTextListenerForMain(mPhoneNumberEt, new EditText[]{mPhoneNumberEt}, new TextView[]{mPhoneNumberBtn}, mPhoneNumberError, 11,10));
        // Focusing the field lets the user start typing the phone number right away.
        mPhoneNumberEt.requestFocus();

        rl_rootView = (RelativeLayout) view.findViewById(R.id.rl_rootView);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupView();
    }

    public void setupView() {

        mQQLoginButton.setOnClickListener(this);
        mWeiboLoginButton.setOnClickListener(this);
        mWeixinLoginButton.setOnClickListener(this);
        mPhoneNumberBtn.setOnClickListener(this);

        //根布局点击，收键盘
        rl_rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInputMethod();
            }
        });

    }

    private void closeInputMethod() {
        // Needs the fragment to be attached, because getActivity() must not be null.
        // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPhoneNumberEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onClick(View v) {
        // An APN type of 0 is treated as having no network. Every click, including the phone
        // button, then stops here with a toast and never reaches the presenter.
        if(NetWorkUtils.getAPNType(getActivity())==0){
            ViewUtils.showToast("网络异常");
            return;
        }
        if (v.getId() == R.id.layout_qq) {
            getPresenter().loginQQ();

        } else if (v.getId() == R.id.layout_weibo) {
            getPresenter().loginWebo();

        } else if (v.getId() == R.id.layout_wechat) {
            getPresenter().loginWeixin();

        } else if (v.getId() == R.id.Phone_btn) {
            Editable s = mPhoneNumberEt.getEditableText();
            mPhoneNumber = s.toString();
            // The button is disabled before the presenter is called so that repeated taps cannot
            // submit the same number twice. The presenter turns it back on through enablePhoneBtn.
            enablePhoneBtn(false);
            getPresenter().clickEnter(mPhoneNumber);

        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the subscribe() call in onCreate and cancels the presenter's pending work when
        // the fragment is destroyed.
        presenter.unsubscribe();
    }


    @Override
    public void showError(String msg) {
        ViewUtils.showToast(msg);

    }

    @Override
    public void enablePhoneBtn(boolean isEnable) {
        mPhoneNumberBtn.setEnabled(isEnable);
    }

    @Override
    public void showLoginException(Throwable e) {

    }

    @Override
    public void jumpPasswordPage() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), PasswordActivity.class);
        // The password page receives the last submitted number under the "PhoneNumber" extra.
        intent.putExtra("PhoneNumber", mPhoneNumber);
        startActivity(intent);
    }

    @Override
    public void jumpRegisterPage() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), RegisterActivity.class);
        intent.putExtra("PhoneNumber", mPhoneNumber);
        startActivity(intent);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public LoginContract.Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void jumpActivity_afterLogin3rdpart(HashMap<String, String> infoMap) {
        R1UserManager r1UserManager = R1UserManager.getInstance();
        if (r1UserManager.currentUser.isprofile == 0){
            // These keys come from the third-party login info map, and any missing key becomes a
            // null extra.
            String large_avater = infoMap.get("large_avatar");
            String mid_avatar = infoMap.get("mid_avatar");
            String uniqname = infoMap.get("uniqname");

            Intent intent = new Intent();
            intent.putExtra("headicon", large_avater);
            intent.putExtra("mid_avatar", mid_avatar);
            intent.putExtra("uniqname", uniqname);
            // JumpType 1 and the login token go to InitProfileActivity together with the avatars
            // and the name.
            intent.putExtra("JumpType", 1);
            intent.putExtra("token", LoginRepository.getInstance().getToken());
            intent.setClass(getActivity(), InitProfileActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
            LogUtils.d(TAG,"jumpActivity_afterLogin3rdpart - 完善资料 ");
        } else if (!StringUtils.isBlank(CacheVariableUtils.getInstance().getInviteInfo())) {

            Intent it = new Intent(getActivity(), InviteCodeActivity.class);
            it.putExtra("InvitationCode", CacheVariableUtils.getInstance().getInviteInfo());
            startActivity(it);
            // The invite is cleared after use so it is shown only once. The activity is not
            // finished on this path, so going back returns to login.
            CacheVariableUtils.getInstance().setInviteCode("");
            LogUtils.d(TAG,"jumpActivity_afterLogin3rdpart - 邀请界面 ");

        } else if (r1UserManager.currentUser.isBind == 0) {
            // A user who is not bound and has no family goes to add a device, with "backLogout"
            // set to true. A user who has a family goes straight to the home page.
            if (StringUtils.isBlank(r1UserManager.currentUser.familyId)) {
                Intent intent = new Intent();
                intent.putExtra("backLogout", true);
                intent.setClass(getActivity(), AddDeviceActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
                LogUtils.d(TAG,"jumpActivity_afterLogin3rdpart - 绑定糖猫界面 ");
            }else{
                Intent intent = new Intent();
                intent.setClass(getActivity(), HomeActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
                LogUtils.d(TAG,"jumpActivity_afterLogin3rdpart - 主界面 ");
            }

        }else{
            Intent intent = new Intent();
            intent.putExtra("token",LoginRepository.getInstance().getToken());
            intent.setClass(getActivity(),HomeActivity.class);
            startActivity(intent);
            getActivity().finish();
            LogUtils.d(TAG,"jumpActivity_afterLogin3rdpart - 主界面 ");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is passed to the passport SDK, which handles its own login
        // callbacks. A successful result does nothing here, and a failure shows the SDK's message.
        LoginManagerFactory.onActivityResultData(requestCode, resultCode, data, new IResponseUIListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                }
                @Override
                public void onFail(int errorCode, String strMsg) {
                    ViewUtils.showToast(strMsg);

                }
        });

    }

}
