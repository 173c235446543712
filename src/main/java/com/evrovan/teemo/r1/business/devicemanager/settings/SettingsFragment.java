/*
 * Shows one device's settings page: its number, serial, bind time, firmware, QR code and a set of
 * on/off switches, plus entries for child protection, friends, the screen-saver timeout and
 * unbinding. The device arrives as the "device" argument. onCreate builds and subscribes a
 * SettingsPresenter, and onCreateView asks it for the QR code, member and config, whose results
 * arrive through showQRCode, showMember and showDeviceConfig. Each switch click flips one field of
 * the cached DeviceConfig, sends only that field through setConfig and redraws all switches at
 * once. Switch clicks and the timeout entry do nothing until the config has arrived.
 */
package com.evrovan.teemo.r1.business.devicemanager.settings;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.TeemoUnbindMessage;
import com.evrovan.teemo.r1.business.devicemanager.friend.FriendActivity;
import com.evrovan.teemo.r1.business.devicemanager.safe.SafeActivity;
import com.evrovan.teemo.r1.custom.dialog.CommonDialog;
import com.evrovan.teemo.r1.data.source.remote.data.DeviceBean;
import com.evrovan.teemo.r1.data.source.remote.data.DeviceConfig;
import com.evrovan.teemo.r1.data.source.remote.data.Member;
import com.evrovan.teemo.r1.manager.TraceManager;
import com.evrovan.teemo.r1.utils.RedPointUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

@NBSInstrumented
public class SettingsFragment extends BaseFragment implements SettingsContract.View, View.OnClickListener {
    private SettingsPresenter mPresenter;
    private ImageView qrCode;
    private Button unbind;
    private RelativeLayout rl_firmware,rl_child_safe,rl_friend;
    private TextView tv_homenumber,tv_bind_time;
    /**
     * Device read from the arguments. Its user_id keys every presenter request and the red-point
     * check, so it must be present before onCreateView runs.
     */
    private DeviceBean mDevice;
    /**
     * Member from the presenter; it stays null until that reply arrives, which the unbind dialog
     * allows for.
     */
    private Member mMember;

    private TextView firmwareVersion;
    private TextView version;

    private ImageView notification;
    private ImageView videoChatManager;
    private ImageView videoChatMember;
    private ImageView autoRecord;
    private ImageView autoUpload;
    private ImageView photoSafe;
    private TextView photoSafeTime;
    private View photo_safe_screen_lay;
    private ImageView iv_redpoint;

    /**
     * Last config reported by the presenter, edited in place by the toggle handlers. It is null
     * until showDeviceConfig runs, which is why each handler checks it first.
     */
    private DeviceConfig mDeviceConfig;

    /**
     * Root view kept across onCreateView calls, so the lookups below run only once per fragment
     * instance.
     */
    private View view;

    public static Fragment newInstance(Bundle extras) {
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller's Bundle must carry a DeviceBean under "device", since newInstance passes the
        // extras through unchanged.
        mDevice = (DeviceBean) getArguments().getSerializable("device");
        mPresenter = new SettingsPresenter(this);
        mPresenter.subscribe();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the view is requested again, the cached hierarchy is returned instead of a new one
        // being inflated. setupView and getValue still run on each call, so listeners are set
        // again and the QR code, member and config are requested again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_settings, null);
            notification = (ImageView) view.findViewById(R.id.home_notification);
            videoChatManager = (ImageView) view.findViewById(R.id.video_chat_manager);
            videoChatMember = (ImageView) view.findViewById(R.id.video_chat_member);
            autoRecord = (ImageView) view.findViewById(R.id.auto_record);
            autoUpload = (ImageView) view.findViewById(R.id.family_home_auto_upload);
            photoSafe = (ImageView) view.findViewById(R.id.photo_safe_screen);
            photoSafeTime = (TextView) view.findViewById(R.id.photo_safe_screen_time);
            photo_safe_screen_lay = view.findViewById(R.id.photo_safe_screen_lay);

            firmwareVersion = (TextView) view.findViewById(R.id.firm_version);
            version = (TextView) view.findViewById(R.id.tv_version);
            qrCode = (ImageView) view.findViewById(R.id.iv_qrcode);
            unbind = (Button) view.findViewById(R.id.unbind);
            rl_firmware = (RelativeLayout) view.findViewById(R.id.rl_firmware);
            tv_homenumber = (TextView) view.findViewById(R.id.tv_homenumber);
            tv_bind_time = (TextView) view.findViewById(R.id.tv_bind_time);
            rl_child_safe = (RelativeLayout) view.findViewById(R.id.rl_child_safe);
            rl_friend = (RelativeLayout) view.findViewById(R.id.rl_friend);
            iv_redpoint = (ImageView) view.findViewById(R.id.iv_redpoint);

        }
        setupView();
        getValue();

        return view;
    }

    @Override
    public void updateRedPoint() {
        // Visibility depends on RedPointUtils' state for this device's user id, read fresh on each
        // call.
        if (RedPointUtils.isShowManger_friend_redPoint(mDevice.user_id)){
            iv_redpoint.setVisibility(View.VISIBLE);
        }else {
            iv_redpoint.setVisibility(View.GONE);
        }
    }

    private void setupView() {
        TextView tv_nav_title= (TextView) view.findViewById(R.id.activity_base_title_tv);
        tv_nav_title.setText(R.string.setting);
        tv_nav_title.setTextColor(getResources().getColor(R.color.black));
        view.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);
        view.findViewById(R.id.tv_border_line).setVisibility(View.VISIBLE);

        unbind.setOnClickListener(this);
        // These labels are filled from mDevice on each onCreateView and are not updated from later
        // presenter replies.
        tv_homenumber.setText("糖猫号："+ mDevice.house_number);
        version.setText("设备SN: " + mDevice.deviceId);
        tv_bind_time.setText("绑定时间: "+mDevice.bindDate);
        firmwareVersion.setText(mDevice.version);

        notification.setOnClickListener(this);
        videoChatManager.setOnClickListener(this);
        videoChatMember.setOnClickListener(this);
        autoRecord.setOnClickListener(this);
        autoUpload.setOnClickListener(this);
        photoSafe.setOnClickListener(this);
        photoSafeTime.setOnClickListener(this);
        photo_safe_screen_lay.setOnClickListener(this);
        rl_firmware.setOnClickListener(this);
        rl_child_safe.setOnClickListener(this);
        rl_friend.setOnClickListener(this);
        // Copies the whole label text, prefix included: for a deviceId of ABC, the clip holds the
        // serial prefix followed by ABC. Returning false leaves the long click unconsumed.
        version.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                String snString = version.getText().toString();
                // 将文本内容放到系统剪贴板里。
                ClipData mClipData = ClipData.newPlainText("SN",snString);
                cm.setPrimaryClip(mClipData);
                ViewUtils.showToast("SN已经复制到剪贴板");
                return false;
            }
        });
        updateRedPoint();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks the marker again each time the page returns to the front, for example after
        // FriendActivity closes, because the marker state is only read, not observed.
        updateRedPoint();
    }

    private void getValue() {
        // getDimension returns pixels as a float and the cast drops the fraction, so 180.6 becomes
        // 180 before being used as the QR bitmap size.
        int brWidth = (int) getActivity().getResources().getDimension(R.dimen.br_width);
        int brHeight = (int) getActivity().getResources().getDimension(R.dimen.br_height);

        mPresenter.getQRCode(brWidth, brHeight, mDevice.user_id);
        mPresenter.getMember(mDevice.user_id);
        mPresenter.getConfig(mDevice.user_id);
    }

    @Override
    public void showQRCode(Bitmap bitmap) {
        qrCode.setImageBitmap(bitmap);
    }

    @Override
    public void showError(String msg) {
        ViewUtils.showToast(msg);
    }

    @Override
    public void showUnbindSuccess() {
        ViewUtils.showToast(R.string.unbind_success);
        // Posts TeemoUnbindMessage so other RxBus subscribers can react to the unbind, then closes
        // the hosting activity.
        RxBus.getDefault().post(new TeemoUnbindMessage());
        getActivity().finish();
    }

    @Override
    public void showMember(Member member) {
        mMember = member;
    }

    @Override
    public void showDeviceConfig(DeviceConfig deviceConfig) {
        // Replaces the cached object, so later toggles edit this new instance.
        mDeviceConfig = deviceConfig;
        refreshSwitches();
    }

    @Override
    public void refreshSwitches() {
        // A field equal to 1 shows the on icon and any other value shows off. mDeviceConfig must
        // be non-null here, which every caller in this class ensures.
        notification.setImageResource((mDeviceConfig.home_alert == 1) ? R.drawable.on : R.drawable.off);
        videoChatManager.setImageResource((mDeviceConfig.admin_auto_answer == 1) ? R.drawable.on : R.drawable.off);
        videoChatMember.setImageResource((mDeviceConfig.member_auto_answer == 1) ? R.drawable.on : R.drawable.off);
        autoRecord.setImageResource((mDeviceConfig.auto_record == 1) ? R.drawable.on : R.drawable.off);
        autoUpload.setImageResource((mDeviceConfig.album_to_feed == 1) ? R.drawable.on : R.drawable.off);
        photoSafe.setImageResource((mDeviceConfig.screen_saver == 1) ? R.drawable.on : R.drawable.off);
        // Shows the raw timeout number followed by a fixed unit suffix.
        photoSafeTime.setText(mDeviceConfig.screen_saver_time + "分钟");
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public SettingsContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()){
            case R.id.activity_base_title_left_iv:
                getActivity().onBackPressed();
                break;
            case R.id.rl_child_safe:
                go2ChildProtect();
                break;
            case R.id.rl_friend:
                // Sends a tracking ping before the friend list opens.
                TraceManager.getInstance().sendPing("setting","click","settingfriends");
                go2Friend();
                break;
            case R.id.home_notification:
                onekeyHomeNotificationClicked();
                break;
            case R.id.video_chat_manager:
                autoAcceptManagerCallClicked();
                break;
            case R.id.video_chat_member:
                autoAcceptMemberCallClicked();
                break;
            case R.id.auto_record:
                autoRecordClicked();
                break;
            case R.id.family_home_auto_upload:
                album2FeedClicked();
                break;
            case R.id.photo_safe_screen:
                screenProtectClicked();
                break;
            case R.id.photo_safe_screen_lay:
                // The timeout screen needs a config to show and edit, so the tap is ignored until
                // one has arrived. The host activity must be a SettingsActivity for the cast to
                // succeed.
                if (mDeviceConfig == null) break;
                ((SettingsActivity)getActivity()).showSafeTime(mDevice.user_id, mDeviceConfig);
                break;
            case R.id.unbind:
                // The dialog names mMember, or shows an empty name until getMember has returned.
                CommonDialog.showTwoBtnDialog(getActivity(),
                        getString(R.string.unbind_toast, mMember == null ? "" : mMember.name),
                        getString(R.string.sure),
                        getString(R.string.cancel), new CommonDialog.Callback() {
                    @Override
                    public void ok() {
                        // Only confirming sends the unbind request for this device; cancel does
                        // nothing here.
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
     * Both navigation helpers pass the whole DeviceBean under the same "device" key that this
     * fragment reads its own argument from.
     */
    public void go2Friend(){
        Intent intent = new Intent(getActivity(), FriendActivity.class);
        intent.putExtra("device", mDevice);
        startActivity(intent);
    }

    public void go2ChildProtect(){
        Intent intent = new Intent(getActivity(), SafeActivity.class);
        intent.putExtra("device", mDevice);
        startActivity(intent);
    }


    /**
     * Flips home_alert so that 1 becomes 0 and any other value becomes 1 (2 also gives 1). It then
     * sends only that field and redraws at once, without waiting for the reply. The five handlers
     * below follow the same steps for their own field.
     */
    public void onekeyHomeNotificationClicked() {
        if (mDeviceConfig == null) return;
        mDeviceConfig.home_alert = (mDeviceConfig.home_alert == 1) ? 0 : 1;
        String configJson = DeviceConfig.createHomeAlertConfig(mDeviceConfig.home_alert);
        mPresenter.setConfig(mDevice.user_id, configJson);
        refreshSwitches();
    }

    public void autoAcceptManagerCallClicked() {
        if (mDeviceConfig == null) return;
        mDeviceConfig.admin_auto_answer = (mDeviceConfig.admin_auto_answer == 1) ? 0 : 1;
        String configJson = DeviceConfig.createAdminAutoAnswerConfig(mDeviceConfig.admin_auto_answer);
        mPresenter.setConfig(mDevice.user_id, configJson);
        refreshSwitches();
    }

    public void autoAcceptMemberCallClicked() {
        if (mDeviceConfig == null) return;
        mDeviceConfig.member_auto_answer = (mDeviceConfig.member_auto_answer == 1) ? 0 : 1;
        String configJson = DeviceConfig.createMemberAutoAnswerConfig(mDeviceConfig.member_auto_answer);
        mPresenter.setConfig(mDevice.user_id, configJson);
        refreshSwitches();
    }

    public void autoRecordClicked() {
        if (mDeviceConfig == null) return;
        mDeviceConfig.auto_record = (mDeviceConfig.auto_record == 1) ? 0 : 1;
        String configJson = DeviceConfig.createAutoRecordConfig(mDeviceConfig.auto_record);
        mPresenter.setConfig(mDevice.user_id, configJson);
        refreshSwitches();
    }

    public void album2FeedClicked() {
        if (mDeviceConfig == null) return;
        mDeviceConfig.album_to_feed = (mDeviceConfig.album_to_feed == 1) ? 0 : 1;
        String configJson = DeviceConfig.createAlbum2FeedConfig(mDeviceConfig.album_to_feed);
        mPresenter.setConfig(mDevice.user_id, configJson);
        refreshSwitches();
    }

    /**
     * Toggles only whether the screen saver is on; its timeout is changed through the separate
     * timeout entry handled in onClick.
     */
    public void screenProtectClicked(){
        if (mDeviceConfig == null) return;
        mDeviceConfig.screen_saver = (mDeviceConfig.screen_saver == 1) ? 0 : 1;
        String configJson = DeviceConfig.createScreenSaverConfig(mDeviceConfig.screen_saver);
        mPresenter.setConfig(mDevice.user_id, configJson);
        refreshSwitches();
    }
}
