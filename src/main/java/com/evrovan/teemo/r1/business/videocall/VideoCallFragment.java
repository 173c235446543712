/*
 * Runs the full-screen call screen for incoming calls, outgoing calls and the one-key-home video
 * view. onCreate builds a VideoCallPresenter and reads the call arguments. onCreateView binds the
 * widgets and attaches the MyAVRootView that R1VideoCallManager owns. onActivityCreated picks a
 * layout mode from the call direction and starts a one-second Timer. The presenter reports each
 * CallState through refreshView, which swaps the overlay layers, ringing, vibration and screen
 * orientation; the timer polls link quality, checks waiting timeouts and updates the elapsed-time
 * label on the UI thread. onDestroy stops timers, ringing, the wake lock and the presenter
 * subscription, and also destroys the manager unless a one-key-home session is still running.
 */
package com.evrovan.teemo.r1.business.videocall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sina.weibo.sdk.utils.LogUtil;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFrag;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.DeviceConfig;
import com.evrovan.teemo.r1.bean.datasource.TraceBean;
import com.evrovan.teemo.r1.bean.videocall.base.CallDirection;
import com.evrovan.teemo.r1.bean.videocall.base.CallState;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.Back2OneKeyHome;
import com.evrovan.teemo.r1.bus.message.MakeCallDelay;
import com.evrovan.teemo.r1.bus.message.RefreshHomeVideoRegion;
import com.evrovan.teemo.r1.constants.VideoCallConstant;
import com.evrovan.teemo.r1.custom.dialog.CommonDialog;
import com.evrovan.teemo.r1.custom.videocall.MyAVRootView;
import com.evrovan.teemo.r1.custom.videocall.VideoControlView;
import com.evrovan.teemo.r1.custom.videocall.VideoUserCard;
import com.evrovan.teemo.r1.datasource.repository.DeviceConfigRepository;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.evrovan.teemo.r1.manager.WakeManager;
import com.evrovan.teemo.r1.trace.TraceManager;
import com.evrovan.teemo.r1.utils.DensityUtils;
import com.evrovan.teemo.r1.utils.ImageUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.MusicUtils;
import com.evrovan.teemo.r1.utils.NetWorkUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.TimeUtils;
import com.evrovan.teemo.r1.utils.VibrateUtils;
import com.evrovan.teemo.r1.utils.VideoCallUtils;
import com.evrovan.teemo.r1.utils.VideoSuccessRateTestUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;
import com.tencent.callsdk.ILVBCallMemberListener;
import com.tencent.callsdk.ILVCallListener;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.tools.quality.ILiveQualityData;
import com.tencent.ilivesdk.view.AVVideoView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the presenter's View, the click handler for every button and the call SDK's call and
 * member listener. Call state lives partly in these fields and partly in the R1VideoCallManager
 * singleton, so most toggles read the manager rather than local flags.
 */
public class VideoCallFragment extends BaseFragment implements VideoCallContract.View, View.OnClickListener, ILVCallListener, ILVBCallMemberListener, AVVideoView.RecvFirstFrameListener, BaseFrag {

    /**
     * Call-flow logs add a "_Video_Call" suffix to this tag so they can be filtered apart from
     * general logs.
     */
    private final static String TAG = VideoCallFragment.class.getSimpleName();

    public final static int HeartAckTimeOut = 101010;
    /**
     * Compared with the SDK receive loss rate after integer division by 100, so 30 means a loss of
     * 30 percent or more.
     */
    private static final int RECEIVELOSTRATE_THRESHOLD = 30;
    /**
     * Same scale as the receive threshold: a raw send loss of 3000 becomes 30 and reaches it.
     */
    private static final int SENDLOSTRATE_THRESHOLD = 30;
    public final static long CALL_TIMEOUT = 60;
    public final static long CALL_HALF_TIMEOUT = 30;

    /**
     * renderLandscape and renderPortrait declare local variables with this same name, so those
     * methods never read this constant.
     */
    public static final int subVideoHeight = 100;
    public static final int subVideoWidth = 100;

    public static final String ACTION_OFFLINEINCOMINGCALL = "action_offlineincomingcall";//离线呼叫指令
    /**
     * Matches the platform broadcast action for telephony state changes.
     */
    public static final String ACTION_PHONE_STATE = "android.intent.action.PHONE_STATE";//响铃，通话等指令

    /**
     * Comes from the arguments and stays fixed for the fragment's life. It decides which pre-call
     * layout supplies the profile and tip widgets, which init path setupView runs and whether the
     * shared root view is reset.
     */
    private CallDirection callDirection;
    /**
     * Written only by refreshView. The timer checks, toggleVideoControlView, checkFaceTimeQuality
     * and handleOrientation read it, so before the first refreshView it is null and none of their
     * state branches match.
     */
    private CallState currentCallState;
    /**
     * Kept so setupView can hand the same arguments to the presenter after the views exist.
     */
    private Bundle initBundle;
    private String mLocalName;
    private String mLocalHeadImage;
    private String mLocalUserId;

    /**
     * Display name and head image of the remote party. They fill the calling tips and both profile
     * images in initCallingTips.
     */
    private String userNameOhterSide;
    private String userHeadImageOthterSide;

    /**
     * Button strip shown during a live call. It starts GONE and is shown from onCallEstablish or
     * when one-key-home switches to a video call.
     */
    private VideoControlView rl_callBtnControlView;
    /**
     * Overlay used in one-key-home mode. toggleVideoControlView toggles this overlay instead of
     * the call strip while the state is OneKeyHome.
     */
    private VideoControlView rl_onekeyhome_video_layer;

    /**
     * Shared instance owned by R1VideoCallManager. initView attaches it to this fragment's
     * container, and onDestroy detaches the AV listener but leaves the object to the manager.
     */
    private MyAVRootView avRootView;

    //call out
    private View rl_videocalling_out_layout;
    /**
     * Bound in initView from the call-in or the call-out include, depending on callDirection, so
     * the same field drives both layouts.
     */
    private SimpleDraweeView iv_targetProfile;
    private ImageView btn_cancel_precall;
    private TextView tv_call_tips;

    //call in
    private View rl_videocalling_in_layout;
    /**
     * Incoming-call buttons: accept as video, accept as audio only, and reject.
     */
    private ImageView btn_audio_accept_precall,btn_accept_precall,btn_reject_precall;

    /**
     * Animated dots in whichever pre-call layout was bound; initLoadingGif starts the animation.
     */
    private ImageView iv_loading_gif;

    //endcall
    private RelativeLayout rl_callend;
    /**
     * Profile image and text of the end-of-call layer shown for HangUping and HangUped.
     */
    private SimpleDraweeView iv_called_callend;
    private TextView tv_callend_tips;

    private ImageView btn_hangup_incall;

    private RelativeLayout rl_convert2Video;  //单向的，从一键回家到可视对讲

    private ImageView btn_shrink_video;  //视频状态变成一键回家视频界面的缩小按钮
    private ImageView btn_takePhoto;

    //控制按钮
    private ImageView btn_close_camera,btn_switch_camera,btn_close_mic;
    private TextView tv_close_camera,tv_close_mic;
    private LinearLayout ll_invitePeople;
    private ImageView btn_invite_people;
    private TextView tv_invite_people ;

    /**
     * Free-form camera and microphone status text pushed by the presenter through
     * updateCameraMicState.
     */
    private TextView tv_root_camera_mic_state;

    public int callout_step = 1;
    /**
     * Ensures the 30-second "still ringing" hint for an outgoing call is shown at most once per
     * screen.
     */
    public boolean hasHalfTips = false;
    /**
     * Ensures the poor-network toast is shown at most once per screen, even if loss stays high on
     * later ticks.
     */
    public boolean hasShowLowQualityTips = false;

    /**
     * Set to null in onDestroy. The ring methods check for null so that late state changes do
     * nothing after that.
     */
    private MusicUtils musicUtils;

    /**
     * Posts the delayed finish from exitDelay and the delayed invite cleanup. It is a separate
     * handler from mHandler, which onDestroy clears.
     */
    private Handler timerHandler = new Handler();

    private VideoCallContract.Presenter presenter;

    /**
     * Member ids from the arguments. The first entry is taken as the target user for device-config
     * lookup, redialing and the R1 check.
     */
    private List<String> callMembers;

    private static final int GALLERY_REQUEST_CODE = 0;

    /**
     * Set once in initData. It is the baseline for the 65-second incoming wait limit and the
     * 30-second outgoing hint.
     */
    private long mCallWaitStamp;

    /**
     * The direction last reported by the presenter through refreshView, kept apart from the fixed
     * callDirection taken from the arguments.
     */
    private CallDirection currentCallDirection;

    /**
     * Replaced by the current time in initData when the arguments carry none, so the 65-second
     * offline limit always has a start.
     */
    private long offlineCallStamp; //离线呼叫的开始时刻

    /**
     * Zero means no conversation has started yet, and the time label then shows 00:00.
     * onCallEstablish sets it, and converting from one-key-home to a call resets it.
     */
    private long chatStartedTimeStamp = 0;

    /**
     * Set the first time the tip threshold passes in checkIsOverMaxChatTime, so the tip step runs
     * only once.
     */
    private boolean isMaxChatTimeTipsShowed = false;
    /**
     * Set the first time the maximum-length threshold passes, so endVideoCall is posted only once.
     */
    private boolean isAutoShutDownByOverMaxtChatTimeLength = false;

    private int firstFrameRecvCount = 0;

    /**
     * Set only in convert2VideoCallMode. onDestroy reads it so that the interrupted-auto-connect
     * flag stays set for the redial it posted.
     */
    private boolean shouldMakeCallAfterExit = false; //一键回家结束后是否需要钩子，拨出电话

    /**
     * Created in initData. It is enabled in onResume and disabled in onDestroy.
     */
    private MyOrientationDetector myOrientationDetector;

    /**
     * The presenter must exist before onCreateView, because initView registers it on the shared
     * root view. The wake lock taken here is released in onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new VideoCallPresenter(this);
        initData();
        // Subscribes after initData, so the argument fields are already set when presenter events
        // start to arrive.
        getPresenter().subscribe();
        WakeManager.getInstance().acquire();
        LogUtils.d(TAG, "test push VideoCallFragment onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_videocall,container,false);
        initView(view);
        LogUtils.d(TAG, "test Lock Screen onCreateView() ");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        LogUtils.d(TAG+"_Video_Call", "onActivityCreated - setupView()");
        // Runs here rather than in onCreateView because it changes the activity window's system UI
        // flags and needs both the activity and the views bound by initView.
        setupView();
        LogUtils.d(TAG, "test Lock Screen onActivityCreated() ");
    }

    /**
     * Requires an arguments bundle, because initBundle is dereferenced without a null check. It
     * also requires a current user in R1UserManager, whose name and big icon become the local
     * profile.
     */
    public void initData() {
        initBundle = getArguments();

        mLocalUserId = initBundle.getString("LocalUserId");

        userNameOhterSide = initBundle.getString("userName");
        userHeadImageOthterSide = initBundle.getString("userHeadImage");
        // A missing "type" key yields -1, and what that maps to is up to
        // CallDirection.convert2Type.
        callDirection = CallDirection.convert2Type(initBundle.getInt("type", -1));
        offlineCallStamp = initBundle.getLong("offlineCallStamp");
        // Bundle.getLong returns 0 for a missing key, so zero is read as "no offline start
        // supplied".
        if(offlineCallStamp == 0){
            offlineCallStamp = System.currentTimeMillis();
        }
        mCallWaitStamp = System.currentTimeMillis();
        callMembers = initBundle.getStringArrayList("callMembers");

        musicUtils = new MusicUtils(MyApplication.getInstance());

        mLocalName = R1UserManager.getInstance().currentUser.userName;
        mLocalHeadImage = R1UserManager.getInstance().currentUser.userBigIcon;

        // Must come after callDirection is assigned, because the reset it may trigger depends on
        // the direction.
        getNewAVRootView();

        // getActivity is available in onCreate because the fragment is already attached to its
        // activity.
        myOrientationDetector = new MyOrientationDetector(getActivity());
    }

    /**
     * Binds every widget and wires the shared root view to the presenter for first-frame and AV
     * callbacks. The remaining listeners are set later in setupView.
     */
    public void initView(View view) {

        ViewGroup ll_av_root_view = (ViewGroup) view.findViewById(R.id.layout_av_root_view);
        avRootView = R1VideoCallManager.getInstance().getAvRootView();
        // Moves the manager-owned root view into this layout's container, so video renders inside
        // this fragment.
        avRootView.setRootView(ll_av_root_view);
        avRootView.setRecvFirstFrameListener(getPresenter());
        avRootView.setMyAvListener(getPresenter());

        //VideoCalling out
        rl_videocalling_out_layout = (RelativeLayout) view.findViewById(R.id.include_videocall_out);
        btn_cancel_precall = (ImageView) view.findViewById(R.id.btn_cancel_precall);

        //VideoCalling in
        rl_videocalling_in_layout = (RelativeLayout) view.findViewById(R.id.include_videocall_in);
        btn_accept_precall = (ImageView) view.findViewById(R.id.btn_acept_precall);
        btn_audio_accept_precall = (ImageView) view.findViewById(R.id.btn_audio_accept_precall);
        btn_reject_precall = (ImageView) view.findViewById(R.id.btn_reject_precall);
        btn_hangup_incall = (ImageView) view.findViewById(R.id.btn_hangup_InCall);

        //控制按钮区域
        rl_callBtnControlView = (VideoControlView) view.findViewById(R.id.controlViews);
        // The control strip reports show and hide changes here, which keeps the invite button in
        // step with it.
        rl_callBtnControlView.setViewControlsLisener(new ViewControlsLisenter());
        rl_callBtnControlView.setVisibility(View.GONE);

        btn_close_camera =  (ImageView) view.findViewById(R.id.iv_close_video);
        tv_close_camera = (TextView) view.findViewById(R.id.iv_close_video_value);

        btn_switch_camera = (ImageView) view.findViewById(R.id.iv_switch_video);
        btn_close_mic =  (ImageView) view.findViewById(R.id.iv_switch_mic);
        tv_close_mic = (TextView) view.findViewById(R.id.iv_switch_mic_value);

        ll_invitePeople = (LinearLayout) view.findViewById(R.id.ll_invite_people);
        btn_invite_people = (ImageView) view.findViewById(R.id.iv_invite_people);
        tv_invite_people = (TextView) view.findViewById(R.id.tv_invitepeople_name);

        // Only CallIn uses the incoming layout. Every other direction, one-key-home included,
        // binds the profile, tip and loading widgets from the outgoing layout.
        if (callDirection == CallDirection.CallIn) {
            iv_targetProfile = (SimpleDraweeView) rl_videocalling_in_layout.findViewById(R.id.iv_caller);
            tv_call_tips = (TextView) rl_videocalling_in_layout.findViewById(R.id.tv_callin_tips);
            iv_loading_gif = (ImageView) rl_videocalling_in_layout.findViewById(R.id.iv_callingState_gif);
        } else {
            iv_targetProfile = (SimpleDraweeView) rl_videocalling_out_layout.findViewById(R.id.iv_called);
            tv_call_tips = (TextView) rl_videocalling_out_layout.findViewById(R.id.tv_callout_tips);
            iv_loading_gif = (ImageView) rl_videocalling_out_layout.findViewById(R.id.iv_callingState_gif);
        }

        rl_onekeyhome_video_layer = (VideoControlView) view.findViewById(R.id.rl_onekeyhome_video_layer);

        btn_shrink_video = (ImageView) view.findViewById(R.id.btn_shrink_video);
        btn_takePhoto = (ImageView) view.findViewById(R.id.iv_takephoto);
        rl_convert2Video = (RelativeLayout) view.findViewById(R.id.rl_convert2videocall);
        iv_called_callend = (SimpleDraweeView) view.findViewById(R.id.iv_called_callend);
        tv_callend_tips = (TextView) view.findViewById(R.id.tv_callend_tips);
        rl_callend = (RelativeLayout) view.findViewById(R.id.include_videocall_callend);
        tv_root_camera_mic_state = (TextView) view.findViewById(R.id.tv_root_camera_mic_state);
    }

    /**
     * The presenter gets the arguments first, then the direction-specific init runs, then
     * listeners are attached, and only then do the tips, buttons and animation initialize. The
     * timer starts last, so its first tick finds every view bound.
     */
    public void setupView() {
        getPresenter().initBunde(initBundle);
        hideStatusNavigationBar();
        // Three mutually exclusive modes: enlarged one-key-home view, one-key-home switched to a
        // call, or an ordinary video call.
        if (callDirection == CallDirection.OneKeyHomeEnlarge) {
            initOneKeyHomeSettings();
        } else if (callDirection == CallDirection.OneKeyHomeConvert2Video) {
            initOneKeyHomeConvert2Video();
        } else {
            initVideoCallSettings();
        }
        //主动接听来电
        btn_accept_precall.setOnClickListener(this);
        btn_audio_accept_precall.setOnClickListener(this);
        btn_reject_precall.setOnClickListener(this);

        btn_hangup_incall.setOnClickListener(this);

        btn_close_camera.setOnClickListener(this);
        btn_switch_camera.setOnClickListener(this);
        btn_close_mic.setOnClickListener(this);
        btn_invite_people.setOnClickListener(this);
        btn_cancel_precall.setOnClickListener(this);

        btn_shrink_video.setOnClickListener(this);
        btn_takePhoto.setOnClickListener(this);

        rl_convert2Video.setOnClickListener(this);

        initCallingTips();
        initControlBtnState();
        initLoadingGif();
        initTimerTask();
    }

    /**
     * Does nothing when no ring is playing or when musicUtils was cleared in onDestroy, so
     * refreshView can call it on every state change.
     */
    public void stopRemindRing() {
        if (musicUtils != null && musicUtils.isPlaying()) {
            musicUtils.stop();
            LogUtils.d(TAG+"_Video_Call", " stopRemindRing");
        }
    }

    /**
     * Skips playback while a ring is already playing, so repeated waiting-state refreshes do not
     * restart the sound. It passes true and the music stream to MusicUtils.
     */
    public void playRemindRing() {
        Uri ringUri = Uri.parse("android.resource://" + MyApplication.getInstance().getPackageName() + "/raw/video_call_ring");
        if (musicUtils != null && !musicUtils.isPlaying()) {
            musicUtils.startPlay(ringUri, true, AudioManager.STREAM_MUSIC);
            LogUtils.d(TAG+"_Video_Call", " playRemindRing:" + ringUri.toString());
        }
    }

    /**
     * Returns the singleton on each call; no reference is cached in the fragment.
     */
    public R1VideoCallManager getVideoCallManager() {
        return R1VideoCallManager.getInstance();
    }

    /**
     * The system can bring the bars back while the screen is paused, so they are hidden again on
     * every resume. Auto-orientation of the root view is switched off here, and refreshView turns
     * it back on only for live and converted states.
     */
    @Override
    public void onResume() {
        getVideoCallManager().onResume();
        hideStatusNavigationBar();
        avRootView.setAutoOrientation(false);
        enableOrientationDetector();
        super.onResume();
    }

    @Override
    public void onPause() {
        getVideoCallManager().onPause();
        super.onPause();
    }

    /**
     * While isVideoHomeing is set, the manager is kept alive so the one-key-home video can
     * continue after this screen closes. Otherwise it is destroyed here. The rest of the teardown
     * always runs.
     */
    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "test push VideoCallFragment onDestroy");
        if (getVideoCallManager().isVideoHomeing) {
            LogUtils.d(TAG+"_Video_Call", "onDestroy - isVideoHomeing do not destroy VideoCallManager");
        } else {
            LogUtils.d(TAG+"_Video_Call", "onDestroy - is not inVideoHomeing  destroy VideoCallManager");
            getVideoCallManager().onDestroy();
        }
        avRootView.setMyAvListener(null);
        getVideoCallManager().cleanCallStatus();
        VideoCallUtils.setCallBusyState(VideoCallUtils.CallBusyState.Idle);
        stopRemindRing();
        if (musicUtils != null) {
            musicUtils.destroy();
            musicUtils = null;
        }
        VibrateUtils.stop();
        destroyTimer();
        // Drops pending delayed re-renders and posted invite toasts so they do not touch views
        // after destroy.
        mHandler.removeCallbacksAndMessages(null);
        getPresenter().unsubscribe();
        WakeManager.getInstance().release();
        // A redial posted by convert2VideoCallMode depends on this flag, so it is cleared only
        // when no redial was posted.
        if(!shouldMakeCallAfterExit && VideoCallUtils.isInterruptedAutoConnect()){
            //注意：如果发起了呼叫，不能设置为false
            VideoCallUtils.setInterruptedAutoConnect(false);
        }
        avRootView.hideAllUserCard();
        getPresenter().cancelDelayCallOut();
        R1VideoCallManager.getInstance().resetTcpOfflineTimer();//去掉离线前的定时器

        // Pairs with the enable in onResume so the sensor listener stops with the screen.
        disableOrientationDetector();

        super.onDestroy();
    }

    /**
     * Call type 2 from the manager gives the video label. Any other value gives the voice label.
     */
    public String getCallType() {
        String callType;
        if (R1VideoCallManager.getInstance().getCurrentCallType() == 2) {
            callType = "视频";
        } else {
            callType = "语音";
        }

        return callType;
    }

    /**
     * Converts the delay from seconds to milliseconds, so EXIT_DELAY_TIME gives 2000 ms.
     * EXIT_NO_DELAY still finishes asynchronously on the next handler turn. The host activity is
     * looked up when the runnable runs.
     */
    public void exitDelay(int delayTime) {
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getHostActivity().finish();
            }
        }, delayTime * 1000);
    }

    /**
     * Delays in seconds for exitDelay: the presenter gets 2 s after a wait timeout and 0 s on back
     * or shrink.
     */
    private static final int EXIT_DELAY_TIME = 2;
    private static final int EXIT_NO_DELAY = 0;

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public VideoCallContract.Presenter getPresenter() {
        return presenter;
    }

    /**
     * One Timer and its task are replaced together by initTimerTask and cancelled together by
     * destroyTimer. Both are null when no timer is running.
     */
    Timer paramTimer = null;
    TimerTask task = null;

    /**
     * Cancels and drops both references, so calling it again, or before any timer exists, does
     * nothing.
     */
    public void destroyTimer() {
        if (paramTimer != null) {
            paramTimer.cancel();
            paramTimer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Dispatches on view id. Most buttons first send a trace ping, and actions in the control
     * strip restart its auto-hide delay.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_switch_video: {
                TraceManager.getInstance().sendPing("videochat", "click", "videochatswitchcamera");
                switchCameraDirection();
                delay_hide_controlView();
                break;
            }
            case R.id.btn_hangup_InCall: {
                TraceManager.getInstance().sendPing("videochat", "click", "videochathangup");
                TraceBean traceBean = TraceBean.createHungUpBean("local");
                TraceManager.getInstance().sendPing(traceBean);
                // Ends the call before clearing the one-key-home flag. doHangupCall reads
                // callDirection, not that flag, to decide on the refresh event.
                doHangupCall();
                getVideoCallManager().cleanOneKeyHomeFlag();
                delay_hide_controlView();
                break;
            }
            case R.id.iv_close_video: {
                switchCameraState();
                delay_hide_controlView();
                break;
            }
            case R.id.iv_switch_mic: {
                switchMicState();
                delay_hide_controlView();
                break;
            }
            case R.id.iv_invite_people: {
                TraceManager.getInstance().sendPing("videochat", "click", "videochatinvite");
                invitePeople();
                break;
            }
            case R.id.btn_shrink_video: {
                TraceManager.getInstance().sendPing("videochat", "click", "videochatexitfull");
                // Turns off auto-orientation before the view returns to the one-key-home screen.
                avRootView.setAutoOrientation(false);
                shinkVideo();
                break;
            }
            case R.id.rl_convert2videocall: {  //单向的，从一键回家到可视对讲
                TraceManager.getInstance().sendPing("videochat", "click", "videochatstart");
                convert2VideoCallMode();
                //重新开始计算通话时长
                chatStartedTimeStamp = System.currentTimeMillis();
                break;
            }
            case R.id.iv_takephoto: {
                TraceManager.getInstance().sendPing("videochat", "click", "videochatscreencapture");
                takePhoto();
                break;
            }
            //****************呼入界面******************
            case R.id.btn_audio_accept_precall: {
                //接听：进行语音通话
                doAudioAcceptCallIn();
                break;
            }
            case R.id.btn_reject_precall: {
                //拒绝来电
                TraceBean traceBean = TraceBean.createHungUpBean("reject");
                TraceManager.getInstance().sendPing(traceBean);
                rejectVideoCall();
                break;
            }
            case R.id.btn_acept_precall: {
                doAcceptCallIn();
                break;
            }
            //****************呼出界面*********************
            case R.id.btn_cancel_precall: {
                //cancel call out
                getPresenter().sendVideoCallCancelRequest();
                TraceBean traceBean = TraceBean.createHungUpBean("cancel");
                TraceManager.getInstance().sendPing(traceBean);
                endVideoCall();
                TraceManager.getInstance().sendPing("videochat", "click", "videochatcancel");
                break;
            }
        }
    }

    /**
     * Restarts the strip's auto-hide delay after a control is used.
     */
    public void delay_hide_controlView() {
        rl_callBtnControlView.delayHide();
    }

    /**
     * Shrinks back to one-key-home. It posts Back2OneKeyHome with the first target user id, or
     * leaves userId unset when the manager has no targets, then finishes right away. User cards
     * are turned off first.
     */
    public void shinkVideo() {
        ViewUtils.showToast(getActivity(), "返回一键回家");
        //back to onekeyhome
        Back2OneKeyHome back2OneKeyHome = new Back2OneKeyHome();

        List<Long> targetUserIds = getVideoCallManager().getmTargetUserIds();
        if (targetUserIds != null && targetUserIds.size() > 0) {
            // Appending "" turns the Long id into its decimal string.
            back2OneKeyHome.userId = targetUserIds.get(0) + "";
        }
        avRootView.setUserCardEnable(false);
        RxBus.getDefault().post(back2OneKeyHome);
        exitDelay(EXIT_NO_DELAY);
    }

    /**
     * Branches on the target device's admin_auto_answer setting. When it is not 1, or no config is
     * stored, the one-key-home session ends and a MakeCallDelay event with a delay of 4*1000 is
     * posted so a fresh call is dialed after this screen exits. When it is 1, camera and mic are
     * turned on and the running session becomes a call in place.
     */
    public void convert2VideoCallMode() {
        //根据是否勾选了‘开启智能接听’：有可视对讲对象，依然使用可视对讲的方法来处理
        String userID = getUserIdFromCallMembers();
        DeviceConfig deviceConfig = DeviceConfigRepository.getInstance().getLocalDeviceConfig(userID);
        if (deviceConfig == null || deviceConfig.admin_auto_answer != 1) {
            getVideoCallManager().cleanOneKeyHomeFlag();
            getVideoCallManager().setCallListener(null);
            getVideoCallManager().endCall();
            VideoCallUtils.setInterruptedAutoConnect(true);
            // onDestroy reads this flag to keep the interrupted-auto-connect state set for the
            // posted redial.
            shouldMakeCallAfterExit = true;

            MakeCallDelay makeCall = new MakeCallDelay();
            makeCall.targetDeviceUserId = getUserIdFromCallMembers();
            makeCall.delayTime = 4*1000;
            RxBus.getDefault().post(makeCall);
            exitDelay(EXIT_NO_DELAY);
            LogUtils.d(TAG+"_Video_Call", "convert2VideoCallMode - 结束一键回家，重新呼叫:" + userID);
        } else {
            ViewUtils.showToast(getActivity(), "切换到视频聊天");
            LogUtils.d(TAG+"_Video_Call", "convert2VideoCallMode:直接切换");
            getVideoCallManager().enableCamera(true);
            getVideoCallManager().enableMic(true);
            initControlBtnState();
            rl_callBtnControlView.showControlBtns(true);
            getPresenter().convert2VideoCall();
        }
    }

    /**
     * Returns the first member id, or an empty string when the list is missing or empty. The
     * config lookup and the redial target both use it.
     */
    public String getUserIdFromCallMembers() {
        String userId = "";
        if (callMembers != null && callMembers.size() > 0) {
            userId = callMembers.get(0);
        }
        return userId;
    }

    //获取当前视图并保存到相册
    public void takePhoto() {
        ViewUtils.showToast(getActivity(), "拍照成功，请在手机相册中查看");

        // The success toast above is shown before the presenter call and does not depend on its
        // result.
        getPresenter().takePhoto();
    }

    /**
     * Starts the system image picker on external storage with request code GALLERY_REQUEST_CODE,
     * which is 0.
     */
    public void enterAlbum() {
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intentFromGallery, GALLERY_REQUEST_CODE);
    }

    /**
     * Sends a hang-up trace that carries a reason and the session id of the invite that failed.
     */
    public void sendHungupBean(String reason, String sessionId) {
        TraceBean traceBean = TraceBean.createHungUpBean(reason, sessionId);
        TraceManager.getInstance().sendPing(traceBean);
    }

    /**
     * An invite already in progress or an outgoing call in progress blocks the action. Otherwise
     * the invite picker opens only while the manager lists fewer than 4 members: with 3 members it
     * opens, with 4 the limit toast appears. The result callback is registered in both of those
     * sub-branches.
     */
    public void invitePeople() {
        if (R1VideoCallManager.getInstance().isInviteCalling) {
            ViewUtils.showToast(getActivity(), "正在邀请中...");
        } else if (R1VideoCallManager.getInstance().isMakeCalling) {
            ViewUtils.showToast(getActivity(), "正在呼叫中...");
        } else {
            if (R1VideoCallManager.getInstance().getmCallMembers().size() < 4) {
                // Resets the manager's offline timer before the picker opens.
                R1VideoCallManager.getInstance().resetTcpOfflineTimer();
                InviteFragment.addFragmentToRoot(getActivity().getSupportFragmentManager(), R.id.dialog_container);
            } else {
                ViewUtils.showToast(getActivity(), "最多可以4一个人一起通话");
            }

            // Replaces any callback set before. Results are marshalled onto mHandler, so the
            // toasts run on the main thread whatever thread reports them.
            getVideoCallManager().setMakeCallBack(new R1VideoCallManager.MakeCallCallBack() {
                @Override
                public void doStartMakeCall(int callId, List<String> ids) {
                    LogUtils.i(TAG, "" + ids);
                    avRootView.checkUserJoin();
                }

                @Override
                public void doMakeCallReturn(String userId, String userName, int action, final String mSessionId) {
                    LogUtils.d(TAG+"_Video_Call", "action:" + action);

                    avRootView.checkUserJoin();

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String msg ;
                            switch (action) {
                                case -8:  //设备用户不在线
                                    // Read when the runnable runs, and captured as final so the
                                    // delayed cleanup targets that same user.
                                    final String targetUserId =getVideoCallManager().getTargetUserId();
                                    // The offline path applies only to device users. For other
                                    // users, -8 produces no toast and no cleanup.
                                    if(R1UserManager.getInstance().isDeviceUser(targetUserId)){
                                        sendHungupBean("offline",mSessionId);
                                        msg = "对方不在线";
                                        ViewUtils.showToast(getActivity(), msg);

                                        // After 3*1000 = 3000 ms, cancels the pending invite for
                                        // that user and removes their tile from the shared root
                                        // view.
                                        timerHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                getVideoCallManager().inviteCancelVideoCallWithUserIds(targetUserId);
                                                getVideoCallManager().getAvRootView().superClearUserView(targetUserId);
                                            }
                                        }, 3*1000);
                                    }

                                    break;
                                case -4:  //取消邀请
                                    msg = "取消邀请";
                                    ViewUtils.showToast(getActivity(), msg);
                                    break;
                                case -3: //被邀请方拒绝
                                    if (!StringUtils.isBlank(userName)) {
                                        msg = userName + "拒绝邀请";
                                    } else {
                                        msg = "对方拒绝邀请";
                                    }
                                    ViewUtils.showToast(getActivity(), msg);
                                    break;
                                case -2: //Tcp超时
                                    // Both timeout codes record the same "tcp_timeout" trace
                                    // reason; only the toast text differs.
                                    sendHungupBean("tcp_timeout", mSessionId);
                                    msg = "无人接听";
                                    ViewUtils.showToast(getActivity(), msg);
                                    break;
                                case -1: //服务器超时
                                    sendHungupBean("tcp_timeout", mSessionId);
                                    msg = "服务器超时";
                                    ViewUtils.showToast(getActivity(), msg);
                                    break;
                            }

                        }
                    });

                }
            });
        }
    }

    /**
     * Turns the camera on through the manager and sets the open-camera icon. It sets no toast,
     * unlike switchCameraState.
     */
    public void enableCameraState() {
        getVideoCallManager().enableCamera();
        btn_close_camera.setImageResource(R.drawable.xml_btn_camera_open);
        tv_close_camera.setText("关闭摄像头");
    }

    /**
     * Turns the camera off through the manager and sets the closed-camera icon.
     */
    public void disableCameraState() {
        getVideoCallManager().disableCamera();
        btn_close_camera.setImageResource(R.drawable.xml_btn_camera_close);
        tv_close_camera.setText("关闭摄像头");
    }

    /**
     * Flips the camera according to the manager's current state, not the icon. Afterwards the
     * tiles are refreshed so the local card shows the new camera state.
     */
    public void switchCameraState() {
        TraceManager.getInstance().sendPing("videochat", "click", "videochatcameraoff");
        if (getVideoCallManager().isEnableCamera()) {
            getVideoCallManager().disableCamera();
            btn_close_camera.setImageResource(R.drawable.xml_btn_camera_close);
            tv_close_camera.setText("关闭摄像头");
            ViewUtils.showToast(getActivity(), "摄像头已关闭");
        } else {
            getVideoCallManager().enableCamera();
            btn_close_camera.setImageResource(R.drawable.xml_btn_camera_open);
            tv_close_camera.setText("关闭摄像头");
            ViewUtils.showToast(getActivity(), "摄像头已开启");
        }
        getVideoCallManager().getAvRootView().checkUserJoin();
    }

    /**
     * Switching between front and back camera is refused with a hint while the camera is off.
     */
    public void switchCameraDirection() {
        if (getVideoCallManager().isEnableCamera()) {
            getVideoCallManager().switchCamera();
        } else {
            ViewUtils.showToast(getActivity(), "请先开启摄像头~");
        }
    }

    /**
     * Flips the mic according to the manager's state, then refreshes the tiles so the local card
     * shows the new mic state.
     */
    @Override
    public void switchMicState() {
        TraceManager.getInstance().sendPing("videochat", "click", "videochatmicoff");
        if (getVideoCallManager().isEnableMic()) {
            disableMicState();
            ViewUtils.showToast(getActivity(), "话筒已关闭");
        } else {
            enableMicState();
            ViewUtils.showToast(getActivity(), "话筒已打开");
        }
        getVideoCallManager().getAvRootView().checkUserJoin();
    }

    /**
     * Enables the mic and sets the open-mic icon. setupView calls this for every mode except
     * enlarged one-key-home.
     */
    @Override
    public void enableMicState() {
        getVideoCallManager().enableMic(true);
        tv_close_mic.setText("静音");
        btn_close_mic.setImageResource(R.drawable.xml_btn_mic_open);
        LogUtils.d(TAG, "setEnableMic enableMicState:xml_btn_mic_open");
    }

    /**
     * Mutes through the manager and sets the closed-mic icon.
     */
    @Override
    public void disableMicState() {
        tv_close_mic.setText("静音");
        getVideoCallManager().enableMic(false);
        btn_close_mic.setImageResource(R.drawable.xml_btn_mic_close);
        LogUtils.d(TAG, "setEnableMic disableMicState:xml_btn_mic_close");
    }

    /**
     * The null check ignores updates that arrive before initView has bound the label.
     */
    @Override
    public void updateCameraMicState(String state) {
        if(tv_root_camera_mic_state!= null){
            tv_root_camera_mic_state.setText(state);
        }
    }

    /**
     * Syncs only the icon with the manager's mic state and leaves the microphone unchanged.
     */
    @Override
    public void refreshMicState() {
        if (getVideoCallManager().isEnableMic()) {
            tv_close_mic.setText("静音");
            btn_close_mic.setImageResource(R.drawable.xml_btn_mic_open);
        } else {
            tv_close_mic.setText("静音");
            btn_close_mic.setImageResource(R.drawable.xml_btn_mic_close);
        }
        LogUtils.d(TAG, "setEnableMic refreshMicState:" + getVideoCallManager().isEnableMic());
    }

    public void doSwitchCamera() {
        getPresenter().doSwitchCamera();
    }

    public void rejectVideoCall() {
        getPresenter().doRejectCall();
    }

    /**
     * When the screen was opened from one-key-home, a RefreshHomeVideoRegion event is also posted
     * on RxBus after the presenter ends the call.
     */
    public void doHangupCall() {
        LogUtils.d(TAG+"_Video_Call", "doHangupCall");
        getPresenter().doEndCall();
        if (callDirection == CallDirection.OneKeyHomeEnlarge || callDirection == CallDirection.OneKeyHomeConvert2Video) {
            RxBus.getDefault().post(RefreshHomeVideoRegion.create());
        }
    }

    /**
     * Ends the call through the presenter without the home-refresh event. Cancel, the
     * maximum-length auto end and the one-key-home paths use it.
     */
    public void endVideoCall() {
        LogUtils.d(TAG+"_Video_Call", "endVideoCall");
        getPresenter().doEndCall();
    }

    /**
     * Records the accept time for the success-rate statistics, then chooses the accept path. The
     * online path runs only when the busy state is OnLineVideoCall; every other state is treated
     * as an offline accept and shows a connecting tip first.
     */
    public void doAcceptCallIn() {
        VideoSuccessRateTestUtils.setVideocall_in_accept_callin(System.currentTimeMillis());

        if (VideoCallUtils.getCallBusyState() == VideoCallUtils.CallBusyState.OnLineVideoCall) {
            LogUtils.d(TAG, "doAcceptCallIn - onLine");
            getPresenter().doAcceptCall();
        } else {
            LogUtils.d(TAG, "doAcceptOfflineCall - offLine");
            tv_call_tips.setText("接通中...");
            getPresenter().doAcceptOfflineCall();
        }
    }

    /**
     * Accepts the incoming call as audio only; the presenter handles the rest.
     */
    public void doAudioAcceptCallIn() {
        getPresenter().doAudioAcceptCall();
    }

    /**
     * Central state handler. Ring and vibration are updated before the switch, so every state
     * change starts or stops them even in states that change no layers. Waiting states use
     * portrait; one-key-home and live states use landscape.
     */
    @Override
    public void refreshView(CallState callState, CallDirection callDirection) {
        currentCallState = callState;
        currentCallDirection = callDirection;
        checkSound(callState);
        checkVibrate(callState);

        switch (callState) {
            case CallInWaiting:                            //视频来电或者语音来电
                // Incoming calls show the incoming layer, force portrait and may ask for
                // confirmation on a non-type-1 network.
                setupCallInPreView();
                change2PORTRAIT();
                //--------4G环境接听提醒----------
                checkNetWork();
                break;
            case CallOutWaiting:
                setupCallOutPreView();
                break;
            case CallOutWaiting_CameraOk:
                setupCallOutPreView();
                break;
            case CallOutWaiting_OtherReceiveCall:
                setupCallOutPreView();
                // tv_call_tips is bound in initView, so the null check only matters if the state
                // arrives before the view exists.
                if(tv_call_tips!= null){
                    tv_call_tips.setText(getString(R.string.wating_other_accept));
                }
                change2PORTRAIT();
                break;
            case OneKeyHome:
                // One-key-home keeps landscape and turns auto-orientation off. The converted and
                // live states turn it on.
                oneKeyHomeState();
                change2LANDSCAPE();
                avRootView.setAutoOrientation(false);
                break;
            case OneKeyHomeConvert2VideoCall:
                onekeyhomeConvert2VideoCall();
                change2LANDSCAPE();
                avRootView.setAutoOrientation(true);
                break;
            case LiveVideoing:
                setupLivingView();
                change2LANDSCAPE();
                avRootView.setAutoOrientation(true);
                break;
            case LiveAudioing:
                avRootView.setAutoOrientation(true);
                setupLivingView();
                change2LANDSCAPE();
                break;
            // Both hang-up states show the end-of-call layer over the current view.
            case HangUping:
            case HangUped:
                showCallendState();
                break;
            // These terminal states leave the layers as they are and change only ringing and
            // vibration. Only states not listed here fall to the default, which hides every
            // pre-call layer.
            case LineBusy:
                break;
            case TimeOut:
                break;
            case RejectByOtherSide:
                break;
            case CancelBySelf:
                break;
            case CancelByOtherSide:
                break;
            case RejectCallIn:
                break;
            default:
                hideAllVideoPreView();
                break;
        }
    }

    /**
     * On any network type other than 1, a two-button dialog appears. Continue does nothing and
     * lets the incoming call keep ringing, while cancel logs a reject trace and rejects the call.
     */
    public void checkNetWork(){
        if(NetWorkUtils.getAPNType(MyApplication.getInstance()) != 1) {
            String tips_title = MyApplication.getInstance().getString(R.string.tv_tips);
            String tips = MyApplication.getInstance().getString(R.string.videocall_4G_tips);
            String tips_continue = MyApplication.getInstance().getString(R.string.tv_continue);
            String tips_cancel = MyApplication.getInstance().getString(R.string.tv_cancel);
            CommonDialog.showTwoBtnWithTitleDialog(getActivity(), tips_title,tips,
                    tips_continue, tips_cancel, new CommonDialog.Callback() {
                        @Override
                        public void ok() {
                        }

                        @Override
                        public void cancel() {
                            TraceBean traceBean = TraceBean.createHungUpBean("reject");
                            TraceManager.getInstance().sendPing(traceBean);
                            rejectVideoCall();
                        }
                    });
        }
    }

    /**
     * Shows the end layer without hiding the others, so it is drawn above whatever layer was
     * visible.
     */
    public void showCallendState() {
        rl_callend.setVisibility(View.VISIBLE);
        tv_callend_tips.setText("通话结束");
    }

    /**
     * Hides the outgoing, incoming and one-key-home layers and leaves the end layer as it was.
     */
    public void hideAllVideoPreView() {
        rl_videocalling_out_layout.setVisibility(View.GONE);
        rl_videocalling_in_layout.setVisibility(View.GONE);
        rl_onekeyhome_video_layer.setVisibility(View.GONE);
    }

    public void setupCallInPreView() {
        rl_videocalling_in_layout.setVisibility(View.VISIBLE);
        rl_videocalling_out_layout.setVisibility(View.GONE);
        rl_onekeyhome_video_layer.setVisibility(View.GONE);

        rl_callend.setVisibility(View.GONE);
    }

    /**
     * Hides every overlay so only the video tiles and the control strip stay visible.
     */
    public void setupLivingView() {
        rl_videocalling_out_layout.setVisibility(View.GONE);
        rl_videocalling_in_layout.setVisibility(View.GONE);
        rl_onekeyhome_video_layer.setVisibility(View.GONE);

        rl_callend.setVisibility(View.GONE);
    }

    /**
     * Hides every overlay, enables user cards and rechecks joined users. The two flag writes leave
     * isVideoHomeing false, so a later onDestroy destroys the manager.
     */
    public void onekeyhomeConvert2VideoCall() {
        rl_videocalling_out_layout.setVisibility(View.GONE);
        rl_videocalling_in_layout.setVisibility(View.GONE);
        rl_onekeyhome_video_layer.setVisibility(View.GONE);

        getVideoCallManager().isVideoHomeing = true;
        getVideoCallManager().isVideoHomeing = false;

        avRootView.setUserCardEnable(true);
        avRootView.checkUserJoin();

        rl_callend.setVisibility(View.GONE);
    }

    /**
     * Shows only the outgoing layer, with the end layer hidden.
     */
    public void setupCallOutPreView() {
        rl_videocalling_in_layout.setVisibility(View.GONE);
        rl_videocalling_out_layout.setVisibility(View.VISIBLE);
        rl_onekeyhome_video_layer.setVisibility(View.GONE);

        rl_callend.setVisibility(View.GONE);
    }

    /**
     * Hides the pre-call and end layers but leaves the one-key-home overlay visible as set up by
     * initOneKeyHomeSettings.
     */
    public void oneKeyHomeState() {
        rl_videocalling_in_layout.setVisibility(View.GONE);
        rl_videocalling_out_layout.setVisibility(View.GONE);

        rl_callend.setVisibility(View.GONE);
    }

    /**
     * CallIn gets the invitation text; every other direction gets the "calling" text. Both profile
     * images load the remote head image at size 200.
     */
    public void initCallingTips() {
        String callTips;
        if (callDirection == CallDirection.CallIn) {
            callTips = userNameOhterSide + "邀请您进行视频通话...";
        } else {
            callTips = "正在呼叫" + userNameOhterSide + "...";
        }

        ImageUtils.setHeaderImage(iv_targetProfile, userHeadImageOthterSide, userNameOhterSide, 200);
        ImageUtils.setHeaderImage(iv_called_callend, userHeadImageOthterSide, userNameOhterSide, 200);
        tv_call_tips.setText(callTips);
    }

    /**
     * Reads mic and camera state from the manager, so the icons show the real state when the
     * screen opens or a one-key-home session becomes a call.
     */
    public void initControlBtnState() {
        if (getVideoCallManager().isEnableMic()) {
            btn_close_mic.setImageResource(R.drawable.xml_btn_mic_open);
            tv_close_mic.setText("静音");
            LogUtils.d(TAG, "setEnableMic initControlBtnState:xml_btn_mic_open");
        } else {
            btn_close_mic.setImageResource(R.drawable.xml_btn_mic_close);
            tv_close_mic.setText("静音");
            LogUtils.d(TAG, "setEnableMic initControlBtnState:xml_btn_mic_close");
        }
        if (getVideoCallManager().isEnableCamera()) {
            btn_close_camera.setImageResource(R.drawable.xml_btn_camera_open);
            tv_close_camera.setText("关闭摄像头");
        } else {
            btn_close_camera.setImageResource(R.drawable.xml_btn_camera_close);
            tv_close_camera.setText("打开摄像头");
        }
    }

    /**
     * The cast needs loading_dot to be an animation-list drawable; any other drawable type throws
     * ClassCastException here.
     */
    public void initLoadingGif() {
        iv_loading_gif.setImageResource(R.drawable.loading_dot);
        AnimationDrawable animationDrawable = (AnimationDrawable) iv_loading_gif.getDrawable();
        animationDrawable.start();
    }

    /**
     * The ring plays in both outgoing waiting states and the incoming waiting state. Every other
     * state stops it, so answering or ending silences it.
     */
    public void checkSound(CallState callState) {
        if (callState == CallState.CallOutWaiting
                || callState == CallState.CallOutWaiting_OtherReceiveCall
                || callState == CallState.CallInWaiting) {
            playRemindRing();
        } else {
            stopRemindRing();
        }
    }

    /**
     * Vibration runs only while an incoming call waits and stops on any other state.
     */
    public void checkVibrate(CallState callState) {
        if (callState == CallState.CallInWaiting) {
            VibrateUtils.start();
        } else {
            VibrateUtils.stop();
        }
    }

    /**
     * Finishes only when the fragment is attached, visible and not being removed. This stops a
     * late back call from finishing an activity the fragment is leaving.
     */
    @Override
    public void back() {
        if (isAdded() && isVisible() && !isRemoving())
            getActivity().finish();
    }

    /**
     * updateChatSpendTime draws the elapsed time itself on each timer tick.
     */
    @Override
    public void updateSpendTime(String videoTime) {
    }

    /**
     * Taps toggle the one-key-home overlay in the OneKeyHome state and the call control strip in
     * every other state.
     */
    @Override
    public void toggleVideoControlView() {
        if (currentCallState == CallState.OneKeyHome) {
            LogUtils.d(TAG+"_Video_Call", "test init currentCallState:OneKeyHome, rl_onekeyhome_video_layer toggleVideoControlView");
            rl_onekeyhome_video_layer.toggle();
        } else {
            LogUtils.d(TAG+"_Video_Call", "test init currentCallState:VideoCall, rl_callBtnControlView toggleVideoControlView");
            rl_callBtnControlView.toggle();
        }
    }

    /**
     * Runs on the Timer thread once per second. UI work is posted with runOnUiThread, and
     * updateChatSpendTime also posts its own UI update.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Quality is read only while the SDK has an AV context with an open room, so
                    // no quality checks run during waiting states before a room exists.
                    if (ILiveSDK.getInstance().getAVContext() != null && ILiveSDK.getInstance().getAVContext().getRoom() != null) {
                        ILiveQualityData qData = ILiveRoomManager.getInstance().getQualityData();

                        //通话质量判断，每隔1秒获取一次通话质量等指标
                        checkFaceTimeQuality(qData);
                        if(qData != null) {
                            // Loss rates are divided by 100 to print percentages, the same scale
                            // the thresholds use.
                            LogUtils.d(TAG+"_Video_Call", "Send:\t" + qData.getSendKbps() + "Kbps" + "\tRecv:" + "\t" + qData.getRecvKbps() + "Kbps" + "\tSendLossRate:" + qData.getSendLossRate() / 100 + "%\tRecvLossRate:" + qData.getRecvLossRate() / 100 + "%\tfps:" + qData.getUpFPS() + "AppCPURate:" + qData.getAppCPURate() + ",SysCPURate:" + qData.getSysCPURate());
                        }
                    }

                    //离线呼入超时判定
                    checkOfflineInCallTimeOut();
                }
            });
            updateChatSpendTime();
        }
    }

    /**
     * Logs out of the call SDK through the manager.
     */
    public void logoutCAllSDK() {
        getVideoCallManager().logoutSDK();
    }

    /**
     * Any running timer and task are cancelled before replacement, so only one task ticks at a
     * time. The first run is 1000 ms after scheduling, then every 1000 ms.
     */
    public void initTimerTask() {
        if (paramTimer != null) {
            paramTimer.cancel();
        }
        paramTimer = new Timer();

        if (task != null) {
            task.cancel();
        }
        task = new MyTimerTask();
        paramTimer.schedule(task, 1000, 1000);
    }

    /**
     * A warning needs both a live audio or video state and a loss at or above threshold on either
     * direction. For example, a raw send loss of 3200 gives 32 and triggers one toast, while 2999
     * gives 29 and does not, because the division truncates.
     */
    public void checkFaceTimeQuality(ILiveQualityData qData) {
        if (qData != null) {
            int sendLostRate = qData.getSendLossRate() / 100;
            int receiveLostRate = qData.getRecvLossRate() / 100;
            if ((sendLostRate >= SENDLOSTRATE_THRESHOLD || receiveLostRate >= RECEIVELOSTRATE_THRESHOLD) && !hasShowLowQualityTips &&
                    (currentCallState == CallState.LiveAudioing || currentCallState == CallState.LiveVideoing)) {
                hasShowLowQualityTips = true;
                ViewUtils.showToast(getActivity(), getString(R.string.network_bad));
            }
        }
    }

    public void convert2VoiceChatByMySelf() {
    }

    /**
     * Measures elapsed time since chatStartedTimeStamp, and only once a chat has started. It
     * compares it with two VideoCallConstant limits, given in seconds and scaled by 1000. Each
     * limit fires once, guarded by its flag: the first posts a tip runnable, and the second ends
     * the call on the UI thread.
     */
    public void checkIsOverMaxChatTime() {
        if (chatStartedTimeStamp != 0) {
            long nowTime = System.currentTimeMillis();
            long timeInterval = nowTime - chatStartedTimeStamp;
            LogUtil.d(TAG+"_Video_Call", "timeInterval:" + timeInterval / 1000 + ",Time2ShowMaxtChatTimeTips:290");
            if (timeInterval > VideoCallConstant.Time2ShowMaxtChatTimeTips * 1000 && !isMaxChatTimeTipsShowed) {
                isMaxChatTimeTipsShowed = true;
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            if (timeInterval > VideoCallConstant.MaxChatTimeLength * 1000 && !isAutoShutDownByOverMaxtChatTimeLength) {
                //通话时长自动停止判定
                isAutoShutDownByOverMaxtChatTimeLength = true;
                LogUtil.d(TAG+"_Video_Call", "通话时长超过5分钟,自动挂断通话");

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        endVideoCall();
                    }
                });
            }
        }
    }

    /**
     * Elapsed milliseconds are clamped at zero and truncated to seconds: 125400 ms becomes 125 and
     * is formatted by TimeUtils.getHHMMSS. With no start stamp the label shows 00:00. The label is
     * written only when the root view has a root user card.
     */
    public void updateChatSpendTime() {
        long nowTime = System.currentTimeMillis();
        long timeInterval = nowTime - chatStartedTimeStamp;
        // Clamped so that a system clock moved backwards never yields a negative duration.
        if (timeInterval < 0) timeInterval = 0;
        timeInterval = timeInterval / 1000;
        final String s;
        if (chatStartedTimeStamp == 0) {
            s = "00:00";
        } else {
            s = TimeUtils.getHHMMSS(timeInterval);
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyAVRootView avRootView = getVideoCallManager().getAvRootView();
                VideoUserCard videoUserCard = avRootView.getRootVideoUserCard();
                if (videoUserCard != null) {
                    videoUserCard.updateVideoChatTime(s);
                    LogUtils.d(TAG, "VideoChat time:" + s);
                }
            }
        });
    }

    /**
     * Offline incoming calls are timed from offlineCallStamp with a 65-second limit. Other
     * incoming waits use mCallWaitStamp and the same limit. Outgoing waits get a one-time hint
     * after 30 seconds instead of an exit.
     */
    public void checkOfflineInCallTimeOut() {

        if (VideoCallUtils.getCallBusyState() == VideoCallUtils.CallBusyState.OffLineTcpCallIn
                || VideoCallUtils.getCallBusyState() == VideoCallUtils.CallBusyState.OffLineOnNewComingCall) {
            long nowTime = System.currentTimeMillis();
            //离线呼叫等待超过65秒
            if (nowTime - offlineCallStamp > 65 * 1000) {
                LogUtils.d(TAG+"_Video_Call", "离线 呼入等待 超时，直接退出!");
                ViewUtils.showToast(getActivity(), "连接超时,通话结束~");
                getPresenter().exitDelay(EXIT_DELAY_TIME);
            }
            LogUtils.d(TAG+"_Video_Call", "nowTime:" + nowTime + ",offlineCallStamp:" + offlineCallStamp + ",diff:" + (nowTime - offlineCallStamp) / 1000 + " s");
        } else {
            if (currentCallState == CallState.CallInWaiting) {
                long nowTime = System.currentTimeMillis();
                // Covers online incoming calls. 65 * 1000 = 65000 ms from when the screen was
                // created.
                if (nowTime - mCallWaitStamp > 65 * 1000) {
                    ViewUtils.showToast(getActivity(), "通话结束");
                    getPresenter().exitDelay(EXIT_DELAY_TIME);
                }
            } else if(currentCallState == CallState.CallOutWaiting){
                //超过半分钟提示
                long nowtime = System.currentTimeMillis();

                // 30 * 1000 = 30000 ms after creation. hasHalfTips keeps later ticks from
                // repeating the hint.
                if (nowtime - mCallWaitStamp > 30 * 1000 && !hasHalfTips){
                    hasHalfTips = true;

                    //判断是否为R1，如果不是为 对方
                    boolean isR1 = false;
                    if(callMembers!= null && callMembers.size() > 0){
                        String userId = callMembers.get(0);
                        isR1 = R1UserManager.getInstance().isR1(userId);
                    }

                    String tips;
                    if(isR1) {
                        tips = getString(R.string.r1_not_nearby);
                    }else{
                        tips = getString(R.string.other_not_nearby);
                    }
                    LogUtils.d(TAG, "呼出等待超过CALL_HALF_TIMEOUT,提示用户:" + tips);
                    ViewUtils.showToast(getActivity(), tips);
                }
            }
        }
    }

    /**
     * Shows joined users and the control strip, and starts the elapsed-time clock the timer uses.
     */
    @Override
    public void onCallEstablish(int callId) {
        avRootView.checkUserJoin();
        rl_callBtnControlView.showControlBtns(true);
        chatStartedTimeStamp = System.currentTimeMillis();
        // The log reads tiles 0 and 1 of the root view, so it expects both to exist when the call
        // is set up.
        LogUtil.d(TAG+"_Video_Call", "onCallEstablish->0:" + avRootView.getViewByIndex(0).getIdentifier() + "/" + avRootView.getViewByIndex(1).getIdentifier());
    }

    @Override
    public void onCallEnd(int callId, int endResult, String endInfo) {
    }

    @Override
    public void onException(int iExceptionId, int errCode, String errMsg) {
        // SDK exceptions are only logged; the screen takes no action here.
        Log.e("ILVCallManager", "onException->iExceptionId: " + iExceptionId + "|" + errCode + "|" + errMsg);
    }

    /**
     * Forwards a member's camera change to that member's card in the root view.
     */
    @Override
    public void onCameraEvent(String id, boolean open) {
        LogUtils.d(TAG, id + "," + open);
        avRootView.updateUserCardViewCamera(id, open);
    }

    /**
     * Forwards a member's mic change to that member's card.
     */
    @Override
    public void onMicEvent(String id, boolean bEnable) {
        LogUtils.i(TAG+"_Video_Call", "onMicEvent:" + id + "," + bEnable);
        avRootView.updateUserCardViewMic(id, bEnable);
    }

    /**
     * A leaving member is removed from the tiles; an entering member triggers a full join check.
     */
    @Override
    public void onMemberEvent(String id, boolean bEnter) {
        LogUtils.d(TAG+"_Video_Call", "onMemberEvent:" + id + "| bEnter:" + bEnter + " checkUserJoin");

        if(!bEnter) {
            avRootView.userExit(id);
        }else {
            avRootView.checkUserJoin();
        }

        if (!bEnter) {
            //仍有成员在通话时提示退出者
            if (!getVideoCallManager().isNoMember()) {
                String tips = R1UserManager.getInstance().getUserNameFromUserId(id) + "已退出通话";
                ViewUtils.showToast(getActivity(), tips);
            }
            LogUtils.d(TAG, "onMemberEvent:2131689851");
        }
    }

    /**
     * Builds the same raw ring resource URI as playRemindRing, but from the given context.
     */
    public Uri getSoundUri(Context ctx) {
        return Uri.parse("android.resource://" + ctx.getPackageName() + "/raw/video_call_ring");
    }

    /**
     * keyCode is not checked, so every key routed here logs a back-button hang-up, ends any
     * one-key-home session and exits at once. Returning true consumes the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKeyDown:getPresenter().exitDelay(0):");
        TraceBean traceBean =TraceBean.createHungUpBean("backbtnclicked");
        TraceManager.getInstance().sendPing(traceBean);
        if (getVideoCallManager().isVideoHomeing) {
            doHangupCall();
            getVideoCallManager().cleanOneKeyHomeFlag();
        }

        getPresenter().exitDelay(EXIT_NO_DELAY);
        return true;
    }

    @Override
    public void onFirstFrameRecved(int width, int height, int angle, String identifier) {
    }

    /**
     * Declared late, but field initializers run before any method, so every method above can use
     * it. onDestroy clears its queue.
     */
    private Handler mHandler = new Handler();

    /**
     * Places the invite button over the last user card's slot by copying that card's margins,
     * width and height. The cast requires the card's layout params to be FrameLayout.LayoutParams.
     * When there is no last card, or the button is already hidden, the button is hidden.
     */
    @Override
    public void updateInviteViewLayout() {
        LogUtils.d(TAG+"_Video_Call", "updateInviteViewLayout");
        MyAVRootView myAVRootView = R1VideoCallManager.getInstance().getAvRootView();
        FrameLayout.LayoutParams lastUserCardLayout = (FrameLayout.LayoutParams) myAVRootView.getLastUserCardLayout();
        if(lastUserCardLayout != null && ll_invitePeople.getVisibility() == View.VISIBLE) {
            int marginTop = lastUserCardLayout.topMargin;
            int marginLeft = lastUserCardLayout.leftMargin;
            int viewWidth = lastUserCardLayout.width;
            int viewHeight = lastUserCardLayout.height;

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_invitePeople.getLayoutParams();

            layoutParams.topMargin = marginTop;
            layoutParams.leftMargin = marginLeft;
            layoutParams.width = viewWidth;
            layoutParams.height = viewHeight;

            ll_invitePeople.setLayoutParams(layoutParams);
        }else{
            ll_invitePeople.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPhotoPreView(Bitmap bitmap) {
    }

    /**
     * One-key-home directions keep the existing root view so the running home video carries on.
     * Every other direction gets a reset root view before initView attaches it.
     */
    public void getNewAVRootView() {
        if (callDirection != CallDirection.OneKeyHomeEnlarge && callDirection != CallDirection.OneKeyHomeConvert2Video) {
            R1VideoCallManager.getInstance().resetAVRootView();
        }
    }

    /**
     * Last snapped angle, one of 0, 90, 180 or 270. It starts at 0, so a first reading near 0 is
     * ignored as unchanged.
     */
    private int currentOrientation = 0;

    /**
     * The orientation is requested only when it differs, to avoid a needless configuration change.
     * The re-render is delayed 1000 ms so reRender sees the landscape configuration rather than
     * the old one.
     */
    public void change2LANDSCAPE(){
        if(getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reRender();
            }
        }, 1000);
    }

    /**
     * Requests portrait only when it differs, then re-renders at once with whatever configuration
     * is current at that moment.
     */
    public void change2PORTRAIT(){
        if(getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        reRender();
    }

    /**
     * Chooses the layout from the current resource configuration. Any other orientation value
     * leaves the layout untouched.
     */
    public void reRender(){
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            renderLandscape();
        }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            renderPortrait();
        }
    }

    /**
     * Sub tiles are 112 dp wide with 15 dp vertical and 12 dp horizontal margins and 5 dp padding;
     * their height comes from VideoCallUtils. The navigation bar height is added to the width
     * before relayout, for example 1794 + 126 = 1920.
     */
    public void renderLandscape(){
        int subVideoHeight = 0;

        subVideoHeight = VideoCallUtils.getSubVideoHeightLandScape();

        avRootView.setGravity(0);
        avRootView.setSubWidth(DensityUtils.dip2px(112));
        avRootView.setSubHeight(subVideoHeight);
        avRootView.setSubMarginY(DensityUtils.dip2px(15));
        avRootView.setSubMarginX(DensityUtils.dip2px(12));
        avRootView.setSubPadding(DensityUtils.dip2px(5));
        DisplayMetrics displayMetrics = VideoCallUtils.getScreenSize(getActivity());
        displayMetrics.widthPixels += VideoCallUtils.getNavigationBarHeight(getActivity());
        LogUtils.d(TAG, "test subview size : landscape width:"+displayMetrics.widthPixels+",height:"+displayMetrics.heightPixels);
        avRootView.relayoutVideoLayout(displayMetrics.widthPixels, displayMetrics.heightPixels);
        avRootView.refreshUserCardViewLayout();
    }

    /**
     * Same tile metrics as landscape, with the portrait tile height. The bar height is added to
     * the height, and height is passed first, so relayout always gets the long side first: 1080 by
     * 1794 + 126 becomes relayoutVideoLayout(1920, 1080).
     */
    public void renderPortrait(){
        int subVideoHeight = 0;

        subVideoHeight = VideoCallUtils.getSubVideoHeightPortrait();

        avRootView.setGravity(0);
        avRootView.setSubWidth(DensityUtils.dip2px(112));
        avRootView.setSubHeight(subVideoHeight);
        avRootView.setSubMarginY(DensityUtils.dip2px(15));
        avRootView.setSubMarginX(DensityUtils.dip2px(12));
        avRootView.setSubPadding(DensityUtils.dip2px(5));

        DisplayMetrics displayMetrics = VideoCallUtils.getScreenSize(getActivity());
        displayMetrics.heightPixels += VideoCallUtils.getNavigationBarHeight(getActivity());
        LogUtils.d(TAG, "test subview size  : portrait width:"+displayMetrics.widthPixels+",height:"+displayMetrics.heightPixels);
        avRootView.relayoutVideoLayout(displayMetrics.heightPixels, displayMetrics.widthPixels);
        avRootView.refreshUserCardViewLayout();
    }

    /**
     * Below API 16 the window fullscreen flag hides only the status bar. On 16 and above,
     * navigation-hide, fullscreen, layout-stable and immersive flags are combined, so the bars
     * stay hidden until the user swipes.
     */
    private void hideStatusNavigationBar() {
        if (Build.VERSION.SDK_INT < 16) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            int uiFlags = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                uiFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
            getActivity().getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        }
    }

    /**
     * Ordinary call mode shows user cards, lays out for the current orientation and starts with
     * both mic and camera on.
     */
    public void initVideoCallSettings() {
        LogUtils.d(TAG, "test init initVideoCallSettings");
        avRootView.setRootViewMode(MyAVRootView.AVRootViewMode.VideoCall);
        avRootView.setUserCardEnable(true);
        reRender();
        enableMicState();
        enableCameraState();
    }

    /**
     * One-key-home mode disables cards after layout and shows the home overlay with its buttons.
     * Mic and camera are not touched here.
     */
    public void initOneKeyHomeSettings() {
        LogUtils.d(TAG, "test init initOneKeyHomeSettings");
        avRootView.setRootViewMode(MyAVRootView.AVRootViewMode.OneKeyHome);
        reRender();
        avRootView.setUserCardEnable(false);
        getPresenter().initVideoViewSetting();

        rl_onekeyhome_video_layer.setVisibility(View.VISIBLE);
        rl_onekeyhome_video_layer.showControlBtns(true);
    }

    /**
     * Sets up an immediate conversion from one-key-home: call-mode layout, cards on, presenter
     * view setup and conversion, then mic and camera on.
     */
    public void initOneKeyHomeConvert2Video() {
        avRootView.setRootViewMode(MyAVRootView.AVRootViewMode.VideoCall);
        reRender();
        avRootView.setUserCardEnable(true);
        getPresenter().initVideoViewSetting();
        getPresenter().convert2VideoCall();
        enableMicState();
        enableCameraState();
        LogUtils.d(TAG, "test init  initOneKeyHomeConvert2Video");
    }

    /**
     * Keeps the invite button in step with the control strip. On show it repositions the button,
     * which may hide it again if no last user card exists.
     */
    public class ViewControlsLisenter implements VideoControlView.ViewControlsLisener {
        @Override
        public void viewControlShow(boolean show) {
            if(show) {
                ll_invitePeople.setVisibility(View.VISIBLE);
                updateInviteViewLayout();
            }else{
                ll_invitePeople.setVisibility(View.GONE);
            }
            LogUtils.d(TAG+"_Video_Call", "viewControlShow:" + show);
        }
    }

    /**
     * Each of the three constants carries an int code from 0 to 2, which getValue returns.
     */
    enum OfflineInCallState{
        offlineInCallWait(0),
        offlineInCallsetAutoAccept(1),
        offlineInCallAccepted(2);

        int value ;

        OfflineInCallState(int state){
            value = state;
        }

        public int getValue(){
            return value;
        }
    }

    /**
     * Snaps sensor readings that fall strictly within 10 degrees of a right angle to 0, 90, 180 or
     * 270, and ignores readings between those bands. For example, 95 becomes 90, 355 becomes 0 and
     * 45 is dropped.
     */
    public class MyOrientationDetector extends OrientationEventListener {

        public MyOrientationDetector(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if(orientation != OrientationEventListener.ORIENTATION_UNKNOWN) { //手机平放时，检测不到有效的角度
                //只检测是否有四个角度的改变
                if (orientation > 350 || orientation < 10) { //0度,屏幕竖直
                    orientation = 0;
                    handleOrientation(orientation);
                } else if (orientation > 80 && orientation < 100) { //90度,屏幕左转
                    orientation = 90;
                    handleOrientation(orientation);
                } else if (orientation > 170 && orientation < 190) { //180度
                    orientation = 180; //屏幕颠倒
                    handleOrientation(orientation);
                } else if (orientation > 260 && orientation < 280) { //270度,屏幕右转
                    orientation = 270;
                    handleOrientation(orientation);
                }
            }
        }
    }

    /**
     * Ignores repeats of the stored angle. Only in the OneKeyHome state, and only for 90 or 270,
     * is the angle passed to the root view. The stored angle still updates for 0 and 180, so
     * turning back to 90 afterwards is passed on again.
     */
    public void handleOrientation(int orientationChanged){
        if(currentOrientation != orientationChanged){
            currentOrientation = orientationChanged;
            LogUtils.d(TAG, "handleOrientation orientationChanged:"+orientationChanged);
            if(currentCallState == CallState.OneKeyHome){
                if(currentOrientation == 90 || currentOrientation == 270){
                    if(avRootView != null){
                        avRootView.setDeviceRotation(currentOrientation);
                    }
                }
            }
        }
    }

    /**
     * Enables the listener only when the device can report orientation. Without a sensor no
     * readings arrive and handleOrientation never runs.
     */
    public void enableOrientationDetector() {
        if(myOrientationDetector != null && myOrientationDetector.canDetectOrientation()) {
            myOrientationDetector.enable();
            LogUtils.d(TAG, "onOrientationChanged myOrientationDetector.enable()");
        }
    }

    /**
     * Stops the sensor listener. It is called from onDestroy.
     */
    public void disableOrientationDetector(){
        if(myOrientationDetector != null){
            myOrientationDetector.disable();
            LogUtils.d(TAG, "onOrientationChanged myOrientationDetector.disable()");
        }
    }
}
