/*
 * Shows the settings screen for one bound device, which arrives as a serialized DeviceBean under
 * "device" in the fragment arguments. onCreate creates the SettingsPresenter and subscribes it.
 * onCreateView builds the views, wires listeners and asks the presenter for the QR code, member
 * and device config. The presenter answers through the SettingsContract.View callbacks
 * (showQRCode, showMember, showDeviceConfig, showError, showUnbindSuccess). Each switch tap
 * changes the local config at once, saves a backup copy first and sends the change; showError puts
 * the backup back.
 */
package com.evrovan.teemo.r1.business.devmanager.settings;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.bean.datasource.DeviceConfig;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.TeemoUnbindMessage;
import com.evrovan.teemo.r1.business.devmanager.appstore.StoreActivity;
import com.evrovan.teemo.r1.business.devmanager.childsafe.ChildSafeActivity;
import com.evrovan.teemo.r1.business.devmanager.friend.FriendActivity;
import com.evrovan.teemo.r1.business.webview.WebviewActivity;
import com.evrovan.teemo.r1.custom.dialog.CommonDialog;
import com.evrovan.teemo.r1.trace.TraceManager;
import com.evrovan.teemo.r1.utils.DensityUtils;
import com.evrovan.teemo.r1.utils.RedPointUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

/**
 * The NetworkBench instrumentation annotation goes with the NBSEventTraceEngine enter and exit
 * calls that bracket onClick.
 */
@NBSInstrumented
public class SettingsFragment extends BaseFragment implements SettingsContract.View, View.OnClickListener {

    private TextView tv_setting_title, tv_bind_time;
    private RelativeLayout rl_set_appstore;
    private TextView tv_app_store_redpoint_num;
    private RelativeLayout rl_set_friend;
    private ImageView iv_redpoint_friend;
    private RelativeLayout rl_set_childsafe;
    /**
     * These ImageViews act as switches: the open or close image is drawn by refreshSwitches from
     * mDeviceConfig, so the view holds no on/off state of its own.
     */
    private ImageView sw_home_remind;
    private ImageView sw_manager_autoaccept;
    private ImageView sw_member_autoaccept;
    private ImageView sw_autorecord;
    private TextView tv_autorecord_learnmore, tv_app_version;
    private TextView tv_firmware_version;
    private TextView tv_homenumber, unbind;

    /**
     * Stays null until showMember runs; the unbind dialog checks for that.
     */
    private Member mMember;
    /**
     * Set once in onCreate from the arguments; every presenter request and every started activity
     * uses it or its user_id.
     */
    private DeviceBean mDevice;

    private SettingsPresenter mPresenter;

    /**
     * Root view kept across onCreateView calls, so the layout is inflated and looked up only the
     * first time.
     */
    private View view;
    private ImageView qrCode;

    /**
     * Copy of mDeviceConfig taken just before a switch flips, so showError can restore the value
     * from before the tap.
     */
    private DeviceConfig mBackUpDeviceConfig;
    /**
     * Stays null until showDeviceConfig delivers the server config; each wired switch handler
     * returns early while it is null.
     */
    private DeviceConfig mDeviceConfig;

    /**
     * The extras must hold a DeviceBean under "device", because onCreate casts that entry and
     * later code reads its fields.
     */
    public static Fragment newInstance(Bundle extras) {
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the entry is missing, the cast yields null, and the first read of mDevice in
        // setupView throws.
        mDevice = (DeviceBean) getArguments().getSerializable("device");
        mPresenter = new SettingsPresenter(this);
        // Subscribed before any view exists, so presenter callbacks must not arrive before
        // onCreateView has filled the view fields.
        mPresenter.subscribe();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the fragment's view is rebuilt (for example after returning from the back stack),
        // the cached view is returned again instead of inflating a new one.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_settings, null);
            //主界面View
            tv_setting_title = (TextView) view.findViewById(R.id.tv_setting_title);
            rl_set_appstore = (RelativeLayout) view.findViewById(R.id.rl_appstore);
            tv_app_store_redpoint_num = (TextView) view.findViewById(R.id.tv_app_store_redpoint_num);
            rl_set_childsafe = (RelativeLayout) view.findViewById(R.id.rl_childsafe);
            sw_home_remind = (ImageView) view.findViewById(R.id.sw_home_remind);
            sw_manager_autoaccept = (ImageView) view.findViewById(R.id.sw_manager_autoaccept);
            sw_member_autoaccept = (ImageView) view.findViewById(R.id.sw_member_autoaccept);
            sw_autorecord = (ImageView) view.findViewById(R.id.sw_autorecord);
            tv_autorecord_learnmore = (TextView) view.findViewById(R.id.tv_autorecord_learnmore);
            rl_set_friend = (RelativeLayout) view.findViewById(R.id.rl_set_friend);
            iv_redpoint_friend = (ImageView) view.findViewById(R.id.iv_redpoint_friend);
            tv_firmware_version = (TextView) view.findViewById(R.id.tv_firmware_version);
            tv_app_version = (TextView) view.findViewById(R.id.tv_version);
            qrCode = (ImageView) view.findViewById(R.id.iv_qrcode);
            unbind = (TextView) view.findViewById(R.id.unbind);
            unbind.getPaint().setFakeBoldText(true);
            tv_homenumber = (TextView) view.findViewById(R.id.tv_homenumber);
            tv_bind_time = (TextView) view.findViewById(R.id.tv_bind_time);
        }
        // Runs on every onCreateView call, including reuse of the cached view, so listeners are
        // set again and all three presenter requests are sent again.
        setupView();
        getValue();
        return view;
    }

    @Override
    public void updateRedPoint() {
        // The badge has three forms by count: 5 shows "5" on a circle, 42 shows "42" on an oval,
        // and 150 shows "99+". Zero or a negative count hides it.
        int updateNum = RedPointUtils.getAppItemUpdateNum(mDevice.user_id);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv_app_store_redpoint_num.getLayoutParams();
        if (updateNum > 0) {
            if (updateNum <= 9) {
                tv_app_store_redpoint_num.setText("" + updateNum);
                tv_app_store_redpoint_num.setBackgroundResource(R.drawable.shape_white_circle);
                // All three branches use the same negative top and right margins (7dp and 10dp),
                // which move the badge up and to the right of its anchor.
                lp.setMargins(0, -DensityUtils.dip2px(7), -DensityUtils.dip2px(10), 0);
                tv_app_store_redpoint_num.setLayoutParams(lp);
            } else if (updateNum <= 99) {
                tv_app_store_redpoint_num.setText("" + updateNum);
                tv_app_store_redpoint_num.setBackgroundResource(R.drawable.share_white_oval);
                lp.setMargins(0, -DensityUtils.dip2px(7), -DensityUtils.dip2px(10), 0);
                tv_app_store_redpoint_num.setLayoutParams(lp);
            } else {
                tv_app_store_redpoint_num.setText("99+");
                tv_app_store_redpoint_num.setBackgroundResource(R.drawable.share_white_point_over_more);
                lp.setMargins(0, -DensityUtils.dip2px(7), -DensityUtils.dip2px(10), 0);
                tv_app_store_redpoint_num.setLayoutParams(lp);
            }
            tv_app_store_redpoint_num.setVisibility(View.VISIBLE);
        } else {
            tv_app_store_redpoint_num.setVisibility(View.GONE);
        }
        // The friend entry has only a dot, no count, driven by the same device user_id.
        if (RedPointUtils.isShowManger_friend_redPoint(mDevice.user_id)) {
            iv_redpoint_friend.setVisibility(View.VISIBLE);
        } else {
            iv_redpoint_friend.setVisibility(View.GONE);
        }
    }

    private void setupView() {
        tv_setting_title.getPaint().setFakeBoldText(true);
        view.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);
        view.findViewById(R.id.tv_border_line).setVisibility(View.GONE);
        unbind.setOnClickListener(this);
        // Each label is prefixed text plus the device field; tv_app_version shows the device SN,
        // not an app version.
        tv_homenumber.setText("糖猫号：" + mDevice.house_number);
        tv_app_version.setText("设备SN: " + mDevice.deviceId);
        tv_bind_time.setText("绑定时间: " + mDevice.bindDate);
        rl_set_childsafe.setOnClickListener(this);
        rl_set_appstore.setOnClickListener(this);
        tv_firmware_version.setText(mDevice.version);

        sw_home_remind.setOnClickListener(this);
        sw_manager_autoaccept.setOnClickListener(this);
        sw_member_autoaccept.setOnClickListener(this);
        sw_autorecord.setOnClickListener(this);
        tv_autorecord_learnmore.setOnClickListener(this);

        rl_set_friend.setOnClickListener(this);

        // A long press copies the whole label, including the "设备SN: " prefix, to the clipboard as
        // plain text.
        tv_app_version.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                String snString = tv_app_version.getText().toString();
                ClipData mClipData = ClipData.newPlainText("SN", snString);
                cm.setPrimaryClip(mClipData);
                ViewUtils.showToast("SN已经复制到剪贴板");
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
        // Also called from onResume, so on first display the badges are computed twice.
        updateRedPoint();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume, so update counts or friend dots changed while another screen
        // was open are shown.
        updateRedPoint();
    }

    private void getValue() {
        // getDimension returns pixels as a float; the cast drops the fraction before the size is
        // passed to the QR request.
        int width = (int) getActivity().getResources().getDimension(R.dimen.br_width);
        int height = (int) getActivity().getResources().getDimension(R.dimen.br_height);
        mPresenter.getQRCode(width, height, mDevice.user_id);
        mPresenter.getMember(mDevice.user_id);
        // The config arrives through showDeviceConfig. Until then mDeviceConfig is null, so
        // refreshSwitches would dereference null and switch clicks are ignored.
        mPresenter.getConfig(mDevice.user_id);
    }

    /**
     * presenter操作触发回调
     */

    @Override
    public void showQRCode(Bitmap bitmap) {
        // Sets the bitmap that getValue requested at the br_width by br_height size.
        qrCode.setImageBitmap(bitmap);
    }

    @Override
    public void showError(String msg) {
        // A blank message skips the toast, but the config is still restored below.
        if (!StringUtils.isBlank(msg)) {
            ViewUtils.showToast(msg);
        }
        // Undoes the optimistic flip from the last switch handler by going back to the copy taken
        // before that tap.
        mDeviceConfig = mBackUpDeviceConfig;
        refreshSwitches();
    }

    @Override
    public void showUnbindSuccess() {
        // The unbind message is posted on RxBus before the activity finishes, so subscribers learn
        // of the unbind while this screen is closing.
        ViewUtils.showToast(R.string.unbind_success);
        RxBus.getDefault().post(new TeemoUnbindMessage());
        getActivity().finish();
    }

    @Override
    public void showMember(Member member) {
        // The unbind dialog shows mMember.name, or an empty name if this has not arrived yet.
        mMember = member;
    }

    @Override
    public void showDeviceConfig(DeviceConfig deviceConfig) {
        // The server copy replaces any local state, including flags a user flipped while the
        // request was in flight.
        mDeviceConfig = deviceConfig;
        refreshSwitches();
    }

    @Override
    public void refreshSwitches() {
        // Only the value 1 counts as on; 0 or any other value draws the closed switch.
        // album_to_feed and screen_saver are not drawn here.
        sw_home_remind.setImageResource(mDeviceConfig.home_alert == 1 ? R.drawable.btn_switch_open : R.drawable.btn_switch_close);
        sw_manager_autoaccept.setImageResource(mDeviceConfig.admin_auto_answer == 1 ? R.drawable.btn_switch_open : R.drawable.btn_switch_close);
        sw_member_autoaccept.setImageResource(mDeviceConfig.member_auto_answer == 1 ? R.drawable.btn_switch_open : R.drawable.btn_switch_close);
        sw_autorecord.setImageResource(mDeviceConfig.auto_record == 1 ? R.drawable.btn_switch_open : R.drawable.btn_switch_close);
    }

    @Override
    public Activity getHostActivity() {
        // getActivity returns null when the fragment is not attached, so callers may receive null.
        return getActivity();
    }

    @Override
    public SettingsContract.Presenter getPresenter() {
        return this.mPresenter;
    }

    /**
     * 点击触发操作
     */

    @Override
    public void onClick(View v) {
        // Every case ends in break, so the exit call below runs after each branch unless a handler
        // throws.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                getActivity().onBackPressed();
                break;
            case R.id.rl_appstore:
                go2AppStore();
                break;
            case R.id.rl_childsafe:
                go2ChildProtect();
                break;
            case R.id.sw_home_remind:
                onekeyHomeNotificationClicked();
                break;
            case R.id.sw_manager_autoaccept:
                autoAcceptManagerCallClicked();
                break;
            case R.id.sw_member_autoaccept:
                autoAcceptMemberCallClicked();
                break;
            case R.id.tv_autorecord_learnmore:
                go2FQA();
                break;
            case R.id.sw_autorecord:
                autoRecordClicked();
                break;
            case R.id.rl_set_friend:
                // The friend ping is sent here, not inside go2Friend as the other navigation
                // helpers do.
                TraceManager.getInstance().sendPing("setting", "click", "settingfriends");
                go2Friend();
                break;
            case R.id.unbind:
                // The member name is filled into the unbind_toast string; an empty string stands
                // in until showMember has run. Cancel does nothing.
                CommonDialog.showTwoBtnDialog(getActivity(), getString(R.string.unbind_toast, mMember == null ? "" : mMember.name), getString(R.string.sure), getString(R.string.cancel), new CommonDialog.Callback() {
                    @Override
                    public void ok() {
                        // The result returns through showUnbindSuccess or showError.
                        mPresenter.unbind(mDevice.user_id);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Passes the same DeviceBean on under "device", as the other screens started here also do.
     */
    public void go2Friend() {
        Intent intent = new Intent(getActivity(), FriendActivity.class);
        intent.putExtra("device", mDevice);
        startActivity(intent);
    }

    public void go2ChildProtect() {
        TraceManager.getInstance().sendPing("setting", "click", "childsafe");
        Intent intent = new Intent(getActivity(), ChildSafeActivity.class);
        intent.putExtra("device", mDevice);
        startActivity(intent);
    }

    public void go2AppStore() {
        TraceManager.getInstance().sendPing("setting", "click", "appstore");
        Intent intent = new Intent(getActivity(), StoreActivity.class);
        intent.putExtra("device", mDevice);
        startActivity(intent);
    }

    public void go2FQA() {
        TraceManager.getInstance().sendPing("setting", "click", "autorecord_learnmore");
        // Opens the auto-record help page in the in-app web view with a localized title.
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra("title", getString(R.string.tv_autorecord_title));
        intent.putExtra("url", "http://help.example/web/faqnew/r1/r1_autorecord.html ");
        startActivity(intent);
    }

    /**
     * Each switch handler follows the same order: check that the config has loaded, copy it, flip
     * the flag, redraw, then send only the changed field.
     */
    public void onekeyHomeNotificationClicked() {
        if (mDeviceConfig == null) return;
        // The copy must come before the flip, or showError would restore the new value instead of
        // the old one.
        mBackUpDeviceConfig = mDeviceConfig.createCopy();
        // Toggles between 1 and 0: 1 becomes 0, and 0 or any other value becomes 1.
        mDeviceConfig.home_alert = mDeviceConfig.home_alert == 1 ? 0 : 1;

        refreshSwitches();
        // The JSON is built from the single new value, so the request carries only this setting.
        String configJson = DeviceConfig.createHomeAlertConfig(mDeviceConfig.home_alert);
        mPresenter.setConfig(mDevice.user_id, configJson);
    }

    /**
     * Same pattern for admin_auto_answer: a value of 1 turns auto-answer off, and any other value
     * sets it to 1.
     */
    public void autoAcceptManagerCallClicked() {
        if (mDeviceConfig == null) return;
        mBackUpDeviceConfig = mDeviceConfig.createCopy();
        mDeviceConfig.admin_auto_answer = mDeviceConfig.admin_auto_answer == 1 ? 0 : 1;

        refreshSwitches();
        String configJson = DeviceConfig.createAdminAutoAnswerConfig(mDeviceConfig.admin_auto_answer);
        mPresenter.setConfig(mDevice.user_id, configJson);
    }

    /**
     * Same pattern for member_auto_answer, with the backup taken before the flip.
     */
    public void autoAcceptMemberCallClicked() {
        if (mDeviceConfig == null) return;
        mBackUpDeviceConfig = mDeviceConfig.createCopy();
        mDeviceConfig.member_auto_answer = mDeviceConfig.member_auto_answer == 1 ? 0 : 1;

        refreshSwitches();
        String configJson = DeviceConfig.createMemberAutoAnswerConfig(mDeviceConfig.member_auto_answer);
        mPresenter.setConfig(mDevice.user_id, configJson);
    }

    /**
     * Same pattern for auto_record; tv_autorecord_learnmore opens its help page through go2FQA.
     */
    public void autoRecordClicked() {
        if (mDeviceConfig == null) return;
        mBackUpDeviceConfig = mDeviceConfig.createCopy();
        mDeviceConfig.auto_record = mDeviceConfig.auto_record == 1 ? 0 : 1;

        refreshSwitches();
        String configJson = DeviceConfig.createAutoRecordConfig(mDeviceConfig.auto_record);
        mPresenter.setConfig(mDevice.user_id, configJson);
    }

    /**
     * Follows the same backup, flip and send order for album_to_feed, but without the null check
     * on mDeviceConfig. refreshSwitches draws no image for this flag.
     */
    public void album2FeedClicked() {
        mBackUpDeviceConfig = mDeviceConfig.createCopy();
        mDeviceConfig.album_to_feed = mDeviceConfig.album_to_feed == 1 ? 0 : 1;

        refreshSwitches();
        String configJson = DeviceConfig.createAlbum2FeedConfig(mDeviceConfig.album_to_feed);
        mPresenter.setConfig(mDevice.user_id, configJson);
    }

    /**
     * Same backup, flip and send order for screen_saver, also without the null check and with no
     * switch image drawn by refreshSwitches.
     */
    public void screenProtectClicked() {
        mBackUpDeviceConfig = mDeviceConfig.createCopy();
        mDeviceConfig.screen_saver = mDeviceConfig.screen_saver == 1 ? 0 : 1;

        refreshSwitches();
        String configJson = DeviceConfig.createScreenSaverConfig(mDeviceConfig.screen_saver);
        mPresenter.setConfig(mDevice.user_id, configJson);
    }

}
