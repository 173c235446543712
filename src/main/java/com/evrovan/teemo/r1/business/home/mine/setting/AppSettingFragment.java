/*
 * Settings screen that wires each row to an action: toggling the handset preference, opening the
 * volume view, clearing chat data and media folders, checking for updates, logging out, and
 * opening two agreement pages in a web view. Logout and update checks go through
 * AppSettingPresenter, which reports back through the contract callbacks. A successful logout
 * clears the login state and restarts at the login screen. A hidden environment-switch row appears
 * only after a burst of title taps, which the click handler counts and a delayed Handler message
 * judges before rerunning setupView.
 */
package com.evrovan.teemo.r1.business.home.mine.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.pushlibrary.PushActionManager;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.ConfigInfo;
import com.evrovan.teemo.r1.bean.tcp.data.LogOutAction;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.business.diagnostic.DiagnosticInfoActivity;
import com.evrovan.teemo.r1.business.inital.login.LoginActivity;
import com.evrovan.teemo.r1.business.webview.WebviewActivity;
import com.evrovan.teemo.r1.custom.LongPressView;
import com.evrovan.teemo.r1.custom.dialog.CommonDialog;
import com.evrovan.teemo.r1.datasource.repository.AppSettingRepository;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.source.local.ChatLocalDataSource;
import com.evrovan.teemo.r1.datasource.source.local.SessionLocalSource;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.evrovan.teemo.r1.trace.TraceManager;
import com.evrovan.teemo.r1.utils.AppInfoUtils;
import com.evrovan.teemo.r1.utils.AppUpdateUtils;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.FileUtils;
import com.evrovan.teemo.r1.utils.Files;
import com.evrovan.teemo.r1.utils.HostConfigUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.RedPointUtils;
import com.evrovan.teemo.r1.utils.TimestampUtils;

import java.util.Date;

@NBSInstrumented
public class AppSettingFragment extends BaseFragment implements View.OnClickListener,AppSettingContract.View {
    /**
     * Inflated once and kept for the fragment's lifetime, so later onCreateView calls return the
     * same view tree and its cached child references.
     */
    private View view;
    private ImageView mHandset,tv_app_update_redpoint,iv_sw_testEnvs;
    private boolean isHandset;
    private View volume,clearCache,checkUpdate;
    private Button logout;
    private TextView tv_version,tv_copyright;
    private AppSettingPresenter mPresenter;
    private LongPressView longPressView;
    private static final String TAG = AppSettingFragment.class.getSimpleName();
    private RelativeLayout rl_switch_environment;
    private boolean showSwitchEnvBtn = false;
    /**
     * Counts the title taps since the last one-second pause; the handler resets it to 0.
     */
    private int titleClickTimes = 0;
    private static final int CHECK_CLICK_TIME = 101;

    /**
     * Each title tap cancels the pending CHECK_CLICK_TIME message and reposts it 1000 ms later, so
     * the message only arrives once taps have stopped for a full second.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case CHECK_CLICK_TIME:
                    // Example: 11 taps, each within a second of the one before, leave
                    // titleClickTimes at 11, which is above 10, so the row is revealed; 10 taps
                    // leave it hidden. The count is cleared either way, so the next burst starts
                    // from zero.
                    if(titleClickTimes > 10){
                        showSwitchEnvBtn = true;
                        setupView();
                    }
                    titleClickTimes = 0;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before any view exists; it only stores this fragment as the
        // target of its callbacks.
        mPresenter = new AppSettingPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Child views are looked up only on the first call; when the fragment's view is
        // re-created, the cached root is reused, while getValue and setupView below still run to
        // refresh the displayed state.
        if (view == null){
            view = inflater.inflate(R.layout.fragment_app_settings, null);
            mHandset = (ImageView) view.findViewById(R.id.hand_set);
            volume = view.findViewById(R.id.chat_volume);
            clearCache = view.findViewById(R.id.clear_cache);
            checkUpdate = view.findViewById(R.id.check_update);
            logout = (Button) view.findViewById(R.id.logout);
            tv_app_update_redpoint = (ImageView) view.findViewById(R.id.tv_app_update_redpoint);
            tv_version = (TextView) view.findViewById(R.id.tv_version);
            tv_copyright = (TextView) view.findViewById(R.id.tv_copyright);
            longPressView = (LongPressView) view.findViewById(R.id.lp_view);
            iv_sw_testEnvs = (ImageView) view.findViewById(R.id.iv_sw_testEnvs);
            rl_switch_environment =(RelativeLayout) view.findViewById(R.id.rl_switch_environment);
        }
        getValue();
        setupView();
        return view;
    }

    private void getValue() {
        // Loads the stored handset preference into isHandset; the toggle in onClick then keeps the
        // field in step with the repository.
        isHandset = AppSettingRepository.getInstance().getHandset();
    }

    /**
     * Runs from onCreateView and again from the tap handler; listeners are simply reassigned, and
     * each pass re-reads the handset flag, app version, current year, update red point and
     * environment.
     */
    private void setupView() {
        view.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.activity_base_title_tv)).setText(R.string.app_setting);
        mHandset.setOnClickListener(this);
        volume.setOnClickListener(this);
        clearCache.setOnClickListener(this);
        checkUpdate.setOnClickListener(this);
        logout.setOnClickListener(this);
        if (isHandset){
            mHandset.setImageResource(R.drawable.on);
        }else {
            mHandset.setImageResource(R.drawable.off);
        }
        String strVersion = "Version " + AppInfoUtils.getVersion();

        Date date = new Date();
        // The year comes from the current time on each setup pass rather than being fixed.
        String str = "Copyright ©"+ TimestampUtils.getYear(date.getTime()) + " Vendor Inc. All Right Reserved";
        tv_version.setText(strVersion);
        tv_copyright.setText(str);

        view.findViewById(R.id.tv_user_protocol).setOnClickListener(this);
        view.findViewById(R.id.tv_private_protocol).setOnClickListener(this);
        view.findViewById(R.id.activity_base_title_tv).setOnClickListener(this);

        longPressView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(getActivity(),DiagnosticInfoActivity.class);
                startActivity(intent);
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        handleSoftWareUpdateRedPoint();

        // showSwitchEnvBtn starts false and only the tap handler sets it true, so the row stays
        // hidden until a qualifying burst of title taps.
        if(showSwitchEnvBtn){
            rl_switch_environment.setVisibility(View.VISIBLE);
        }else{
            rl_switch_environment.setVisibility(View.GONE);
        }
        iv_sw_testEnvs.setOnClickListener(this);
        // The switch icon shows off while the release environment is active and on while the test
        // environment is active.
        if(HostConfigUtils.isInReleaseEnv()){
            iv_sw_testEnvs.setImageResource(R.drawable.off);
        }else{
            iv_sw_testEnvs.setImageResource(R.drawable.on);
        }
    }

    public void handleSoftWareUpdateRedPoint() {
        // Shows the update marker when RedPointUtils reports a newer software version and hides it
        // otherwise.
        boolean hasUpdate = RedPointUtils.hasSoftWareVersionUpdate();
        if(hasUpdate){
            tv_app_update_redpoint.setVisibility(View.VISIBLE);
        }else{
            tv_app_update_redpoint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The enter and exit trace calls bracket the whole switch, so any new case must break
        // rather than return to keep the two calls paired.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.activity_base_title_left_iv:
                getActivity().onBackPressed();
                break;
            case R.id.hand_set:
                TraceManager.getInstance().sendPing("appsetting", "click", "appsettingheaderphone");
                // Both the icon and the stored value are set from the old state before isHandset
                // is flipped, so the field, the icon and the repository end up in agreement.
                if (isHandset) {
                    mHandset.setImageResource(R.drawable.off);
                    AppSettingRepository.getInstance().setHandset(false);
                }else {
                    mHandset.setImageResource(R.drawable.on);
                    AppSettingRepository.getInstance().setHandset(true);
                }
                isHandset = !isHandset;
                break;
            case R.id.chat_volume:
                TraceManager.getInstance().sendPing("appsetting", "click", "appsettingchatvolume");
                ((AppSettingActivity)getActivity()).showVolume();
                break;
            case R.id.clear_cache:
                TraceManager.getInstance().sendPing("appsetting", "click", "appsettingclearcache");
                // Nothing is deleted unless the user confirms in the dialog; cancel does nothing.
                CommonDialog.showTwoBtnWithTitleDialog(getActivity(), getString(R.string.clear_cache), getString(R.string.clear_cache_desc),
                        getString(R.string.sure), getString(R.string.cancel), new CommonDialog.Callback() {

                            @Override
                            public void ok() {
                                // Clears stored chat messages and sessions first, then the voice,
                                // video and image folders. Each folder's deletion result is only
                                // logged, so a failed deletion neither stops the next step nor
                                // reaches the user.
                                ChatLocalDataSource chatLocalDataSource = new ChatLocalDataSource(getActivity());
                                chatLocalDataSource.delAllChatMsgs();
                                SessionLocalSource sessionLocalSource = SessionLocalSource.getInstance();
                                sessionLocalSource.clearAllSessions();
                                String voicePath = Files.getVoicePath().getPath();
                                boolean delVoice = FileUtils.deleteDirectory(voicePath);
                                LogUtils.d(TAG,"test clearCache voicePath result:"+delVoice+",path:"+voicePath);

                                String videoPath = Files.getVideoPath().getPath();
                                boolean delVideo = FileUtils.deleteDirectory(videoPath);
                                LogUtils.d(TAG,"test clearCache videoPath result:"+delVideo+",path:"+videoPath);

                                String imagePath = Files.getImagePath().getPath();
                                boolean delImage = FileUtils.deleteDirectory(imagePath);
                                LogUtils.d(TAG,"test clearCache videoPath result:"+delImage+",path:"+imagePath);
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                break;
            case R.id.check_update:
                // The presenter answers asynchronously, calling back showNew or showUpdate.
                mPresenter.checkUpdate();
                break;
            case R.id.iv_sw_testEnvs:
                change2TestEnvBtnClick();
                break;
            case R.id.logout:
                TraceManager.getInstance().sendPing("appsetting", "click", "appsettingloginout");
                mPresenter.logout();
                break;
            case R.id.tv_user_protocol:
                go2UserProtocol();
                break;
            case R.id.tv_private_protocol:
                go2PrivateProtocol();
                break;
            case R.id.activity_base_title_tv:
                // Tapping the title more than 10 times in quick succession reveals the environment switch
                mHandler.removeMessages(CHECK_CLICK_TIME);
                mHandler.sendEmptyMessageDelayed(CHECK_CLICK_TIME,1000);
                titleClickTimes++;
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void change2TestEnvBtnClick() {
        // Logout is only requested here and completes asynchronously; the environment flip below
        // runs immediately on this thread, so it takes effect before showLogoutSuccess can run.
        mPresenter.logout();
        if(HostConfigUtils.isInReleaseEnv()){
            LogUtils.d(TAG,"change2TestEnv");
            HostConfigUtils.change2TestEnv();
        }else{
            HostConfigUtils.change2ReleaseEnv();
            LogUtils.d(TAG,"change2ReleaseEnv");
        }
    }

    public void go2PrivateProtocol() {
        // Passes the page title and address to the web view screen as the "title" and "url"
        // extras.
        Intent intents = new Intent(getActivity(), WebviewActivity.class);
        intents.putExtra("title", "隐私政策");
        intents.putExtra("url", "http://www.vendor.example/private.html");
        startActivity(intents);
    }

    public void go2UserProtocol() {
        // Same pattern as go2PrivateProtocol, with the service agreement's title and address.
        Intent intents = new Intent(getActivity(), WebviewActivity.class);
        intents.putExtra("title", "用户服务协议");
        intents.putExtra("url", "http://app.vendor.example/web/faqnew/r1/agreement.html");
        startActivity(intents);
    }

    @Override
    public Activity getHostActivity() {
        return null;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void showLogoutSuccess() {
        // Tears the session down in order: notifications, the video call SDK login, a LogOutAction
        // event for bus subscribers, and the push device token. The stored token, user id and
        // current family id are then reset to empty values.
        AppInfoUtils.delNotificatios(MyApplication.getInstance());
        R1VideoCallManager.getInstance().logoutSDK();
        RxBus.getDefault().post(new LogOutAction());
        PushActionManager.getInstance().cleanDeviceToken(MyApplication.getInstance());

        LoginRepository.getInstance().saveToken("");
        LoginRepository.getInstance().saveUserId(0L);
        CacheVariableUtils.getInstance().setCurrentFamilyId("");

        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // NEW_TASK combined with CLEAR_TASK empties the current task, so Back from the login
        // screen cannot return to the logged-in screens; finish() also ends the host activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void showLogoutFail() {

    }

    @Override
    public void showUpdate(ConfigInfo config) {
        // The passed ConfigInfo is not used here; AppUpdateUtils.initData receives only the
        // activity before the update prompt is shown.
        AppUpdateUtils.initData(getActivity());
        AppUpdateUtils.showVersionUpdate(false);
    }

    @Override
    public void showNew() {
        // Only tells the user the app is already current; both dialog callbacks do nothing.
        CommonDialog.showOneBtnDialog(getActivity(), getString(R.string.already_new), getString(R.string.known), new CommonDialog.Callback() {
            @Override
            public void ok() {

            }

            @Override
            public void cancel() {

            }
        });
    }
}
