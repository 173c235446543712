/*
 * Runs the add-device screen as the view of an AddDevicePresenter that is created in onCreate and
 * stopped in onDestroy. A code reaches the presenter from one of two sides: the "result" argument,
 * once on first creation, or the result of the CaptureActivity started by the scan button; either
 * way getBindCode first takes the code out of a link. The presenter answers by calling one of the
 * jump2 methods, which only start the next screen with its extras, or showLogoutSuccess after a
 * confirmed logout. Back, from the arrow or the key, always goes through back().
 */
package com.evrovan.teemo.r1.business.inital.adddevice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.bean.datasource.BindRequest;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.business.inital.binddevice.BindFailActivity;
import com.evrovan.teemo.r1.business.inital.binddevice.selectdeviceuser.SelectDeviceUserActivity;
import com.evrovan.teemo.r1.business.inital.binddevice.setdeviceuserinfo.DeviceUserInfoActivity;
import com.evrovan.teemo.r1.business.inital.findfamily.FindFamilyActivity;
import com.evrovan.teemo.r1.business.inital.invitecode.InviteCodeActivity;
import com.evrovan.teemo.r1.business.inital.login.LoginActivity;
import com.evrovan.teemo.r1.custom.dialog.CommonDialog;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.zxing.CaptureActivity;

import java.util.ArrayList;

/**
 * Add a device: scan the device's QR code (CaptureActivity), send its bind code, and go where the
 * answer leads. Arguments: "backLogout" (back asks to log out, for users who have no family yet),
 * "hideInviteCode" (hides the invite-code entry), and "result", a code already scanned by a
 * CaptureActivity started on its own, which is sent at once.
 */
public class AddDeviceFragment extends BaseFragment implements AddDeviceContract.View, View.OnClickListener {

    /**
     * Request code that marks the scanner's result in onActivityResult.
     */
    private static final int REQUEST_SCAN = 100;

    private AddDevicePresenter mPresenter;
    private ImageView iv_nav_leftBtn;
    private TextView tv_nav_title;
    private Button btn_scan;
    private TextView tv_invite_code;

    /**
     * Read from the arguments; false when there are none.
     */
    private boolean backLogout;
    private boolean hideInviteCode;
    /**
     * Code scanned before this screen opened; null when none was given.
     */
    private String scannedText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the activity was started without extras; the three fields then keep their
        // defaults.
        Bundle bundle = getArguments();
        if (bundle != null) {
            backLogout = bundle.getBoolean("backLogout", false);
            hideInviteCode = bundle.getBoolean("hideInviteCode", false);
            scannedText = bundle.getString(CaptureActivity.EXTRA_RESULT);
        }
        mPresenter = new AddDevicePresenter(this);
        // Subscribed here and unsubscribed in onDestroy, so the presenter spans the fragment's
        // whole life, not just the life of its view.
        mPresenter.subscribe();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adddevice, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has found the views, which setupView uses.
        setupView();
        // A code scanned before this screen opened is sent once, not again on re-creation.
        if (savedInstanceState == null && !StringUtils.isBlank(scannedText)) {
            getPresenter().bindRequest(getBindCode(scannedText));
        }
    }

    public void initView(View view) {
        iv_nav_leftBtn = (ImageView) view.findViewById(R.id.activity_base_title_left_iv);
        tv_nav_title = (TextView) view.findViewById(R.id.activity_base_title_tv);
        btn_scan = (Button) view.findViewById(R.id.btn_scan);
        tv_invite_code = (TextView) view.findViewById(R.id.tv_invite_code);
    }

    public void setupView() {
        tv_nav_title.setText("添加设备");
        iv_nav_leftBtn.setOnClickListener(this);
        btn_scan.setOnClickListener(this);
        tv_invite_code.setOnClickListener(this);
        // Only the entry is hidden; its click listener is still set.
        tv_invite_code.setVisibility(hideInviteCode ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                back();
                break;
            case R.id.btn_scan:
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(new Intent(getActivity(), CaptureActivity.class), REQUEST_SCAN);
                break;
            case R.id.tv_invite_code:
                startActivity(new Intent(getActivity(), InviteCodeActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan, another request code, or a missing or blank text is ignored.
        if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK && data != null) {
            String text = data.getStringExtra(CaptureActivity.EXTRA_RESULT);
            if (!StringUtils.isBlank(text)) {
                getPresenter().bindRequest(getBindCode(text));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The QR text is the bind code itself, or a link that carries it as its "code" parameter.
     */
    private String getBindCode(String text) {
        // A text like "...?code=AB12" yields "AB12"; plain "AB12" parses as a relative address
        // with no query, so the trimmed text itself is returned, as it is for an opaque text or a
        // link whose code is blank.
        Uri uri = Uri.parse(text.trim());
        if (uri.isHierarchical()) {
            String code = uri.getQueryParameter("code");
            if (!StringUtils.isBlank(code)) {
                return code;
            }
        }
        return text.trim();
    }

    /**
     * With "backLogout" there is nothing to go back to, so leaving means logging out (after a
     * confirmation); otherwise this screen just closes.
     */
    public void back() {
        // Without backLogout, Back just closes the activity.
        if (!backLogout) {
            getActivity().finish();
            return;
        }
        // Logout happens only after the user confirms; cancel leaves the screen as it is.
        CommonDialog.showTwoBtnDialog(getActivity(), "确定退出登录吗?", "确定", "取消", new CommonDialog.Callback() {
            @Override
            public void ok() {
                getPresenter().logout();
            }

            @Override
            public void cancel() {

            }
        });
    }

    @Override
    public void jump2FindFamily(int jumpType, BindRequest request, String code) {
        Intent intent = new Intent(getActivity(), FindFamilyActivity.class);
        // jumpType is 1 or 2 as the contract describes; the bind request and the code are passed
        // on as the presenter gave them.
        intent.putExtra("JumpType", jumpType);
        intent.putExtra("ScannResult", request);
        intent.putExtra("code", code);
        startActivity(intent);
    }

    @Override
    public void jump2SelectDeviceUser(ArrayList<Member> unbindbabys, int productVersion) {
        Intent intent = new Intent(getActivity(), SelectDeviceUserActivity.class);
        intent.putExtra("unbindbabys", unbindbabys);
        intent.putExtra("product_version", productVersion);
        startActivity(intent);
    }

    @Override
    public void jump2DeviceUserInfo(Member member, int productVersion) {
        Intent intent = new Intent(getActivity(), DeviceUserInfoActivity.class);
        intent.putExtra("member", member);
        intent.putExtra("product_version", productVersion);
        startActivity(intent);
    }

    @Override
    public void jump2BindFail(int errnum) {
        Intent intent = new Intent(getActivity(), BindFailActivity.class);
        intent.putExtra("errnum", errnum);
        startActivity(intent);
    }

    @Override
    public void showLogoutSuccess() {
        // The video call SDK is logged out before the screen is left.
        R1VideoCallManager.getInstance().logoutSDK();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task, so Back from the login screen cannot return
        // here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public AddDeviceContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the presenter keeps no subscription past the fragment.
        getPresenter().unsubscribe();
    }
}
