/*
 * Runs a single call screen: it reads the call setup from a Bundle, dials out after an optional
 * delay or waits to answer, and turns call SDK callbacks, RxBus events and View actions into
 * CallState values. Every state change goes through setCallState, which writes the state both here
 * and into the shared R1VideoCallManager singleton and then redraws the View. Ending paths
 * converge on exitDelay, which later runs cleanCallSDK, guarded so it cleans up only once, and
 * then asks the View to go back. initBunde must run before any call or accept action, because it
 * loads callMembers and mCallType and registers the SDK listeners; subscribe and unsubscribe wrap
 * the RxBus event wiring.
 */
package com.evrovan.teemo.r1.business.videocall;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.bean.datasource.TcpLoginResponse;
import com.evrovan.teemo.r1.bean.datasource.TraceBean;
import com.evrovan.teemo.r1.bean.tcp.data.NewIncomingCall;
import com.evrovan.teemo.r1.bean.videocall.RootCameraMicState;
import com.evrovan.teemo.r1.bean.videocall.TcpOtherReceiveMyCall;
import com.evrovan.teemo.r1.bean.videocall.TcpVideoCallOutCancelRequest;
import com.evrovan.teemo.r1.bean.videocall.base.CallDirection;
import com.evrovan.teemo.r1.bean.videocall.base.CallState;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.RefreshMicState;
import com.evrovan.teemo.r1.bus.message.TakePhoto;
import com.evrovan.teemo.r1.bus.message.UpdateInviteBtn;
import com.evrovan.teemo.r1.business.videocall.listener.CallMemberListener;
import com.evrovan.teemo.r1.custom.videocall.MyAVRootView;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.evrovan.teemo.r1.trace.TraceManager;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.TimestampUtils;
import com.evrovan.teemo.r1.utils.VideoCallUtils;
import com.evrovan.teemo.r1.utils.VideoSuccessRateTestUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;
import com.tencent.callsdk.ILVCallListener;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.callsdk.ILVCallOption;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class VideoCallPresenter implements VideoCallContract.Presenter, ILVCallListener, AVVideoView.RecvFirstFrameListener {
    private static final String TAG = VideoCallPresenter.class.getSimpleName();

    /**
     * Exit delays are counted in seconds because exitDelay multiplies them by 1000, so
     * EXIT_DELAY_TIME_SHORT waits 1000 ms and EXIT_NO_DELAY still posts to the handler with a zero
     * delay.
     */
    public static final int EXIT_NO_DELAY = 0;
    public static final int EXIT_DELAY_TIME_SHORT = 1;
    public static final int EXIT_DELAY_TIME = 2;
    public static final int EXIT_DELAY_TIME_LONG = 2;
    /**
     * The message "what" for the delayed call-out: initBunde queues it on timerHandler,
     * handleMessage turns it into makeVideocallOut, and cancelDelayCallOut removes it.
     */
    private static final int SEND_VIDEOCALL = 105;

    private VideoCallContract.View mView;
    private ILVCallOption mCallOption;

    /**
     * Wall-clock millis, set each time a call is accepted or established; every such path
     * overwrites it, so it holds the most recent moment.
     */
    private long video_connected_time;

    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    private R1VideoCallManager videoCallManager = R1VideoCallManager.getInstance();

    private long offlineIncommingCallStamp = 0;
    /**
     * An offline incoming call, taken either from the VideoCallUtils cache in the constructor or
     * from a NewIncomingCall RxBus event; the offline accept paths read its callId.
     */
    private NewIncomingCall newIncomingCall;
    /**
     * A one-shot guard so cleanCallSDK releases SDK resources only the first time, even when
     * several exitDelay runnables fire.
     */
    private boolean callResourceCleaned = false;
    /**
     * Set once by doAcceptOfflineCall; while it is true, a NewIncomingCall event that arrives
     * later is accepted immediately instead of waiting for a click.
     */
    private boolean offlineAcceptBtnClicked = false;
    /**
     * Set by doAudioAcceptCall and cleared in onFirstFrameRecved, either when the local camera's
     * first frame arrives or after the remote view has been swapped into the root slot.
     */
    private boolean audioAccept = false;

    /**
     * Takes over any cached offline incoming call and clears the cache by writing null, so a later
     * presenter does not handle the same call again.
     */
    public VideoCallPresenter(VideoCallContract.View videocallView) {
        mView = videocallView;
        NewIncomingCall new_IncomingCall = VideoCallUtils.getInstance().getCachedOfflineNewIncomingCall();
        if (new_IncomingCall != null) {
            newIncomingCall = new_IncomingCall;
            // 标记已经处理
            VideoCallUtils.getInstance().cachedOfflineNewIncomingCall(null);
        }
    }

    @Override
    public void cancelDelayCallOut() {
        // The null check lets the presenter skip removal when the handler is absent; removing by
        // what drops only the queued call-out, not the exit runnables posted on the same handler.
        if (timerHandler != null) {
            timerHandler.removeMessages(SEND_VIDEOCALL);
        }
    }

    /**
     * Builds a hang-up trace carrying the error code and session id and sends it through
     * TraceManager; doMakeCallReturn uses it to label each failed dial-out.
     */
    public void sendHungupBean(String error_code, String sessionId) {
        TraceBean traceBean = TraceBean.createHungUpBean(error_code, sessionId);
        TraceManager.getInstance().sendPing(traceBean);
    }

    public void makeVideocallOut(final String sessionId) {
        LogUtils.d(TAG + "_Video_Call", "makeCall makeVideoCallWithUserIds width" + mMakeCallDelay + "s delay,sessionId:"+sessionId);
        // callMembers comes from Bundle.getStringArrayList, which returns an ArrayList, so this
        // cast holds for lists loaded by initBunde.
        videoCallManager.makeVideoCallWithUserIds((ArrayList<String>) callMembers, mCallType, sessionId, new R1VideoCallManager.MakeCallCallBack() {

            @Override
            public void doStartMakeCall(int callId, List<String> targetUserIds) {
                // This id is kept so that the invite case in doMakeCallReturn can pass it to
                // onCallEstablish.
                mCallId = callId;
            }

            @Override
            public void doMakeCallReturn(String userId, String usreName, int action, String mSessionId) {
                LogUtils.i(TAG, "action:" + action + ",isInviteCalling:" + R1VideoCallManager.getInstance().isInviteCalling);
                String msg = "";
                switch (action) {
                    case -10:
                        sendHungupBean("loginsdk_failed", mSessionId);
                        msg = "视频通话失败,请稍后再试";
                        break;
                    case -5:
                        sendHungupBean("offline", mSessionId);
                        msg = mView.getHostActivity().getString(R.string.callstate_offline);
                        break;
                    case -2:
                        sendHungupBean("timeout", mSessionId);
                        msg = "无人接听";
                        break;
                    case -1:
                        sendHungupBean("tcp_timeout", mSessionId);
                        msg = "服务器超时";
                        break;
                    case 0:
                        // 邀请呼叫成功时，通过 onCallEstablish 处理
                        if (R1VideoCallManager.getInstance().isInviteCalling) {
                            // During an invite call, a return of 0 is the only signal handled
                            // here, so the establish path is entered directly with the id saved by
                            // doStartMakeCall.
                            onCallEstablish(mCallId);
                        }
                        return;
                    default:
                        msg = "";
                }
                // Only the default branch leaves msg blank, so it reaches exitDelay with no toast.
                if (!StringUtils.isBlank(msg)) ViewUtils.showToast(mView.getHostActivity(), msg);
                LogUtils.d(TAG + "_Video_Call", "action:" + action + ",exitDelay,msg:" + msg);
                exitDelay(EXIT_DELAY_TIME);
            }
        });
    }

    /**
     * Starts as the Bundle's "callId" (0 when the key is absent) and is replaced by the SDK's id
     * once dialing starts.
     */
    private int mCallId;

    /**
     * Delay before dialing out, in seconds; initBunde converts it to milliseconds.
     */
    private int mMakeCallDelay;

    /**
     * Defaults to 2 when the Bundle has no "callType"; onCallEstablish treats 2 as video and any
     * other value as audio.
     */
    private int mCallType;
    /**
     * Target user ids as strings, or null if the Bundle lacks "callMembers".
     * sendVideoCallCancelRequest and isInCallMember check for null; takePhoto needs at least one
     * entry.
     */
    private List<String> callMembers;
    /**
     * The logged-in user id in string form, compared against frame identifiers in
     * onFirstFrameRecved.
     */
    private String mLocalUserId;

    @Override
    public VideoCallContract.View getView() {
        return mView;
    }

    @Override
    public void subscribe() {
        // Each subscription below subscribes on the io scheduler and observes on the main thread,
        // so every onNext can touch the View directly. onCompleted and onError do nothing in any
        // of them, and each subscription is added to compositeSubscription so unsubscribe releases
        // them together.
        Subscription rxSubscription_UpdateInviteBtn = RxBus.getDefault().toObservable(UpdateInviteBtn.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UpdateInviteBtn>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(UpdateInviteBtn updateInviteBtn) {
                        // 重新处理邀请按钮相关view的尺寸
                        getView().updateInviteViewLayout();
                    }
                });
        compositeSubscription.add(rxSubscription_UpdateInviteBtn);

        Subscription rxSubscription_takePhoto = RxBus.getDefault().toObservable(TakePhoto.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<TakePhoto, Boolean>() {
                    @Override
                    public Boolean call(TakePhoto takePhoto) {
                        // Only photos tagged "videocall" pass, which matches the tag takePhoto
                        // sends with beginTakePhoto, so finishes meant for other screens are
                        // ignored.
                        return takePhoto.type.equals("videocall") ? true : false;
                    }
                })
                .subscribe(new Subscriber<TakePhoto>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(TakePhoto takePhoto) {
                        R1VideoCallManager.getInstance().takePhotoFinish();
                    }
                });
        compositeSubscription.add(rxSubscription_takePhoto);

        Subscription rxSubscription_NewIncomingCall = RxBus.getDefault().toObservable(NewIncomingCall.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NewIncomingCall>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(NewIncomingCall mnewIncomingCall) {
                        // The event is stored even when nothing else happens, so a later
                        // doAcceptOfflineCall finds it and accepts right away.
                        VideoCallPresenter.this.newIncomingCall = mnewIncomingCall;
                        // The user pressed accept before this event arrived, so it repeats the
                        // same steps as doAcceptOfflineCall: set the call id first, then the
                        // state, the timestamp, acceptCall and the busy state.
                        if (offlineAcceptBtnClicked) {
                            videoCallManager.setCurrentCallId(newIncomingCall.callId);
                            setCallState(CallState.LiveVideoing);
                            video_connected_time = System.currentTimeMillis();
                            videoCallManager.acceptCall(mCallType);
                            VideoCallUtils.setCallBusyState(VideoCallUtils.CallBusyState.OffLineAppceted);
                            LogUtils.d(TAG + "_Video_Call", "onNewIncomingCall, just accept it!");
                        }
                    }
                });
        compositeSubscription.add(rxSubscription_NewIncomingCall);

        Subscription rxSubscription_TcpLoginResponse = RxBus.getDefault().toObservable(TcpLoginResponse.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TcpLoginResponse>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(TcpLoginResponse tcpLoginResponse) {
                        // 在TCP异地登录时，结束视频通话
                        if (tcpLoginResponse.error_code == 402) {
                            LogUtils.d(TAG, "test KillOff - show 用户已在别的设备登录 from tcp 64 - 402 error");
                            // Error code 402 on a TCP login response ends the call through the
                            // same posted path as a user hang-up.
                            doEndCall();
                        }
                    }
                });
        compositeSubscription.add(rxSubscription_TcpLoginResponse);


        // 对方已收到呼叫的 TCP消息，更新界面状态
        Subscription rxSubscription_OtherReceiveMyCall = RxBus.getDefault().toObservable(TcpOtherReceiveMyCall.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TcpOtherReceiveMyCall>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(TcpOtherReceiveMyCall tcpOtherReceiveMyCall) {
                        // from_user_id is concatenated to a string so it can be compared with the
                        // string ids in callMembers.
                        if (isInCallMember(tcpOtherReceiveMyCall.data.from_user_id + "")) {
                            // Only the two waiting states move forward, so a receipt that arrives
                            // late cannot roll back a call that is already live or ended.
                            if (callState == CallState.CallOutWaiting || callState == CallState.CallOutWaiting_CameraOk) {
                                setCallState(CallState.CallOutWaiting_OtherReceiveCall);
                            }
                        }
                    }
                });
        compositeSubscription.add(rxSubscription_OtherReceiveMyCall);

        // CameraMic状态通知
        Subscription rxSubscription_RootCameraMicState = RxBus.getDefault().toObservable(RootCameraMicState.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RootCameraMicState>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(RootCameraMicState rootCameraMicState) {
                        getView().updateCameraMicState(rootCameraMicState.cameraMicState);
                    }
                });
        compositeSubscription.add(rxSubscription_RootCameraMicState);

        // 刷新Mic按钮状态
        Subscription rxSubscription_refreshMicState = RxBus.getDefault().toObservable(RefreshMicState.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RefreshMicState>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(RefreshMicState refreshMicState) {
                        getView().refreshMicState();
                    }
                });
        compositeSubscription.add(rxSubscription_refreshMicState);

    }

    @Override
    public void unsubscribe() {
        // After this, RxJava 1 treats the CompositeSubscription as unsubscribed and immediately
        // unsubscribes anything added to it, so subscribe has no lasting effect on this presenter
        // afterwards.
        compositeSubscription.unsubscribe();
    }

    @Override
    public void initBunde(Bundle data) {
        LogUtils.d(TAG + "_Video_Call", "initBunde");
        mCallId = data.getInt("callId", 0);
        mCallType = data.getInt("callType", 2);
        callMembers = data.getStringArrayList("callMembers");
        mMakeCallDelay = data.getInt("makeCallDelay", 0);
        setCallDirection(CallDirection.convert2Type(data.getInt("type", 0)));
        // The second call overwrites the first, so the direction that takes effect comes from
        // "type" read with a default of -1.
        setCallDirection(CallDirection.convert2Type(data.getInt("type", -1)));

        mLocalUserId = LoginRepository.getInstance().getUserId() + "";

        initListener();

        if (getCallDirection() == CallDirection.CallIn) {
            LogUtils.d(TAG, "call in init");
            setCallState(CallState.CallInWaiting);
        } else if (getCallDirection() == CallDirection.CallOut) {
            setCallState(CallState.CallOutWaiting);
            LogUtils.d(TAG + "_Video_Call", "makeCall call out init");
            // Clears any earlier queued call-out so that at most one dial-out is pending.
            timerHandler.removeMessages(SEND_VIDEOCALL);
            Message msg = timerHandler.obtainMessage();
            msg.what = SEND_VIDEOCALL;
            Bundle bundle = new Bundle();
            // The session id is captured now, when the call is scheduled, and handed to
            // makeVideocallOut unchanged when the message fires.
            bundle.putString("sessionId", R1VideoCallManager.getInstance().getSessionId());
            msg.setData(bundle);
            // mMakeCallDelay 以秒为单位
            timerHandler.sendMessageDelayed(msg, mMakeCallDelay * 1000L);
        } else if (callDirection == CallDirection.OneKeyHomeEnlarge) {
            LogUtils.d(TAG, "call in init");
            setCallState(CallState.OneKeyHome);
        }
    }

    /**
     * A Handler built without a Looper binds to the creating thread's looper, so the presenter
     * must be constructed on a looper thread. Delayed call-outs, end and reject runnables and exit
     * runnables all run here, one after another.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_VIDEOCALL:
                    String sessionId = msg.getData().getString("sessionId");
                    LogUtils.d(TAG, "handleMessage SEND_VIDEOCALL,sessionId:"+sessionId);
                    makeVideocallOut(sessionId);
                    break;
            }
        }
    };

    /**
     * Registers three listeners: member events, this presenter for call establish and end, and
     * force-offline. cleanCallSDK later removes the call listener.
     */
    public void initListener() {

        setdILVBCallMemberListener();

        videoCallManager.setCallListener(this);
        videoCallManager.setUserStatusListener(new ILiveLoginManager.TILVBStatusListener() {
            @Override
            public void onForceOffline(int error, String message) {
                // A forced logout shows a toast and closes through the normal 2-second exit, which
                // also cleans up the SDK.
                LogUtils.d(TAG + "_Video_Call", "onForceOffline - error:" + message);
                ViewUtils.showToast(mView.getHostActivity(), "您已被迫下线");
                exitDelay(EXIT_DELAY_TIME);
            }
        });
    }

    @Override
    public void doCancelCall() {
        LogUtils.d(TAG + "_Video_Call", "doCancelCall");
        doEndCall();
    }

    @Override
    public void doEndCall() {
        LogUtils.d(TAG + "_Video_Call", "doEndCall");
        timerHandler.post(new Runnable() {
            @Override
            public void run() {
                setCallState(CallState.HangUped);
                videoCallManager.endCall();
                exitDelay(EXIT_DELAY_TIME_SHORT);
            }
        });
    }

    @Override
    public void sendVideoCallCancelRequest() {
        Long from_user_id = LoginRepository.getInstance().getUserId();
        List<Long> toIds = new ArrayList<>();
        if (callMembers != null) {
            for (int i = 0; i < callMembers.size(); i++) {
                toIds.add(Long.valueOf(callMembers.get(i)));
            }
        }
        long stamp = TimestampUtils.getAdjustTimeStamp();
        TcpVideoCallOutCancelRequest tcpVideoCallOutCancelRequest = TcpVideoCallOutCancelRequest.create(from_user_id, toIds, stamp);
        RxBus.getDefault().post(tcpVideoCallOutCancelRequest.getSendMessage());
    }

    @Override
    public void doRejectCall() {
        timerHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG + "_Video_Call", "doRejectCall - setCallState - HangUped");
                setCallState(CallState.HangUped);
                videoCallManager.rejectCall();
                exitDelay(EXIT_DELAY_TIME);
            }
        });
    }

    @Override
    public void doSwitchCamera() {
        videoCallManager.switchCamera();
    }

    @Override
    public void doAcceptCall() {
        video_connected_time = System.currentTimeMillis();
        videoCallManager.acceptCall(mCallType);
    }

    @Override
    public void doAcceptOfflineCall() {
        if (!offlineAcceptBtnClicked) {
            offlineAcceptBtnClicked = true;
            if (newIncomingCall != null) {
                videoCallManager.setCurrentCallId(newIncomingCall.callId);
                setCallState(CallState.LiveVideoing);
                video_connected_time = System.currentTimeMillis();
                videoCallManager.acceptCall(mCallType);
                VideoCallUtils.setCallBusyState(VideoCallUtils.CallBusyState.OffLineAppceted);
                LogUtils.d(TAG + "_Video_Call", "offline call ,accept btn clicked,already receive newComingCall,just accept it");
            } else {
                LogUtils.d(TAG + "_Video_Call", "offline call ,accept btn clicked,not yet receive newComingCall,just wait newIncomingCall");
            }
        }
    }

    @Override
    public void doAudioAcceptCall() {
        setCallState(CallState.LiveVideoing);
        LogUtils.d(TAG, "doAudioAcceptCall");
        video_connected_time = System.currentTimeMillis();
        videoCallManager.audioAccepCall(mCallType);
        audioAccept = true;
    }

    /**
     * Forwards camera, mic and member events to the View; a member leaving also checks whether the
     * call has no one left.
     */
    public void setdILVBCallMemberListener() {
        videoCallManager.setILVBCallMemberListener(new CallMemberListener() {
            @Override
            public void onCameraEvent(String id, boolean bEnable) {
                getView().onCameraEvent(id, bEnable);
            }

            @Override
            public void onMicEvent(String id, boolean bEnable) {
                getView().onMicEvent(id, bEnable);
            }

            @Override
            public void onMemberEvent(String id, boolean bEnter) {
                getView().onMemberEvent(id, bEnter);
                if (!bEnter) checkExitByUsers();
            }
        });
    }

    /**
     * When the manager reports no members remain, the call is marked hung up and closes after 2
     * seconds.
     */
    public void checkExitByUsers() {
        boolean noMember = R1VideoCallManager.getInstance().isNoMember();
        if (noMember) {
            LogUtils.d(TAG + "_Video_Call", "checkExitByUsers noMember setCallState - HangUped");
            setCallState(CallState.HangUped);
            exitDelay(EXIT_DELAY_TIME);
        }
    }

    /**
     * Mirrored into R1VideoCallManager.callState on every set, so other code reading the manager
     * sees the same value.
     */
    private CallState callState;

    public CallState getCallState() {
        return callState;
    }

    /**
     * Each call redraws the View with the current state and direction, so it must run where View
     * access is allowed.
     */
    public void setCallState(CallState callState) {
        LogUtils.d(TAG, "setCallState:" + callState);
        this.callState = callState;
        R1VideoCallManager.getInstance().callState = callState;

        getView().refreshView(getCallState(), getCallDirection());
        LogUtils.d(TAG + "_Video_Call", "set callBusyState:" + callState);
    }

    @Override
    public void onCallEstablish(int roomId) {
        LogUtils.d(TAG + "_Video_Call", "onCallEstablish:" + roomId);
        //设置麦克风和扬声器
        ILVCallManager.getInstance().enableMic(true);
        ILVCallManager.getInstance().enableSpeaker(true);
        video_connected_time = System.currentTimeMillis();
        if (videoCallManager.isVideoHomeing) {
            setCallState(CallState.OneKeyHome);
        } else {
            if (mCallType == 2)
                setCallState(CallState.LiveVideoing);
            else
                setCallState(CallState.LiveAudioing);
        }
        initVideoViewSetting();
        getView().onCallEstablish(roomId);
    }

    @Override
    public void onCallEnd(int roomId, int code, String errorMsg) {
        boolean isNoMember = R1VideoCallManager.getInstance().isNoMember();
        LogUtils.d(TAG + "_Video_Call", "onCallEnd->id: " + roomId + "|" + code + "|" + errorMsg + " | currentCallId:" + videoCallManager.getCurrentCallId() + ",isNoMember:" + isNoMember);

        // 选择当前视频聊天 进行 后续视图处理
        if (roomId == videoCallManager.getCurrentCallId()) {
            LogUtils.d(TAG + "_Video_Call", "onCallEnd callId 属于当前VideoCall,进行页面更新处理");
            String msg = "";
            if (code == 3) {
                if (getCallDirection() == CallDirection.CallOut) {
                    msg = getView().getHostActivity().getString(R.string.callstate_other_refruse);
                    ViewUtils.showToast(mView.getHostActivity(), msg);
                    setCallState(CallState.RejectByOtherSide);
                    exitDelay(EXIT_DELAY_TIME);
                } else {
                    msg = getView().getHostActivity().getString(R.string.callstate_localreject);
                    ViewUtils.showToast(mView.getHostActivity(), msg);
                    setCallState(CallState.RejectCallIn);
                    exitDelay(EXIT_DELAY_TIME);
                }
            } else if (code == 1) {
                if (getCallDirection() == CallDirection.CallOut) {
                    msg = getView().getHostActivity().getString(R.string.callstate_cancel_callout);
                    ViewUtils.showToast(mView.getHostActivity(), msg);
                    setCallState(CallState.CancelBySelf);
                    exitDelay(EXIT_NO_DELAY);
                } else {
                    msg = getView().getHostActivity().getString(R.string.other_hungup);
                    ViewUtils.showToast(mView.getHostActivity(), msg);
                    setCallState(CallState.CancelByOtherSide);
                    exitDelay(EXIT_DELAY_TIME);
                }
            } else if (code == 2) {
                // This timeout trace is built without a session id, unlike the dial-out failures
                // in makeVideocallOut.
                TraceBean traceBean = TraceBean.createHungUpBean("timeout");
                TraceManager.getInstance().sendPing(traceBean);

                if (callDirection == CallDirection.CallOut) {
                    msg = getView().getHostActivity().getString(R.string.callstate_calltimeout);
                } else {
                    msg = getView().getHostActivity().getString(R.string.other_hungup);
                }
                ViewUtils.showToast(mView.getHostActivity(), msg);
                setCallState(CallState.TimeOut);
                exitDelay(EXIT_DELAY_TIME);
            } else if (code == 4) {
                String tips = "";
                // The hint is chosen by substrings in errorMsg, so the text the SDK reports
                // decides between the remote-hang-up message and the generic call-ended message.
                if (errorMsg.contains("Remote") || errorMsg.contains("hunup_endcall"))
                    tips = getView().getHostActivity().getString(R.string.other_hungup_duaringcall);
                else
                    tips = getView().getHostActivity().getString(R.string.callstate_callend);
                ViewUtils.showToast(mView.getHostActivity(), tips);
                LogUtils.d(TAG + "_Video_Call", "ERR_CALL_HANGUP setCallState - HangUped:" + "tips:" + tips);
                setCallState(CallState.HangUped);
                exitDelay(EXIT_DELAY_TIME);
            } else if (code == 5) {
                msg = getView().getHostActivity().getString(R.string.callstate_linebusy);
                ViewUtils.showToast(mView.getHostActivity(), msg);
                setCallState(CallState.LineBusy);
                exitDelay(EXIT_DELAY_TIME);
            } else if(code == 6){
                msg = getView().getHostActivity().getString(R.string.recycle_by_server);
                ViewUtils.showToast(mView.getHostActivity(), msg);
                exitDelay(EXIT_DELAY_TIME);
            } else if (code == 101010) {
                setCallState(CallState.HangUped);
                msg = getView().getHostActivity().getString(R.string.other_exit);
                ViewUtils.showToast(mView.getHostActivity(), msg);
                exitDelay(EXIT_DELAY_TIME);
            } else if (code==133){
                // 此处不需要toast提示
                setCallState(CallState.HangUped);
                exitDelay(EXIT_DELAY_TIME);
            }else if (code == 101011){
                setCallState(CallState.HangUped);
                msg = getView().getHostActivity().getString(R.string.network_unavailable);
                ViewUtils.showToast(mView.getHostActivity(), msg);
                exitDelay(EXIT_DELAY_TIME);
            } else {
                setCallState(CallState.HangUped);
                exitDelay(EXIT_DELAY_TIME);
            }
            LogUtils.d(TAG, "onCallEnd,msg:" + msg);

        } else {
            LogUtils.d(TAG + "_Video_Call", "onCallEnd callId 不属于当前视频聊天,忽略，不做任何处理！callId:" + roomId + ",VideoCallManager.currentCallId:" + videoCallManager.getCurrentCallId());
        }
    }

    @Override
    public void onException(int errType, int errCode, String errMsg) {
    }

    /**
     * Counts every first-frame callback for this presenter; the shown code only increments it.
     */
    private int firstframeCount = 0;

    @Override
    public void onFirstFrameRecved(int width, int height, int angle, String identifier) {
        firstframeCount++;

        LogUtils.d(TAG + "_Video_Call", "onFirstFrameRecved:" + identifier + ",width:" + width + ",height:" + height);
        if (R1VideoCallManager.getInstance().isVideoHomeing) {
            String targetUserId = "" + String.valueOf(videoCallManager.getmTargetUserIds().get(0));
            if (identifier != null && identifier.equals(targetUserId) && !identifier.equals(videoCallManager.getAvRootView().getViewByIndex(0).getIdentifier())) {
                videoCallManager.getAvRootView().swapVideoView(0, 1);
                LogUtils.d(TAG + "_Video_Call", "getAvRootView().swapVideoView(0,1)");
            }
        } else {
            videoCallManager.getAvRootView().cameraDataRecved(identifier);

            /**
             * 通过onFirstFrameRecved相关回调，切换 本地/远端 画面
             */
            if (identifier != null && identifier.equals(mLocalUserId)) {
                // Cleared here so that a remote frame arriving after the local one does not
                // trigger the audio-accept swap.
                audioAccept = false;
                LogUtils.d(TAG + "_Video_Call", "本地视频 已接通!");
                AVRootView avRootView = videoCallManager.getAvRootView();
                AVVideoView rootView = avRootView.getViewByIndex(0);
                if (rootView != null && rootView.getIdentifier() != null && rootView.getIdentifier().equals(mLocalUserId)) {
                    avRootView.swapVideoView(0, 1);
                    LogUtils.d(TAG + "_Video_Call", "本地视频 为根视频 -swapVideoView(0, 1)");
                }
            } else {
                /** 语音接听后，第一次出画面的回调为对方画面时，保证对方画面为根视频 */
                if (audioAccept && identifier != null && !identifier.equals(mLocalUserId)) {
                    AVRootView avRootView = videoCallManager.getAvRootView();
                    AVVideoView rootView = avRootView.getViewByIndex(0);
                    if (rootView != null && rootView.getIdentifier() != null && !rootView.getIdentifier().equals(identifier)) {
                        avRootView.swapVideoView(0, 1);
                        audioAccept = false;
                        LogUtils.d(TAG + "_Video_Call", "为保证语音接听，对方画面为根视频,执行-swapVideoView(0, 1)");
                    }
                }
                // Recorded only for identifiers that are not local, whereas the timestamp below is
                // recorded for every frame outside home-view mode.
                VideoSuccessRateTestUtils.setVideocall_onfirstframe_stamp(System.currentTimeMillis());
            }
            VideoSuccessRateTestUtils.setVideocall_in_on_first_frame(System.currentTimeMillis());
        }
    }

    private CallDirection callDirection;
    private CallDirection liveVideoDirection;
    private CallState liveVideoState;

    public CallDirection getCallDirection() {
        return callDirection;
    }

    /**
     * Also written to R1VideoCallManager.callDirection, keeping the manager and presenter in step
     * in the same way as setCallState.
     */
    public void setCallDirection(CallDirection callDirection) {
        this.callDirection = callDirection;
        R1VideoCallManager.getInstance().callDirection = callDirection;
    }

    @Override
    public void exitDelay(int delayType) {
        LogUtils.d(TAG, "exitDelay :" + delayType);
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cleanCallSDK();
                exit();
            }
        }, delayType * 1000);
    }

    /**
     * Ends the call, removes this presenter as the call listener and marks the busy state Idle, in
     * that order, so no more SDK callbacks reach a presenter that is closing.
     */
    public void cleanCallSDK() {
        if (videoCallManager != null) {
            if(!callResourceCleaned) {
                callResourceCleaned = true;
                LogUtils.d(TAG + "_Video_Call", "clean CallSDK resoures");
                videoCallManager.endCall();
                videoCallManager.removeCallListener();
                VideoCallUtils.setCallBusyState(VideoCallUtils.CallBusyState.Idle);
            }else{
                LogUtils.d(TAG + "_Video_Call", " 已经调用了 clean CallSDK resoures，无需再次调用");
            }
        }
    }

    public void exit() {
        back();
    }


    public void back() {
        getView().back();
    }

    @Override
    public void doSwapVideoView() {
        initVideoViewSetting();
    }

    @Override
    public void initVideoViewSetting() {
        final MyAVRootView avRootView = videoCallManager.getAvRootView();
        // 视频回调
        avRootView.setSubCreatedListener(new AVRootView.onSubViewCreatedListener() {
            @Override
            public void onSubViewCreated() {
            }
        });
        final int MAX_MEMB_CNT = 10;
        for (int i = 0; i < MAX_MEMB_CNT; i++) {
            final AVVideoView minorView = avRootView.getViewByIndex(i);
            if (minorView != null) {
                minorView.setRotate(false);
                //设置视频渲染方式
                minorView.setDiffDirectionRenderMode(AVVideoView.ILiveRenderMode.SCALE_TO_FIT);
                minorView.setSameDirectionRenderMode(AVVideoView.ILiveRenderMode.SCALE_TO_FIT);
                if (i == 0) {
                    minorView.setGestureListener(mGestureListener);
                } else {
                    // A final copy of the loop index is captured so each listener swaps its own
                    // slot.
                    final int index = i;
                    minorView.setDragable(true);
                    minorView.setRotate(false);
                    minorView.setGestureListener(new GestureDetector.SimpleOnGestureListener() {

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            avRootView.swapVideoView(0, index);
                            return false;
                        }

                    });
                }
            }
        }
        if (avRootView.getRootViewMode() == MyAVRootView.AVRootViewMode.VideoCall) {
            // In VideoCall mode the View's enabled-mic state is applied when the manager reports
            // the mic off; in any other mode the disabled state is applied when it reports the mic
            // on.
            if (!R1VideoCallManager.getInstance().isEnableMic()) getView().enableMicState();
        } else {
            if (R1VideoCallManager.getInstance().isEnableMic()) getView().disableMicState();
        }

    }

    @Override
    public void hideSmallVideo() {
        final AVRootView avRootView = videoCallManager.getAvRootView();
        final int MAX_MEMB_CNT = 10;
        for (int i = 0; i < MAX_MEMB_CNT; i++) {
            final AVVideoView minorView = avRootView.getViewByIndex(i);
            if (minorView != null) {
                minorView.setVisibility(android.view.View.INVISIBLE);
            }
        }
    }

    /**
     * Attached to root slot 0: a confirmed single tap sends a trace and toggles the control
     * overlay. The other overrides only defer to the default behaviour.
     */
    public GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            LogUtils.d(TAG + "_Video_Call", "test init initVideoViewSetting GestureListener onSingleTapConfirmed ");
            TraceManager.getInstance().sendPing("videochat", "click", "videochathidetools");
            getView().toggleVideoControlView();
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        @Override
        public boolean onContextClick(MotionEvent e) {
            return super.onContextClick(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };

    @Override
    public void takePhoto() {
        R1VideoCallManager.getInstance().beginTakePhoto(callMembers.get(0), "videocall");
    }

    @Override
    public void refreshView() {
        getView().refreshView(getCallState(), getCallDirection());
    }


    /**
     * 一键回家视频 ，转成 视频VideoCall
     */
    @Override
    public void convert2VideoCall() {
        LogUtils.d(TAG + "_Video_Call", "convert2VideoCall");
        videoCallManager.isVideoHomeing = false;
        videoCallManager.isInviteCalling = false;
        videoCallManager.isMakeCalling = false;
        videoCallManager.getAvRootView().setRootViewMode(MyAVRootView.AVRootViewMode.VideoCall);
        setCallState(CallState.OneKeyHomeConvert2VideoCall);
        videoCallManager.getAvRootView().setUserCardEnable(true);
        videoCallManager.getAvRootView().checkUserJoin();
        videoCallManager.sendOneKeyHome2VideoCallRequest(LoginRepository.getInstance().getUserId(), callMembers);
    }

    /**
     * Compares strings exactly with equals and returns true on the first match; a null member
     * list, or no match, gives false.
     */
    public boolean isInCallMember(String userId) {
        boolean isIn = false;
        if (callMembers != null) {
            for (int i = 0; i < callMembers.size(); i++) {
                String mUserId = callMembers.get(i);
                if (mUserId.equals(userId)) {
                    return true;
                }
            }
            return isIn;
        }
        return isIn;
    }

    private static final int RECEIVELOSTRATE_THRESHOLD = 30;
    private static final int SENDLOSTRATE_THRESHOLD = 30;

}
