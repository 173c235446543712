/*
 * Runs the app's video calls and its one-key-home viewing mode by tying TCP messages carried over
 * RxBus to the call SDK's login, call and notification callbacks. A lazily built singleton
 * subscribes its twelve TCP watchers in the constructor, then getInstance initialises the SDK,
 * creates a main-thread handler and a background handler, and registers this object as the SDK
 * listener. An outgoing call first posts a TCP request; the SDK call is placed only when the TCP
 * response handler has logged the SDK in. Incoming TCP requests log the SDK in and wait for the
 * matching SDK incoming call, which is checked against mTargetUserIds before it is accepted or
 * answered busy. Member tables, the current call id, the session id, login queues and timeout
 * messages on the background handler are shared by both channels, and endCall and onDestroy reset
 * them.
 */
package com.evrovan.teemo.r1.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.TraceBean;
import com.evrovan.teemo.r1.bean.tcp.DataWrapper;
import com.evrovan.teemo.r1.bean.tcp.data.NewIncomingCall;
import com.evrovan.teemo.r1.bean.videocall.MyILVCallMemberInfo;
import com.evrovan.teemo.r1.bean.videocall.TcpHomeAbort;
import com.evrovan.teemo.r1.bean.videocall.TcpHungupEndCall;
import com.evrovan.teemo.r1.bean.videocall.TcpHungupRejectCall;
import com.evrovan.teemo.r1.bean.videocall.TcpIReceiveInComingCall;
import com.evrovan.teemo.r1.bean.videocall.TcpOneKeyHome2VideoCall;
import com.evrovan.teemo.r1.bean.videocall.TcpOneKeyHomeCancelRequest;
import com.evrovan.teemo.r1.bean.videocall.TcpOneKeyHomeRequest;
import com.evrovan.teemo.r1.bean.videocall.TcpOneKeyHomeResponse;
import com.evrovan.teemo.r1.bean.videocall.TcpOnline;
import com.evrovan.teemo.r1.bean.videocall.TcpOtherReceiveMyCall;
import com.evrovan.teemo.r1.bean.videocall.TcpVideoCallInRequest;
import com.evrovan.teemo.r1.bean.videocall.TcpVideoCallInviteCancelRequest;
import com.evrovan.teemo.r1.bean.videocall.TcpVideoCallInviteCancelResp;
import com.evrovan.teemo.r1.bean.videocall.TcpVideoCallInviteMeRequest;
import com.evrovan.teemo.r1.bean.videocall.TcpVideoCallInviteRequest;
import com.evrovan.teemo.r1.bean.videocall.TcpVideoCallInviteResponse;
import com.evrovan.teemo.r1.bean.videocall.TcpVideoCallOutRequest;
import com.evrovan.teemo.r1.bean.videocall.TcpVideoCallOutResponse;
import com.evrovan.teemo.r1.bean.videocall.base.CallDirection;
import com.evrovan.teemo.r1.bean.videocall.base.CallState;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.CancelHomeTcpMsg;
import com.evrovan.teemo.r1.bus.message.RefreshMicState;
import com.evrovan.teemo.r1.bus.message.TakePhoto;
import com.evrovan.teemo.r1.bus.message.tcp.TcpReceiveMessage;
import com.evrovan.teemo.r1.business.videocall.VideoCallActivity;
import com.evrovan.teemo.r1.business.videocall.listener.CallMemberListener;
import com.evrovan.teemo.r1.constants.VideoCallConstant;
import com.evrovan.teemo.r1.custom.videocall.MyAVRootView;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.trace.TraceManager;
import com.evrovan.teemo.r1.utils.AppInfoUtils;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.FileUtils;
import com.evrovan.teemo.r1.utils.ImageUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.TimestampUtils;
import com.evrovan.teemo.r1.utils.VideoCallUtils;
import com.evrovan.teemo.r1.utils.VideoSuccessRateTestUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.av.sdk.AVVideoCtrl;
import com.tencent.callsdk.ILVBCallMemberListener;
import com.tencent.callsdk.ILVCallConfig;
import com.tencent.callsdk.ILVCallListener;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.callsdk.ILVCallNotification;
import com.tencent.callsdk.ILVCallNotificationListener;
import com.tencent.callsdk.ILVCallOption;
import com.tencent.callsdk.ILVIncomingListener;
import com.tencent.callsdk.ILVIncomingNotification;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveFunc;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.qalsdk.QALConnListener;
import com.tencent.qalsdk.QALSDKManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The class itself is the SDK listener for incoming calls, call events, notifications, member
 * events and login status. starListen registers the incoming, call and status listeners. init
 * registers the notification listener through ILVCallConfig, and each ILVCallOption built here
 * registers the member listener through setMemberListener(this).
 */
@NBSInstrumented
public class R1VideoCallManager implements
        ILVIncomingListener,
        ILVCallListener,
        ILVCallNotificationListener,
        ILVBCallMemberListener ,
        ILiveLoginManager.TILVBStatusListener {

    /**
     * Log tag; most log lines also append CommonTag so call traffic can be filtered separately.
     */
    private static final String TAG = R1VideoCallManager.class.getSimpleName();
    private static final String BroadCastVideoState = "com.evrovan.teemo.watch.videocallstate";
    public static final String CommonTag = "_Video_Call";
    /**
     * Heartbeat window in seconds that getJoinMembers uses while an invite is pending; a member
     * with no heartbeat for longer than this is left out of the join list.
     */
    public static final long HEAD_TIMEOUT_LONG = 90;
    /**
     * Heartbeat window in seconds outside invites. init also passes it to
     * ILVCallConfig.setTimeOut, so the SDK timeout and the join-list window share one value.
     */
    public static final long HEAD_TIMEOUT_SHORT = 60;
    /**
     * Recomputed on every getJoinMembers call from isInviteCalling, so its stored value only
     * reflects the last computation.
     */
    private long mHeartBeatTime = HEAD_TIMEOUT_LONG;
    /**
     * volatile so the double-checked locking in getInstance publishes the reference safely across
     * threads.
     */
    private static volatile R1VideoCallManager instance;
    /**
     * Handler on the "VideoCallManagerThread" created in init. It is null until init runs, and
     * every timeout, mic and end-check message goes through it.
     */
    private Handler mHandler;
    /**
     * Main-looper handler, assigned by createUIHandler during init; used for the 1 s login retry
     * and to run checkEndCall and onCallEndNotify on the UI thread.
     */
    private static Handler mUiHandler;
    /**
     * Options for the next SDK makeMutiCall or acceptCall. makeVideoCallWithUserIds builds it
     * before the TCP round trip, and makeCall later uses whatever was built last.
     */
    private ILVCallOption mCallOption;

    /**
     * Passed as endResult by onCallEndNotify, so listeners can tell an end caused by the heartbeat
     * check or a forced offline from SDK-reported ends.
     */
    public static final int HeartAckTimeOut = 101010;
    public static final int NetWorkUnAvailable = 101011;

    /**
     * Notification id for the mic on/off messages sent by sendMicEvent and read in
     * onRecvNotification. 1537 is 0x601, and because it is a case label next to 0x81..0x88 (and
     * 0x90, 0x600, 0x800 in getNotificationInfo), Java would refuse to compile it if it equalled
     * any of them.
     */
    private static final int CUSTOM_CALL_MIC_EVENT = 1537; //自己自定义MIC事件通知的ID

    private boolean isSDKLogouted = false;


    /**
     * Application context given to init; generatePicFromBytesI420 uses it to save captured frames.
     */
    private Context context;
    /**
     * Screen-level listener that receives onCallEstablish, onCallEnd and onException after this
     * manager has done its own bookkeeping; cleared by clearListener 500 ms after
     * removeCallListener.
     */
    private ILVCallListener callListener;

    /**
     * Receives onForceOffline; when it is null the manager ends the current call itself.
     */
    private ILiveLoginManager.TILVBStatusListener userStatusListener;

    /**
     * Holds every TCP watcher subscription made by the constructor.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    /**
     * Video layout shared by all member and camera logic. resetAVRootView clears it to null, and
     * the next getAvRootView call builds and registers a fresh one.
     */
    private MyAVRootView avRootView;
    /**
     * Local user's mic state, taken from the call option's auto flags when a call starts or is
     * accepted and updated by mic events for the local id.
     */
    private boolean enableMic = true;
    /**
     * Local user's camera state; updated from call options, enableCamera and onCameraEvent for the
     * local id.
     */
    private boolean enableCamera = true;

    public boolean isEnableMic() {
        return enableMic;
    }

    public void setEnableMic(boolean enableMic) {
        this.enableMic = enableMic;
    }

    public boolean isEnableCamera() {
        return enableCamera;
    }

    public void setEnableCamera(boolean enableCamera) {
        this.enableCamera = enableCamera;
    }

    public boolean isSwitchVideo = false;
    /**
     * UI listener for member, camera and mic changes; mic changes reach it only through
     * CALL_MIC_EVENT messages on the background handler.
     */
    private CallMemberListener mILVBCallMemberListener;

    /**
     * Remote user ids of the current attempt; index 0 is what getTargetUserId returns. Every call
     * path clears and refills it, and isVideoCallValid compares SDK incoming callers against it.
     */
    private List<Long> mTargetUserIds = new ArrayList<>();

    /**
     * Per-member state keyed by user id string: mic, camera, join flag and last heartbeat in
     * seconds. putCallMember is the only place that inserts entries.
     */
    private HashMap<String, MyILVCallMemberInfo> mMapMembers = new HashMap<>();

    /**
     * Ids shown in one-key-home layout mode, in insertion order with no duplicates because every
     * add checks contains first.
     */
    private List<String> oneKeyHomeMembers = new ArrayList<>();
    /**
     * Ids of everyone in the video call, duplicate-free like oneKeyHomeMembers. endCall and
     * sendHunup_rejectCallTcp send their TCP hang-up to these ids minus the local user.
     */
    private List<String> videoCallMembers = new ArrayList<>();


    /**
     * True from the start of an outgoing call or one-key-home until makeAction reports a result;
     * makeAction calls back only while this or isInviteCalling is set.
     */
    public boolean isMakeCalling = false;
    /**
     * True while an invite into an existing call is pending. It widens the heartbeat window to
     * HEAD_TIMEOUT_LONG and is cleared when the invited target joins or a result is reported.
     */
    public boolean isInviteCalling = false;
    /**
     * True while a one-key-home request is active; it makes onNewIncomingCall accept the device's
     * call silently and changes how TCP call-ins are handled.
     */
    public boolean isVideoHomeing = false;

    /**
     * Receiver of call start and result codes; makeAction, the offline timers and the one-key-home
     * response report through it.
     */
    private MakeCallCallBack mMakeCallCallBack;
    private AVRootView oneKeyHomeAvRootView;

    //SDK登录成功前收到的来电先缓存在这里
    public List<NewIncomingCall> cachedNewIncomingCall = new ArrayList<>();

    /**
     * Caller id from the latest TCP call-in or invite; getJoinMembers adds it to the join list
     * while a call or invite is in progress.
     */
    private String targetUserId;
    /**
     * Display name and avatar (next field) put into the VideoCallActivity bundle; filled from TCP
     * requests or, for background calls without TCP, by updateTcpUserName.
     */
    private String targetUserName;
    private String targetUserImage;
    /**
     * SDK call id of the current call, 0 when none. getCurrentCallId falls back to the copy in
     * CacheVariableUtils when this is 0.
     */
    private int currentCallId;

    /**
     * False from the start of an SDK login until loginSuccess. While it is false,
     * onNewIncomingCall queues calls in cachedNewIncomingCall instead of handling them.
     */
    public boolean AVSDKLoginSuccess = false;

    /**
     * Login requests that arrived while another login was in progress. Each map holds one key,
     * key_justlogin with a signature or key_login_makecall with a call-out response, and
     * setBeinglogin(false) replays them.
     */
    private List<Map<String,Object>> cachedLoginArray = new ArrayList<>();

    /**
     * Map keys that tell setBeinglogin which replay to run for a queued entry.
     */
    private  String key_login_makecall = "LOGIN_AND_MAKECALL";
    private  String key_justlogin = "JUST_LOGIN";

    /**
     * Set while an SDK login is in flight so concurrent requests are queued or ignored instead of
     * starting a second login.
     */
    private boolean isBeingLogin = false;
    /**
     * When true, isCallSDKUserLogined reports false even if the SDK has a login user, which forces
     * toLoginSDK to log in again.
     */
    private boolean loginTryFailed = false;

    /**
     * Callback of the login in flight, kept in a field so the delayed loginAgain retry can report
     * to the original caller; endCall drops it.
     */
    private ILiveCallBack mCurrentLoginILiveCallBack;

    /**
     * Call type of the current call; the accept methods fall back to it when they get a type of 0
     * or less.
     */
    private int currentCallType;
    public static int maxShownVideoViewCount = 4;

    /**
     * Reset together with callState by cleanCallStatus.
     */
    public CallDirection callDirection = CallDirection.InvalideType;
    public CallState callState = CallState.InValide;

    /**
     * Nulls the three listeners; removeCallListener posts it 500 ms later so callbacks that arrive
     * during teardown still reach the old listeners.
     */
    public Runnable clearListener = new Runnable() {

        @Override
        public void run() {
            if (callListener != null) {
                callListener = null;
            }
            if (mILVBCallMemberListener != null) {
                mILVBCallMemberListener = null;
            }
            if (mMakeCallCallBack != null) {
                mMakeCallCallBack = null;
            }
        }
    };

    /**
     * Posted 100 ms after endCall. Resetting the call id and hasEndCall lets the next call's
     * endCall reach the SDK again, and until then repeated endCall calls do not.
     */
    public Runnable clearCallIdRunnable = new Runnable() {
        @Override
        public void run() {
            setCurrentCallId(0);
            hasEndCall = false;
            LogUtils.d(TAG+CommonTag,"onCallEnd clearCallIdRunnable currentCallId:"+0+",hasEndCall:"+hasEndCall);
        }
    };

    /**
     * How many times onCallEnd has run for each call id (as a string). setCurrentCallId resets it
     * to 0, and onCallEnd runs its body only when the count is 0. Example: call 42 ended by the
     * SDK and then by a TCP hang-up runs once, because the first pass stores "42" -> 1.
     */
    public Map<String, Integer> onCallEndTimes = new HashMap<>();
    /**
     * Set after the first SDK endCall for the current call so later endCall calls skip the SDK;
     * cleared by clearCallIdRunnable.
     */
    private boolean hasEndCall = false;

    public Long getCurrentUserId() {
        return LoginRepository.getInstance().getUserId();
    }

    /**
     * Stores the main-looper handler in the static field as well as returning it.
     */
    private Handler createUIHandler() {
        mUiHandler = new Handler(Looper.getMainLooper());
        return mUiHandler;
    }

    /**
     * Subscribes every TCP watcher when the singleton is built. Their handlers use mHandler, which
     * only exists after init, and getInstance calls init right after this constructor.
     */
    private R1VideoCallManager() {
        initCallOutTcpResWatcher();
        initCallInTcpWatcher();
        initVideoCallInviteMeTcpWatcher();
        initVideoCallCancelInviteMeRequestTcpWatcher();
        initVideoCallInviteOtherRespTcpWatcher();
        initVideoCallInviteCancelRespTcpWatcher();
        initVideoCallOneKeyHomeMeRespTcpWatcher();
        initOtherReceiveMyCallTcpWatcher();
        initOnlineTcpWatcher();
        initHomeAbortTcpWatcher();
        initHungUpRejctCallTcpWatcher();
        initHungUpEndCallTcpWatcher();
    }

    /**
     * Returns the first target id as a string, or "" when there is none. It reads mTargetUserIds,
     * not the targetUserId field. Example: [1001, 1002] gives "1001".
     */
    public String getTargetUserId() {
        String result = "";
        if(mTargetUserIds!=null && mTargetUserIds.size()>0){
            result +=mTargetUserIds.get(0)+"";
        }
        return result;
    }

    /**
     * Returns the member entry for id, creating one with the mic on if it is missing. The entry
     * goes into mMapMembers before onMemberEvent(id, true) runs. onMemberEvent calls
     * changeJoinStatus, which would call putCallMember again if the entry were still missing.
     * Whether or not the entry is new, the id is also added to videoCallMembers.
     */
    private MyILVCallMemberInfo putCallMember(String id) {//添加一个通话成员
        MyILVCallMemberInfo result;
        result = mMapMembers.get(id);
        if (result == null) {
            result = new MyILVCallMemberInfo(id);
            result.setMicEnable(true);
            mMapMembers.put(id, result);
            LogUtils.d(TAG + CommonTag,"putCallMember :"+result.toString());
            onMemberEvent(id, true);
        }
        LogUtils.d(TAG + CommonTag,"putCallMember show_members:"+ MyILVCallMemberInfo.showListInfo(mMapMembers));

        if(!videoCallMembers.contains(id)){
                videoCallMembers.add(id);
        }
        return result;
    }

    /**
     * Removes the member and fires onMemberEvent(id, false) only if it was in the table; the
     * removal from both id lists happens either way.
     */
    private void removeCallMember(String id) {//移除一个通话成员
        if (mMapMembers.containsKey(id)) {
            MyILVCallMemberInfo info = mMapMembers.get(id);
            LogUtils.d(TAG + CommonTag,"removeCallMember :"+info.toString());
            mMapMembers.remove(id);
            onMemberEvent(id, false);
        }
        LogUtils.d(TAG + CommonTag,"removeCallMember show_members:"+ MyILVCallMemberInfo.showListInfo(mMapMembers));
        if(videoCallMembers.contains(id)){
                videoCallMembers.remove(id);
        }
        if(oneKeyHomeMembers.contains(id)){
                oneKeyHomeMembers.remove(id);
        }
    }

    /**
     * Unknown ids are added only when the camera opens; a close for an unknown id is ignored.
     * Opening also marks the member joined and refreshes its heartbeat, so getJoinMembers keeps
     * it.
     */
    public void changeCameraStatus(String id, boolean open) {//改变摄像头状态
        MyILVCallMemberInfo result = mMapMembers.get(id);
        if (result == null && open) {
            result = putCallMember(id);
        }
        if (result != null) {
            result.setCameraEnable(open);
            if (open) {
                result.setJoin(true);
                result.setHeartbeatTimestamp(ILiveFunc.getCurrentSec());
            }
        }
    }

    /**
     * Same rules as changeCameraStatus, applied to the mic flag; doMicEvent calls it.
     */
    private void changeMicStatus(String id, boolean open) {//改变话筒状态
        MyILVCallMemberInfo result = mMapMembers.get(id);
        if (result == null && open) {
            result = putCallMember(id);
        }
        if (result != null) {
            result.setMicEnable(open);
            if (open) {
                result.setJoin(true);
                result.setHeartbeatTimestamp(ILiveFunc.getCurrentSec());
            }
        }
    }

    /**
     * A join for an unknown id creates the entry; a leave for an unknown id does nothing.
     */
    private void changeJoinStatus(String id, boolean join) {//改变成员状态
        MyILVCallMemberInfo result = mMapMembers.get(id);
        if (result == null && join) {
            result = putCallMember(id);
        }
        if (result != null) {
            result.setJoin(join);
        }
    }

    /**
     * Returns true only when a new entry was created. An existing entry gets the new time and is
     * marked joined, but the method still returns false. Heartbeat notifications pass autoAdd
     * false, so heartbeats from ids not already in the table are dropped.
     */
    public boolean updateTimeMember(String id, long time, boolean autoAdd) {//更新心跳时间
        boolean bChange = false;
        MyILVCallMemberInfo result = mMapMembers.get(id);
        if (result == null) {
            if (autoAdd) {
                result = putCallMember(id);
                bChange = true;
            }
        } else {
            result.setHeartbeatTimestamp(time);
            result.setJoin(true);
        }
        return bChange;
    }

    /**
     * Adds the user to the one-key-home list and, through add2VideoCallMember, to the video-call
     * list; the log shows the list as ",a,b".
     */
    public void add2OneKeyHomeMember(String userId){
        if(!oneKeyHomeMembers.contains(userId)){
            oneKeyHomeMembers.add(userId);
            LogUtils.d(TAG+CommonTag,"addMember "+userId+" to oneKeyHomeMembers");
        }
        String result = "";
        for(String id:oneKeyHomeMembers){
            result+=","+id;
        }
        LogUtils.d(TAG+CommonTag,"oneKeyHomeMembers:"+result);
        add2VideoCallMember(userId);

    }

    /**
     * Removes the user from both the one-key-home and video-call lists.
     */
    public void removeFromeOneKeyHomeMember(String userId){
        if(oneKeyHomeMembers.contains(userId)){
            oneKeyHomeMembers.remove(userId);
            LogUtils.d(TAG+CommonTag,"removeMember"+userId+" from oneKeyHomeMembers");
        }
        String result = "";
        for(String id:oneKeyHomeMembers){
            result+=","+id;
        }
        LogUtils.d(TAG+CommonTag,"oneKeyHomeMembers:"+result);
        removeFromVideoCallMember(userId);

    }

    public boolean isInOneKeyHomeMember(String userId){
        boolean result = false;
        if(oneKeyHomeMembers.contains(userId)){
            result=true;
        }
        return result;
    }

    /**
     * Joins ids with commas; a null list gives "". Example: ["7","8","9"] gives "7,8,9".
     */
    public String convertList2String(List<String> list){
        String result = "";
        if(list!=null){
            if(list.size()==1){
                result = list.get(0);
            }else{
                result = list.get(0);
                for(int i = 1;i<list.size();i++){
                    result+=","+list.get(i);
                }

            }
        }

        return result;
    }


    public void add2VideoCallMember(String userId){
        if(!videoCallMembers.contains(userId)){
            videoCallMembers.add(userId);
            LogUtils.d(TAG+CommonTag,"addMember "+userId+" to videoCallMembers");
        }

    }

    /**
     * remove is given a String, so the List.remove(Object) overload removes the matching id rather
     * than an index.
     */
    public void removeFromVideoCallMember(String userId){
        if(videoCallMembers.contains(userId)){
            videoCallMembers.remove(userId);
            LogUtils.d(TAG+CommonTag,"removeMember "+userId+" from videoCallMembers");
        }

    }

    /**
     * The first caller builds the instance, runs init with the application context and registers
     * the SDK and network listeners; later callers get the same object.
     */
    public static R1VideoCallManager getInstance() {

        if (instance == null) {

            synchronized (R1VideoCallManager.class) {

                if (instance == null) {
                    LogUtils.d(TAG,"R1VideoCallManager createNewInstance !");

                    instance = new R1VideoCallManager();
                    instance.init(MyApplication.getInstance());
                    instance.starListen();
                }
            }
        }

        return instance;
    }


    /**
     * Builds a view from the application context when none exists, registers it with the SDK
     * through initAvView and makes the local video full screen. Many member and camera methods
     * call this, so any of them can create a new view after resetAVRootView.
     */
    public MyAVRootView getAvRootView() {
        if (avRootView == null) {
            avRootView = new MyAVRootView(MyApplication.getInstance());
            R1VideoCallManager.getInstance().initAvView(avRootView);
            avRootView.setLocalFullScreen(true);
            LogUtils.d(TAG+CommonTag, "test crash avRootView was null,create NewAvRootView:"+avRootView);
            LogUtils.d(TAG+CommonTag, "MyApplication.getInstance().getResources().getConfiguration().orientation:"+MyApplication.getInstance().getResources().getConfiguration().orientation+"   ,AvRootView:"+avRootView);

        }
        return avRootView;
    }

    /**
     * Records the view, sets hasInitAVRootView and returns the SDK's initAvView result code
     * unchanged.
     */
    public int initAvView(MyAVRootView avRootView) {
        this.avRootView = avRootView;
        LogUtils.d(TAG+CommonTag, "test crash initAvRootView:"+avRootView);
        hasInitAVRootView = true;
        return ILVCallManager.getInstance().initAvView(avRootView);
    }


    /**
     * Initialises the SDK and its call module with this object as notification listener, then
     * creates both handlers. The call config turns off server timestamps, uses HEAD_TIMEOUT_SHORT
     * as the timeout and turns on auto-busy.
     */
    public void init(Context context) {
        LogUtils.d(TAG+CommonTag, "ILVCallManager init ");
        this.context = context;
        ILiveSDK.getInstance().initSdk(context, 1400025837, 10960);
        // 初始化视频通话
        ILVCallManager.getInstance().init(new ILVCallConfig()
                .setServerTimeStamp(false)
                .setNotificationListener(this)
                .setTimeOut(HEAD_TIMEOUT_SHORT)
                .setAutoBusy(true));

        createUIHandler();
        HandlerThread t = new HandlerThread("VideoCallManagerThread");
        t.start();
        // All delayed work of the manager is handled here on the background thread: offline and
        // TCP timeouts, invite and one-key-home timeouts, mic events, the periodic end check and
        // the login-flag reset.
        mHandler = new Handler(t.getLooper()) {
            @Override
            public void handleMessage(Message msg) {

                String userId = "";
                String userName = R1UserManager.getInstance().getUserNameFromUserId(userId);
                switch (msg.what) {
                    // Sent 5 s after a positive invite response, or at once when the invited
                    // device is reported offline, unless resetTcpOfflineTimer removes it first. It
                    // calls the callback directly, so unlike makeAction it leaves isMakeCalling
                    // and isInviteCalling as they are.
                    case MakeCallCallBack.ACTION_ERROR_INVITE_OFF_LINE: //video_invite,offline
                    {
                        if(mMakeCallCallBack!=null){
                            mMakeCallCallBack.doMakeCallReturn("", "", MakeCallCallBack.ACTION_ERROR_INVITE_OFF_LINE,R1VideoCallManager.getInstance().getSessionId_DoNotDisturbe());
                        }

                        TraceBean traceBean = TraceBean.createOfflineBean("-1", "-1", "-1");
                        TraceManager.getInstance().sendPing(traceBean);
                        LogUtils.d(TAG, "ACTION_ERROR_INVITE_OFF_LINE was triggered ");
                        break;
                    }

                    // Sent by send_OFF_LINE_MSG_DELAY after a call-out or one-key-home response; a
                    // later online or received-call TCP message, or the call being established,
                    // removes it through resetTcpOfflineTimer.
                    case MakeCallCallBack.ACTION_ERROR_OFF_LINE:
                    {
                        LogUtils.d(TAG, "ACTION_ERROR_OFF_LINE was triggered ");

                        if(mMakeCallCallBack!=null){
                            mMakeCallCallBack.doMakeCallReturn("", "", MakeCallCallBack.ACTION_ERROR_OFF_LINE,R1VideoCallManager.getInstance().getSessionId_DoNotDisturbe());
                        }

                        TraceBean traceBean = TraceBean.createOfflineBean("-1", "-1", "-1");
                        TraceManager.getInstance().sendPing(traceBean);
                        break;
                    }

                    // Armed when a call-out, invite or one-key-home TCP request is sent; each
                    // response watcher removes it, so it only fires when no response came within
                    // CALL_TCP_TIMEOUT_DELAY.
                    case CALL_TCP_TIMEOUT:
                        makeAction(userId, userName, MakeCallCallBack.ACTION_ERROR_TCP_TIMEOUT, R1VideoCallManager.getInstance().getSessionId_DoNotDisturbe());
                        break;

                    // Armed after an invite response and removed at the start of every makeAction,
                    // so it fires only when nothing else has reported a result first.
                    case CALL_INVITE_TIMEOUT:{

                        TraceBean traceBean = TraceBean.createHungUpBean("timeout",R1VideoCallManager.getInstance().getSessionId_DoNotDisturbe());
                        TraceManager.getInstance().sendPing(traceBean);

                        makeAction(userId, userName, MakeCallCallBack.ACTION_ERROR_CALL_TIMEOUT, R1VideoCallManager.getInstance().getSessionId_DoNotDisturbe());
                        LogUtils.d(TAG+CommonTag, "CALL_INVITE_TIMEOUT");
                        break;
                    }

                    // obj holds the user id string and arg1 is 1 for open, 0 for closed;
                    // doMicEvent sends it 2 s delayed and enableMic sends it at once.
                    case CALL_MIC_EVENT:{
                        if(mILVBCallMemberListener!=null){
                            mILVBCallMemberListener.onMicEvent((String) msg.obj,msg.arg1==1);
                        }
                        break;
                    }

                    // Armed after a positive one-key-home response with the camera on, and removed
                    // when the device's incoming call is accepted in onNewIncomingCall.
                    case ACTION_ERROR_CALL_WAIT_ONEKEYHOME_TIMEOUT:{
                        TraceBean traceBean = TraceBean.createHungUpBean("timeout",R1VideoCallManager.getInstance().getSessionId_DoNotDisturbe());
                        TraceManager.getInstance().sendPing(traceBean);
                        makeAction(userId, userName, MakeCallCallBack.ACTION_ERROR_WAIT_ONEKEYHOME_TIMEOUT, R1VideoCallManager.getInstance().getSessionId_DoNotDisturbe());
                        break;
                    }

                    // Reschedules itself every CHECK_END_CALL_DELAY and runs checkEndCall on the
                    // main thread. onCallEstablish starts the cycle; onCallEnd, or checkEndCall
                    // once it decides to end, stops it.
                    case CHECK_END_CALL:{
                        mHandler.removeMessages(CHECK_END_CALL);
                        mHandler.sendEmptyMessageDelayed(CHECK_END_CALL,CHECK_END_CALL_DELAY);
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                checkEndCall();
                            }
                        });
                        break;
                    }

                    // Clears the flag directly instead of calling setBeinglogin(false), so queued
                    // login requests are not replayed by this path.
                    case RESET_BEINGLOGIN:{
                        isBeingLogin = false;
                        LogUtils.d(TAG,"test login RESET_BEINGLOGIN set isBeingLogin false");
                        break;
                    }

                    default:
                        break;
                }
            }

        };
    }

    /**
     * Message code and period (20,000 ms) of the repeating end-of-call check.
     */
    private static final int CHECK_END_CALL = 105;
    private static final int CHECK_END_CALL_DELAY = 20000;

    public static final int RESET_BEINGLOGIN = 106;
    public static final int RESET_BEINGLOGIN_DELAY = 5;
    /**
     * Registers this object for incoming calls, call events and user status, and registers a
     * connectivity receiver on the application context; getInstance calls it once for the
     * singleton.
     */
    public void starListen() {
        ILVCallManager.getInstance().addIncomingListener(this);
        ILVCallManager.getInstance().addCallListener(this);
        ILiveLoginManager.getInstance().setUserStatusListener(this);

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        MyApplication.getInstance().registerReceiver(new ConnectionChangeReceiver(),intentFilter);
        LogUtils.d(TAG+CommonTag, "ILVCallManager init IncomingListener ");
    }


    /**
     * Private message codes for mHandler. They must stay distinct from each other and from the
     * MakeCallCallBack codes -5 and -8, which the same handler also uses as message codes.
     */
    private static final int CALL_TCP_TIMEOUT = 100;
    private static final int CALL_INVITE_TIMEOUT = 101;

    private static final int CALL_MIC_EVENT = 102;

    private static final int ACTION_ERROR_CALL_WAIT_ONEKEYHOME_TIMEOUT = 104;


    /**
     * Handles the server's answer to a call-out. It traces the answer, records the receipt time,
     * logs in and places the SDK call (or queues that behind a login in flight), cancels the TCP
     * timeout and, for an online device user, arms the 5 s offline timer.
     */
    public void initCallOutTcpResWatcher(){
        Subscription subscription = RxBus.getDefault().toObservable(TcpVideoCallOutResponse.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TcpVideoCallOutResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                    }

                    @Override
                    public void onNext(TcpVideoCallOutResponse tcpVideoCallOutResponse) {

                        TraceBean traceBean = TraceBean.createReceiveCallRespBean(tcpVideoCallOutResponse.type,tcpVideoCallOutResponse);
                        TraceManager.getInstance().sendPing(traceBean);

                        LogUtils.d(TAG,"receive callout response, removeMessages(CALL_TCP_TIMEOUT)");

                        VideoSuccessRateTestUtils.setVideocall_receive_tcp_stamp(System.currentTimeMillis());

                        long server_stamp = tcpVideoCallOutResponse.data.server_stamp;
                        adjustServerTimeStamp(server_stamp);

                        // The login-and-call starts before the TCP timeout is removed; both run on
                        // the main thread, so the timeout message cannot run in between.
                        LoginSdkAndMakeCall(tcpVideoCallOutResponse);

                        mHandler.removeMessages(CALL_TCP_TIMEOUT);
                        // Checks only the first response entry: a device user with stat 1 gets a
                        // fresh offline timer, so ACTION_ERROR_OFF_LINE is reported if nothing
                        // confirms the device within 5 s.
                        if (R1UserManager.getInstance().isDeviceUser(""+tcpVideoCallOutResponse.data.resp.get(0).to_id) && tcpVideoCallOutResponse.data.resp.get(0).stat ==1) {
                            resetTcpOfflineTimer();
                            LogUtils.d(TAG,"initCallOutTcpResWatcher  send_OFF_LINE_MSG_DELAY!");
                            send_OFF_LINE_MSG_DELAY();
                        }
                    }

                });
        compositeSubscription.add(subscription);
    }

    public void adjustServerTimeStamp(long server_stamp) {
    }


    /**
     * Handles a TCP call request from another user. It stores the sender's TCP stamp, clears the
     * one-key-home lock for the sender (so the later SDK call is not rejected), answers with a TCP
     * online message and splits on data.source.
     */
    public void initCallInTcpWatcher(){

        Subscription subscription = RxBus.getDefault().toObservable(TcpVideoCallInRequest.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TcpVideoCallInRequest>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                    }

                    @Override
                    public void onNext(TcpVideoCallInRequest tcpVideoCallInRequest) {

                        TraceBean traceBean = TraceBean.createReceiveCallInBean(tcpVideoCallInRequest.type,tcpVideoCallInRequest);
                        TraceManager.getInstance().sendPing(traceBean);

                        VideoSuccessRateTestUtils.setVideocall_in_receive_tcp(System.currentTimeMillis());
                        VideoCallUtils.setTcpCallStampForUser(""+tcpVideoCallInRequest.data.from_user_id, tcpVideoCallInRequest.data.stamp);

                        String toId = ""+tcpVideoCallInRequest.data.from_user_id ;
                        CacheVariableUtils.getInstance().setOneKeyHomeLocked(toId,false);

                        // The online reply goes out before the offline/online split, so the sender
                        // gets it even when the request is later dropped as overdue or busy.
                        responseOnlineTcp(tcpVideoCallInRequest.data.from_user_id,tcpVideoCallInRequest.localSession);
                        if(tcpVideoCallInRequest.data.source.equals("offline")){
                            dealWithOfflineCallIn(tcpVideoCallInRequest);
                        }else{
                            adjustServerTimeStamp(tcpVideoCallInRequest.data.server_stamp);
                            dealWithOnlineCallIn(tcpVideoCallInRequest);

                        }
                    }

                });
        compositeSubscription.add(subscription);
    }

    /**
     * An online invite is taken only when no one-key-home is active and no call is in progress.
     * Taking it stores the inviter as the target and logs the SDK in; the SDK's incoming call is
     * then matched against mTargetUserIds in onNewIncomingCall.
     */
    public void dealWithOnlineInviteMe(TcpVideoCallInviteMeRequest tcpVideoCallInviteMeRequest) {
        if(isVideoHomeing){
            String from_name = tcpVideoCallInviteMeRequest.data.from_name;
        }else if(VideoCallUtils.isInAnVideoCall()){//已在一个视频通话中
            String from_name = tcpVideoCallInviteMeRequest.data.from_name;
        }else{

            targetUserName = tcpVideoCallInviteMeRequest.data.from_name;
            targetUserImage = tcpVideoCallInviteMeRequest.data.from_head_url;
            targetUserId = tcpVideoCallInviteMeRequest.data.from_user_id+"";

            mTargetUserIds.clear();
            mTargetUserIds.add(tcpVideoCallInviteMeRequest.data.from_user_id);

            justLoginSdk(tcpVideoCallInviteMeRequest.data.sig);

        }
    }

    /**
     * An offline invite is dropped when older than 60 s, during one-key-home or during a call.
     * Otherwise it records the inviter, marks the busy state OffLineTcpCallIn so onNewIncomingCall
     * routes the SDK call to the already-open screen, logs the SDK in, and opens VideoCallActivity
     * at once or stores the stamp until the home screen is shown.
     */
    public void dealWithOfflineInviteMe(TcpVideoCallInviteMeRequest tcpVideoCallInviteMeRequest) {
        LogUtils.d(TAG+CommonTag,"tcp apply invite me videocall   offline:"+tcpVideoCallInviteMeRequest.data.stamp);
        if(isOfflineCallOverDued(tcpVideoCallInviteMeRequest.data.stamp)){
            LogUtils.d(TAG+CommonTag,"tcp apply invite me videocall overdue ,just pass it :"+tcpVideoCallInviteMeRequest.data.stamp);

        }else if(isVideoHomeing){
            String from_name = tcpVideoCallInviteMeRequest.data.from_name;
        }else if(VideoCallUtils.isInAnVideoCall()){//已在一个视频通话中
            String from_name = tcpVideoCallInviteMeRequest.data.from_name;
        }else {

            VideoCallUtils.setInterruptedAutoConnect(true);


            targetUserName = tcpVideoCallInviteMeRequest.data.from_name;
            targetUserImage = tcpVideoCallInviteMeRequest.data.from_head_url;
            targetUserId = tcpVideoCallInviteMeRequest.data.from_user_id + "";

            mTargetUserIds.clear();
            mTargetUserIds.add(tcpVideoCallInviteMeRequest.data.from_user_id);


            VideoCallUtils.setCallBusyState(VideoCallUtils.CallBusyState.OffLineTcpCallIn);

            justLoginSdk(tcpVideoCallInviteMeRequest.data.sig);
            //判断HomeActivity 是否展示
            if (AppInfoUtils.isHomeActivityShowed()) {
                //直接进入VideoCallActivity
                go2VideoCallActivity(tcpVideoCallInviteMeRequest.data.stamp);
                LogUtils.d(TAG,"test push isHomeActivityShowed true -  just  Jump ");

            } else {
                //记录呼叫时间,等待HomeActivity启动后再跳转
                VideoCallUtils.setOfflineCallInStamp(tcpVideoCallInviteMeRequest.data.stamp);
                LogUtils.d(TAG,"test push isHomeActivityShowed false - wait HomeActivity 2 Jump ");
            }
            LogUtils.d(TAG + CommonTag, "just login sdk and show videocallActivity!");

        }
    }

    /**
     * A call-in from a member of the current one-key-home turns the home session into a call:
     * while Connecting only the home flags are cleared, while Connected or HasVideo the home
     * session is ended first. During those states a caller who is not a home member is dropped; in
     * other states the call is taken only when no call is in progress.
     */
    public void dealWithOnlineCallIn(TcpVideoCallInRequest tcpVideoCallInRequest) {

        String userId = ""+tcpVideoCallInRequest.data.from_user_id ;
        String from_name = tcpVideoCallInRequest.data.from_name;



        LogUtils.d(TAG + CommonTag, "tcp videocallin online - isVideoHomeing:" + isVideoHomeing + ",OneKeyHomeSate:" + VideoCallUtils.getOnekeyHomeState()
                + ",isInHomingUserId:" + (isInHomingUserId(userId)) + ",isInAnVideoCall:" + (VideoCallUtils.isInAnVideoCall()));
        if(isVideoHomeing && VideoCallUtils.getOnekeyHomeState() == VideoCallUtils.OneKeyHomeSate.Connecting){
            if (isInHomingUserId(userId)) {
                cleanOneKeyHomeFlag();
                //直接进入通话
                dealwithCallIn(tcpVideoCallInRequest);
            }
        }else if(isVideoHomeing && ( VideoCallUtils.getOnekeyHomeState() == VideoCallUtils.OneKeyHomeSate.Connected
                || VideoCallUtils.getOnekeyHomeState() == VideoCallUtils.OneKeyHomeSate.HasVideo)){
            if (isInHomingUserId(userId)) {
                LogUtils.d(TAG,"dealWithOnlineCallIn endOneKeyHome()");
                endOneKeyHome();
                //直接进入通话
                dealwithCallIn(tcpVideoCallInRequest);
            }
        }else if(!VideoCallUtils.isInAnVideoCall()){//不在视频通话中
            dealwithCallIn(tcpVideoCallInRequest);
        }

    }

    /**
     * Makes the caller the sole target and starts the SDK login; the call itself arrives later
     * through onNewIncomingCall.
     */
    public void dealwithCallIn(TcpVideoCallInRequest tcpVideoCallInRequest) {
        targetUserName = tcpVideoCallInRequest.data.from_name;
        targetUserImage = tcpVideoCallInRequest.data.from_head_url;
        targetUserId = tcpVideoCallInRequest.data.from_user_id+"";

        mTargetUserIds.clear();
        mTargetUserIds.add(tcpVideoCallInRequest.data.from_user_id);
        justLoginSdk(tcpVideoCallInRequest.data.sig);
    }

    /**
     * Drops requests older than 60 s and requests received during a call. Otherwise it follows the
     * same path as an offline invite: busy state OffLineTcpCallIn, SDK login, then open the call
     * screen now or after the home screen appears.
     */
    public void dealWithOfflineCallIn(TcpVideoCallInRequest tcpVideoCallInRequest) {
        LogUtils.d(TAG + CommonTag, "tcp apply call in offline:" + tcpVideoCallInRequest.toString());
        if (isOfflineCallOverDued(tcpVideoCallInRequest.data.stamp)) {
            LogUtils.d(TAG + CommonTag, "tcp apply call in  overdue ,just pass it !");
        } else if (!VideoCallUtils.isInAnVideoCall()) {//不在一个视频通话当中

            VideoCallUtils.setInterruptedAutoConnect(true);

            targetUserName = tcpVideoCallInRequest.data.from_name;
            targetUserImage = tcpVideoCallInRequest.data.from_head_url;

            mTargetUserIds.clear();
            mTargetUserIds.add(tcpVideoCallInRequest.data.from_user_id);


            VideoCallUtils.setCallBusyState(VideoCallUtils.CallBusyState.OffLineTcpCallIn);
            justLoginSdk(tcpVideoCallInRequest.data.sig);
            //判断HomeActivity 是否展示
            if (AppInfoUtils.isHomeActivityShowed()) {
                //直接进入VideoCallActivity
                go2VideoCallActivity(tcpVideoCallInRequest.data.stamp);
                LogUtils.d(TAG,"test push isHomeActivityShowed  true - just jump to VideoCall ");

            } else {
                VideoCallUtils.setOfflineCallInStamp(tcpVideoCallInRequest.data.stamp);
                LogUtils.d(TAG,"test push isHomeActivityShowed false - wait HomeActivity 2 Jump ");
            }
            LogUtils.d(TAG + CommonTag, "just login sdk and show videocallActivity!");
        } else {
            String from_name = tcpVideoCallInRequest.data.from_name;
            LogUtils.d(TAG + CommonTag, "is now In a videocall Just ignore the offline apply ~");
        }
    }
    /**
     * Replies to a call request with a TCP online message. The sender's session id is reused when
     * given; otherwise getSessionId is used, which creates one if this side has none.
     */
    public void responseOnlineTcp(long toUserId, String remoteSesssionId) {
        List<Long> toIds = new ArrayList<>();
        toIds.add(toUserId);
        String localSessionID;

        if(!StringUtils.isBlank(remoteSesssionId)){
            localSessionID =remoteSesssionId;

        }else{
            localSessionID = R1VideoCallManager.getInstance().getSessionId();
        }
        TcpOnline tcpOnline = TcpOnline.create(LoginRepository.getInstance().getUserId(), toIds,localSessionID, TimestampUtils.getAdjustTimeStamp());
        RxBus.getDefault().post(tcpOnline.initTcpMessage());
    }

    /**
     * Opens the incoming-call screen before the SDK call is known, so callId is 0 and callType is
     * fixed at 2. The offline stamp lets the screen relate the later SDK call to this request.
     */
    public void go2VideoCallActivity(long offlineCallStamp) {

        Bundle bundle = new Bundle();
        bundle.putInt("type", CallDirection.CallIn.getValue());
        bundle.putInt("callId", 0);
        bundle.putInt("callType", 2);
        bundle.putString("LocalUserId", "" + LoginRepository.getInstance().getUserId());
        bundle.putStringArrayList("callMembers", (ArrayList<String>) convert2StringFromLong(mTargetUserIds));
        bundle.putString("userName", targetUserName);
        bundle.putString("userHeadImage", targetUserImage);
        bundle.putLong("offlineCallStamp",offlineCallStamp);

        Intent intent = new Intent();
        intent.putExtra("arguments", bundle);
        intent.setClass(MyApplication.getInstance(), VideoCallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getInstance().startActivity(intent);
    }

    /**
     * Both stamps are in milliseconds on the adjusted clock. Example: now 1,000,000 and stamp
     * 930,000 differ by 70,000 > 60,000, so the call is overdue; a difference of exactly 60,000 is
     * not.
     */
    public boolean isOfflineCallOverDued(long offlineCallstamp){
        boolean overdued = false;
        long nowStamp = TimestampUtils.getAdjustTimeStamp();

        if(nowStamp- offlineCallstamp>60*1000){//超过一分钟的离线呼叫直接舍弃
            overdued = true;
        }

        return overdued;
    }


    /**
     * Routes TCP home-abort messages to handleHomeAbortMessage on the main thread.
     */
    public void initHomeAbortTcpWatcher(){
        Subscription subscription = RxBus.getDefault().toObservable(TcpHomeAbort.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TcpHomeAbort>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(TcpHomeAbort tcpHomeAbort) {
                        LogUtils.d(TAG,"receive homeAbort Tcp :"+Thread.currentThread().getName());
                        handleHomeAbortMessage(tcpHomeAbort);

                    }
                });
        compositeSubscription.add(subscription);

    }

    /**
     * Routes TCP end-call hang-ups from peers to handleMessageHungupEndCall, which ends the call
     * through the de-duplicated onCallEnd.
     */
    public void initHungUpEndCallTcpWatcher() {
        Subscription subscription = RxBus.getDefault().toObservable(TcpHungupEndCall.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TcpHungupEndCall>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(TcpHungupEndCall tcpHungupEndCall) {
                        LogUtils.d(TAG,"receive tcpHungupEndCall Tcp :"+Thread.currentThread().getName());
                        handleMessageHungupEndCall(tcpHungupEndCall);

                    }
                });
        compositeSubscription.add(subscription);
    }

    /**
     * Routes TCP reject hang-ups from peers to handleMessageHungupReject.
     */
    public void initHungUpRejctCallTcpWatcher() {
        Subscription subscription = RxBus.getDefault().toObservable(TcpHungupRejectCall.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TcpHungupRejectCall>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(TcpHungupRejectCall tcpHungupRejectCall) {
                        LogUtils.d(TAG,"receive tcpHungupRejectCall Tcp");
                        handleMessageHungupReject(tcpHungupRejectCall);

                    }
                });
        compositeSubscription.add(subscription);
    }

    /**
     * Starts inviting more users into the current call. It clears each invitee's one-key-home
     * lock, makes them the targets, sets both calling flags, tells the callback, posts the TCP
     * invite and arms the TCP timeout. The SDK invite itself is sent by the invite-response
     * watcher through toInviteUser.
     */
    public void videoCallInvite(long from_user_id, List<Long> toIds,String roomId) {

        ArrayList<Long> targetUserIds = new ArrayList<>();
        for(int i = 0;i<toIds.size();i++){
            long targetUserId = toIds.get(i);
            targetUserIds.add(targetUserId);

            String toId = targetUserId+"";
            CacheVariableUtils.getInstance().setOneKeyHomeLocked(toId,false);

        }
        mTargetUserIds.clear();
        mTargetUserIds.addAll(targetUserIds);
        isInviteCalling = true;
        isMakeCalling = true;


        if(mMakeCallCallBack!=null){
            mMakeCallCallBack.doStartMakeCall(currentCallId,convert2StringFromLong(toIds));
        }


        long stamp = TimestampUtils.getAdjustTimeStamp();

        TcpVideoCallInviteRequest tcpVideoCallInviteRequest = TcpVideoCallInviteRequest.create(from_user_id, toIds, roomId, stamp);
        RxBus.getDefault().post(tcpVideoCallInviteRequest.getSendMessage());
        LogUtils.d(TAG+CommonTag,"send videocall invite tcp request:"+tcpVideoCallInviteRequest.toJsonStr());
        LogUtils.d(TAG,"videoCallInvite _ removeMessages(CALL_TCP_TIMEOUT)");
        mHandler.removeMessages(CALL_TCP_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(CALL_TCP_TIMEOUT,VideoCallConstant.CALL_TCP_TIMEOUT_DELAY);
    }

    /**
     * Records a trace, sends the TCP cancel and reports ACTION_ERROR_CANCEL, which reaches the
     * callback only if a call or invite flag is still set.
     */
    public void inviteCancelVideoCallWithUserIds(String userId) {
        TraceBean traceBean = TraceBean.createHungUpBean("cancel_invite",R1VideoCallManager.getInstance().getSessionId_DoNotDisturbe());
        TraceManager.getInstance().sendPing(traceBean);

        sendInviteCancelTcp(userId);
        String userName = R1UserManager.getInstance().getUserNameFromUserId(userId);
        makeAction(userId, userName, MakeCallCallBack.ACTION_ERROR_CANCEL, R1VideoCallManager.getInstance().getSessionId_DoNotDisturbe());
    }

    /**
     * Sends a TCP invite cancel for one user into the room of the current call id. userId must be
     * a decimal number, or Long.parseLong throws NumberFormatException.
     */
    public void sendInviteCancelTcp(String userId) {
        ArrayList<Long> targetUserIds = new ArrayList<>();

        targetUserIds.add(Long.parseLong(userId));

        long from_user_id = getCurrentUserId();
        long stamp = TimestampUtils.getAdjustTimeStamp();

        String roomId = getCurrentCallId()+"";

        TcpVideoCallInviteCancelRequest tcpVideoCallInviteRequest = TcpVideoCallInviteCancelRequest.create(from_user_id, targetUserIds, roomId, stamp);
        RxBus.getDefault().post(tcpVideoCallInviteRequest.getSendMessage());
        LogUtils.d(TAG,"inviteCancelVideoCallWithUserIds _ removeMessages(CALL_TCP_TIMEOUT)");
        mHandler.removeMessages(CALL_TCP_TIMEOUT);
    }


    public void initTargetUserIDs(List<Long> toIds) {

        mTargetUserIds.clear();
        mTargetUserIds.addAll(toIds);
    }

    /**
     * Starts a one-key-home session. A null list does nothing. Otherwise it unlocks and records
     * each target, sets the home flags (isMakeCalling true, isInviteCalling false), posts the TCP
     * request and arms the TCP timeout.
     */
    public void sendOneKeyHomeRequest(long from_userId, List<Long> toIds,String remoteSessionId) {

        LogUtils.d(TAG,"sendOneKeyHomeRequest:");
        if(toIds!=null){

            VideoSuccessRateTestUtils.setOnekeyhome_send_tcp_stamp(System.currentTimeMillis());

            for(int i = 0;i<toIds.size();i++){
                oneKeyHomeMembers.clear();
                String userId = ""+String.valueOf(toIds.get(i));

                CacheVariableUtils.getInstance().setOneKeyHomeLocked(userId,false);
                add2OneKeyHomeMember(userId);

            }
            mTargetUserIds.clear();
            mTargetUserIds.addAll(toIds);

            isMakeCalling = true;
            isInviteCalling = false;
            isVideoHomeing = true;
            long stamp = TimestampUtils.getAdjustTimeStamp();

            // Kept in a field so onNewIncomingCall and endOneKeyHome can cancel it while its data
            // wrapper is still Created or WaitSend.
            currentHomeRequest = TcpOneKeyHomeRequest.create(from_userId, toIds, stamp,remoteSessionId);


            LogUtils.d(TAG+CommonTag_TcpCancel, "send videocall oneKeyHome request:"
                    +currentHomeRequest.toJsonStr()+",removeMessages CALL_TCP_TIMEOUT");
            RxBus.getDefault().post(currentHomeRequest.getSendMessage());

            mHandler.removeMessages(CALL_TCP_TIMEOUT);
            mHandler.sendEmptyMessageDelayed(CALL_TCP_TIMEOUT,VideoCallConstant.CALL_TCP_TIMEOUT_DELAY);
        }

    }

    private static final String CommonTag_TcpCancel = "_Video_Call_TcpCancel_";
    public TcpOneKeyHomeRequest currentHomeRequest;

    /**
     * toIds must hold decimal strings; convert2LongFromString throws NumberFormatException
     * otherwise.
     */
    public void sendOneKeyHome2VideoCallRequest(long from_userId, List<String> toIds){
        long adjustStamp = TimestampUtils.getAdjustTimeStamp();
        TcpOneKeyHome2VideoCall tcpOneKeyHome2VideoCall  = TcpOneKeyHome2VideoCall.create(from_userId,convert2LongFromString(toIds),adjustStamp);

        RxBus.getDefault().post(tcpOneKeyHome2VideoCall.getSendMessage());

        LogUtils.d(TAG+CommonTag,"send oneKeyHome2Videocall request:"+tcpOneKeyHome2VideoCall.toJsonStr());

    }

    /**
     * Parses the message bytes as JSON with the platform default charset and returns data.type. It
     * returns "" when either key is missing or parsing fails. Example: {"data":{"type":"x"}} gives
     * "x".
     */
    public String getTcp_123_28_type(TcpReceiveMessage message){

        String type = "";
        try {
            byte[] data = message.data;
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(new String(data));
            if (jsonObject.has("data")){
                JSONObject subjson = jsonObject.getJSONObject("data");
                if (subjson.has("type")){
                    type = subjson.getString("type");
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return type;
    }

    /**
     * While a login is in flight, the call-out response is queued under key_login_makecall, and
     * setBeinglogin(false) later runs loginAndMakeCallAction with it.
     */
    public void LoginSdkAndMakeCall(TcpVideoCallOutResponse tcpVideoCallOutResponse) {

        if(!getBeingLogin()){
            LogUtils.d(TAG,"test login LoginSdkAndMakeCall");
            loginAndMakeCallAction(tcpVideoCallOutResponse);
        }else{

            Map<String,Object> loginAndMakeCall = new HashMap<>();
            loginAndMakeCall.put(key_login_makecall, tcpVideoCallOutResponse);
            LogUtils.d(TAG,"test login LoginSdkAndMakeCall BeingCached true,just cache it!");
            cachedLoginArray.add(loginAndMakeCall);
        }
    }

    /**
     * Logs the SDK in with the signature from the call-out response, then places the call to every
     * responding user. If the first failure of toLoginSDK is followed by a failed loginAgain
     * retry, this callback's onError reports ACTION_LOGINSDK_ERROR.
     */
    public void loginAndMakeCallAction(final TcpVideoCallOutResponse tcpVideoCallOutResponse){

        VideoSuccessRateTestUtils.setVideocall_start_login_stamp(System.currentTimeMillis());
        String userId = "" + LoginRepository.getInstance().getUserId();
        String sig = tcpVideoCallOutResponse.data.sig;
        toLoginSDK(userId, sig, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {

                VideoSuccessRateTestUtils.setVideocall_login_success_stamp(System.currentTimeMillis());

                List<TcpVideoCallOutResponse.Resp2UserBean> targetUsers = tcpVideoCallOutResponse.data.resp;

                List<String> users = new ArrayList<String>();
                for(int i = 0;i<targetUsers.size();i++){
                    String userId = ""+targetUsers.get(i).to_id;
                    String userName=R1UserManager.getInstance().getUserNameFromUserId(userId);
                    users.add(userId);
                    // A device user reported offline (stat 0) ends the attempt with
                    // ACTION_ERROR_OFF_LINE before any SDK call, but only when a callback is set;
                    // with no callback the loop goes on and the call is placed.
                    if (R1UserManager.getInstance().isDeviceUser(""+targetUsers.get(i).to_id) && targetUsers.get(i).stat ==0 ){
                        if(mMakeCallCallBack != null) {
                            makeAction(userId, userName, MakeCallCallBack.ACTION_ERROR_OFF_LINE, R1VideoCallManager.getInstance().getSessionId_DoNotDisturbe());
                            return ;
                        }
                    }
                    LogUtils.d(TAG,"getStat:"+targetUsers.get(i).stat);
                }

                makeCall(users);
                if(mMakeCallCallBack!=null){
                    mMakeCallCallBack.doStartMakeCall(currentCallId,users);
                }
                LogUtils.d(TAG,"test ANR makeCall finish :"+Thread.currentThread().getName());

            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                makeAction("","",MakeCallCallBack.ACTION_LOGINSDK_ERROR, R1VideoCallManager.getInstance().getSessionId_DoNotDisturbe());
            }
        });

    }


    /**
     * Invites users into an existing SDK call; the SDK result is only logged, and the trace names
     * users.get(0).
     */
    public void toInviteUser(int callId,List<String> users){

        int result = ILVCallManager.getInstance().inviteUser(callId, users);

        TraceBean traceBean = TraceBean.createInviteBean(callId+"",users.get(0));
        TraceManager.getInstance().sendPing(traceBean);

        LogUtils.d(TAG+CommonTag,"inviteUser - callId:"+callId+",user:"+users.get(0)+"result:"+result);
    }

    /**
     * Logs the SDK in for an incoming call; while another login is in flight the signature is
     * queued under key_justlogin for replay.
     */
    public void justLoginSdk(String sig) {

        String userId = "" + LoginRepository.getInstance().getUserId();

        if(!getBeingLogin()){
            LogUtils.d(TAG,"test login justLoginSdk:");
            justLoginSDKAction(userId, sig);
        }else{//正在登录中
            LogUtils.d(TAG,"justLoginSdk BeingLogin true,just cache it");
            Map<String,Object> justlogin = new HashMap<>();
            justlogin.put(key_justlogin, sig);
            cachedLoginArray.add(justlogin);

        }


    }

    /**
     * On failure it reports ACTION_LOGINSDK_ERROR, which reaches the callback only if a call or
     * invite flag is set.
     */
    public void justLoginSDKAction(String userId, String sig) {
        toLoginSDK(userId, sig, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                LogUtils.d(TAG,"test login Success:"+Thread.currentThread().getName());

                LogUtils.d(TAG + CommonTag, "loginSDK success");
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                LogUtils.d(TAG + CommonTag, "loginSDK failed:" + errCode + "|" + errMsg);

                makeAction("","",MakeCallCallBack.ACTION_LOGINSDK_ERROR, R1VideoCallManager.getInstance().getSessionId_DoNotDisturbe());
            }
        });
    }
    /**
     * Opens the outgoing-call screen for userIds when the first id is non-empty; LocalUserId comes
     * from the SDK's login manager, not from LoginRepository.
     */
    public void jump2VideoCallActivity(ArrayList<String> userIds) {
        String targetUserId = "";
        String targetUserName = "";
        String targetUserImage = "";

        if(userIds!=null && userIds.size()>0){
            targetUserId = userIds.get(0);
        }
        if(targetUserId!=null && ! targetUserId.equals("")){


            Bundle bundle = new Bundle();
            bundle.putInt("type",CallDirection.CallOut.getValue());
            bundle.putString("LocalUserId", ILiveLoginManager.getInstance().getMyUserId());
            bundle.putString("userName",targetUserName);
            bundle.putString("userHeadImage",targetUserImage);
            bundle.putStringArrayList("callMembers",userIds);
            bundle.putInt("callType",2);

            Intent intent = new Intent();
            intent.putExtra("arguments",bundle);
            intent.setClass(MyApplication.getInstance(), VideoCallActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getInstance().startActivity(intent);
        }
    }

    /**
     * Returns the to_id of each response entry as strings, or an empty list when the response has
     * none.
     */
    public ArrayList<String> parseCallMembers(TcpVideoCallOutResponse tcpVideoCallOutResponse){
        List<TcpVideoCallOutResponse.Resp2UserBean> resp = tcpVideoCallOutResponse.data.resp;
        ArrayList<String> members = new ArrayList<String>();
        if(resp!=null){
            for(int i = 0;i<resp.size();i++){
                members.add(""+resp.get(i).to_id);
            }

        }
        return members;
    }



    public void sendOnNewComingCallTraceBean(String callId){
        sendOnNewComingCallTraceBean(callId,"");
    }
    /**
     * A blank session id falls back to the single-argument trace factory.
     */
    public void sendOnNewComingCallTraceBean(String callId, String sessionId){
        TraceBean traceBean = null;
        if(StringUtils.isBlank(sessionId)){

            traceBean = TraceBean.createOnNewComingCallBean(callId+"");

        }else{
            traceBean = TraceBean.createOnNewComingCallBean(callId+"", sessionId);

        }
        TraceManager.getInstance().sendPing(traceBean);

    }

    /**
     * Sends the TCP "incoming call received" notice with no explicit session.
     */
    public void sendTcpOnNewComingCall(List<Long> toIds) {
        sendTcpOnNewComingCall(toIds,"");
    }

    /**
     * 通知对方已收到来电
     *
     * @param toIds
     */
    public void sendTcpOnNewComingCall(List<Long> toIds,String remoteSessionId) {
        // With a blank remote session the message is built without one.
        TcpIReceiveInComingCall inComingCallReceive;
        if(StringUtils.isBlank(remoteSessionId)){
            inComingCallReceive = TcpIReceiveInComingCall.create(LoginRepository.getInstance().getUserId(), toIds, TimestampUtils.getAdjustTimeStamp());
        } else{
            inComingCallReceive = TcpIReceiveInComingCall.create(LoginRepository.getInstance().getUserId(), toIds, TimestampUtils.getAdjustTimeStamp(),remoteSessionId);
        }


        RxBus.getDefault().post(inComingCallReceive.getSendMessage());
    }



    /**
     * 收到被呼叫消息
     */
    @Override
    public void onNewIncomingCall(int callId, int callType, final ILVIncomingNotification notification) {
        // Handles the SDK's incoming call in one of several ways: before login it is queued; from
        // a locked sender it is acknowledged and rejected; during one-key-home it is accepted
        // silently when it comes from the device; otherwise it is checked for staleness, sender
        // and busy state before the call screen opens or the call is answered busy or ignored.
        LogUtils.d(TAG,"onNewIncomingCall:"+callId+",callType:"+callType+",notification:"+notification);
        final List<Long> toIds = new ArrayList<>();
        // The sender id must be numeric, or Long.valueOf throws NumberFormatException.
        toIds.add(Long.valueOf(notification.getSender()));

        // Queued calls are replayed by handleCachedIncomingCall once loginSuccess sets
        // AVSDKLoginSuccess.
        if(!AVSDKLoginSuccess){
            //缓存从onNewIncomingCal中接收到的信息，并暂不响应
            NewIncomingCall newIncomingCall = new NewIncomingCall();
            newIncomingCall.callId = callId;
            newIncomingCall.callType = callType;
            newIncomingCall.notification = notification;
            cachedNewIncomingCall.add(newIncomingCall);
            LogUtils.d(TAG,"AVSDK not loginSuccess,just cached the NewIncomingCall - callId:"+callId+",callType:"+callType+",sender:"+notification.getSender()+",stamp:"+notification.getTimeStamp()+"");

        }else if(CacheVariableUtils.getInstance().isOneKeyHomeLockWithUserId(notification.getSender())){
            // A lock is set by endOneKeyHome, the camera-off one-key-home response and an invite
            // cancel for a room other than the current one. When no session exists, the fixed
            // string "1111111111.2" is passed as the session for the trace, the TCP
            // acknowledgement and the hang-up trace.
            LogUtils.d(TAG+CommonTag,"onNewIncomingCall - "+notification.getSender()+" was locked ,just reject it ,return");
            if(R1VideoCallManager.getInstance().hasSession()){

                sendOnNewComingCallTraceBean(""+callId);
            }else{
                sendOnNewComingCallTraceBean(""+callId,"1111111111.2");

            }
            if(R1VideoCallManager.getInstance().hasSession()){

                sendTcpOnNewComingCall(toIds);
            }else{
                sendTcpOnNewComingCall(toIds,"1111111111.2");

            }
            TraceBean traceBean;
            if(R1VideoCallManager.getInstance().hasSession()){
                 traceBean = TraceBean.createHungUpBean("locked");

            }else{
                 traceBean = TraceBean.createHungUpBean("locked","1111111111.2");

            }
            TraceManager.getInstance().sendPing(traceBean);
            ILVCallManager.getInstance().rejectCall(callId);
        }else{

            // Computed for every call in this branch but read only when the sender is a
            // one-key-home target; an overdue call from a target is neither accepted nor rejected.
            boolean overDued = isOverDuedByTimeDelay(notification);
            if(isVideoHomeing){
                LogUtils.d(TAG + CommonTag,"OneKeyHome - onNewIncomingCall callId:"+callId+",callName:" + targetUserName+",callType:"+callType
                        +",sender:"+notification.getSender()+",TimeStamp:"+notification.getTimeStamp()+",lastSDKNotifiStamp:"+VideoCallUtils.lastSDKNotificationTimeStamp+",isOverDued:"+overDued);
                if (isInTargetUserId(notification.getSender())) {
                    if (!overDued) {
                        LogUtils.d(TAG + CommonTag,"OneKeyHome - accept InComingCall ");
                        // Accepting the device's call: the call id and type are recorded, the call
                        // is accepted with the sponsor as host and mic and camera off, and the
                        // home request still waiting to be sent is cancelled.
                        setCurrentCallId(callId);
                        currentCallType = callType;


                        VideoSuccessRateTestUtils.setOnekeyhome_accept_stamp(System.currentTimeMillis());
                        acceptOneKeyHome(notification.getSponsorId());

                        // With no stored request, a CancelHomeTcpMsg is posted; otherwise a
                        // request still Created or WaitSend is marked Canceled so it is not sent
                        // after the call has started.
                        if(currentHomeRequest==null){
                            RxBus.getDefault().post(new CancelHomeTcpMsg());
                        }else{
                            if(currentHomeRequest.getSendMessage().getDataWrapper().state == DataWrapper.DataWrapperState.Created ||
                                    currentHomeRequest.getSendMessage().getDataWrapper().state == DataWrapper.DataWrapperState.WaitSend){
                                currentHomeRequest.getSendMessage().getDataWrapper().state = DataWrapper.DataWrapperState.Canceled;
                            }
                        }

                        // The device has answered, so both offline timers and the one-key-home
                        // wait timeout are cancelled before the receipt is acknowledged.
                        resetTcpOfflineTimer();
                        mHandler.removeMessages(ACTION_ERROR_CALL_WAIT_ONEKEYHOME_TIMEOUT);

                        sendOnNewComingCallTraceBean(""+callId);

                        sendTcpOnNewComingCall(toIds);

                        if(mMakeCallCallBack!=null){
                            mMakeCallCallBack.doStartMakeCall(currentCallId,null);
                        }
                    }
                } else {
                    // During one-key-home, calls from users outside the targets are rejected.
                    LogUtils.d(TAG + CommonTag,"OneKeyHome - not InTargetUserIdaccept  - reject InComingCall ");
                    TraceBean traceBean = TraceBean.createHungUpBean("targetinvalid");
                    TraceManager.getInstance().sendPing(traceBean);
                    rejectCall();

                }
            }else{
                // Outside one-key-home a call is stale if any check in
                // checkIsOverdue_InCommingCall matches; stale calls are only traced and left
                // unanswered.
                boolean isOverDueNotification = checkIsOverdue_InCommingCall(notification);
                LogUtils.d(TAG + CommonTag,"VideoCall - onNewIncomingCall callId:"+callId+",callName:" + targetUserName+",callType:"+callType
                        +",sender:"+notification.getSender()+",TimeStamp:"+notification.getTimeStamp()+",lastSDKNotifiStamp:"+ VideoCallUtils.lastSDKNotificationTimeStamp+",isOverDueNotification:"+isOverDueNotification);

                if(isOverDueNotification){
                    TraceBean traceBean = TraceBean.createHungUpBean("overdue");
                    TraceManager.getInstance().sendPing(traceBean);
                }else{
                    // A background app may receive the SDK call without the TCP request, so name
                    // and avatar are looked up from the sender id.
                    if(!isInTargetUserId(notification.getSender()) && MyApplication.getInstance().isAppInBackground()){
                        //app在后台且未收到呼叫tcp时，补充来电者信息
                        updateTcpUserName(notification);
                    }

                    // Valid when the app is in the background or the sender is a current target.
                    // Idle opens the call screen; OffLineTcpCallIn hands the call to the screen
                    // opened by the TCP path; a different call during a call gets line busy.
                    if(isVideoCallValid(notification.getSender())){
                        if(VideoCallUtils.getCallBusyState() == VideoCallUtils.CallBusyState.Idle){//当前没在通话

                            // Claims the busy state before acknowledging so a second incoming call
                            // no longer sees Idle.
                            VideoCallUtils.setCallBusyState(VideoCallUtils.CallBusyState.OnLineVideoCall);


                            sendOnNewComingCallTraceBean(""+callId);
                            sendTcpOnNewComingCall(toIds);

                            setCurrentCallId(callId);
                            currentCallType = callType;

                            mTargetUserIds.clear();
                            if(notification.getSender()!=null){
                                mTargetUserIds.add(Long.valueOf(notification.getSender()));
                            }
                            Bundle bundle = new Bundle();
                            bundle.putInt("type",CallDirection.CallIn.getValue());
                            bundle.putInt("callId",callId);
                            bundle.putInt("callType",callType);
                            bundle.putString("LocalUserId", "" + LoginRepository.getInstance().getUserId());
                            bundle.putStringArrayList("callMembers",(ArrayList<String>) convert2StringFromLong(mTargetUserIds));
                            bundle.putString("userName",targetUserName);
                            bundle.putString("userHeadImage",targetUserImage);

                            Intent intent = new Intent();
                            intent.putExtra("arguments",bundle);
                            intent.setClass(MyApplication.getInstance(), VideoCallActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MyApplication.getInstance().startActivity(intent);

                        }else if (VideoCallUtils.getCallBusyState() == VideoCallUtils.CallBusyState.OffLineTcpCallIn ){
                            // The TCP offline path has already opened, or will open, the call
                            // screen. The call is acknowledged, the busy state moves on, and the
                            // call goes straight to a new screen when woken by push, through RxBus
                            // when the screen is showing, or into the VideoCallUtils cache
                            // otherwise.
                            sendOnNewComingCallTraceBean(""+callId);
                            sendTcpOnNewComingCall(toIds);

                            VideoCallUtils.setCallBusyState(VideoCallUtils.CallBusyState.OffLineOnNewComingCall);

                            final NewIncomingCall newIncomingCall = new NewIncomingCall();
                            newIncomingCall.callId = callId;
                            newIncomingCall.callType = callType;
                            newIncomingCall.notification = notification;

                            if(VideoCallUtils.isWakeupThroughPush()){
                                VideoCallUtils.setCallBusyState(VideoCallUtils.CallBusyState.OnLineVideoCall);
                                setCurrentCallId(callId);
                                currentCallType = callType;

                                mTargetUserIds.clear();
                                if(notification.getSender()!=null){
                                    mTargetUserIds.add(Long.valueOf(notification.getSender()));
                                }
                                Bundle bundle = new Bundle();
                                bundle.putInt("type",CallDirection.CallIn.getValue());
                                bundle.putInt("callId",callId);
                                bundle.putInt("callType",callType);
                                bundle.putString("LocalUserId", "" + LoginRepository.getInstance().getUserId());
                                bundle.putStringArrayList("callMembers",(ArrayList<String>) convert2StringFromLong(mTargetUserIds));
                                bundle.putString("userName",targetUserName);
                                bundle.putString("userHeadImage",targetUserImage);

                                Intent intent = new Intent();
                                intent.putExtra("arguments",bundle);
                                intent.setClass(MyApplication.getInstance(), VideoCallActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                MyApplication.getInstance().startActivity(intent);

                                LogUtils.d(TAG,"VideoCallUtils.isWakeupThroughPush start VideoCallActivity directly!");
                            }else{
                                if(AppInfoUtils.isVideoCallActivityShowed()){
                                    RxBus.getDefault().post(newIncomingCall);
                                    LogUtils.d(TAG,"test push isVideoCallActivityShowed:true ,just  RxBus.getDefault().post(newIncomingCall)");

                                }else{
                                    VideoCallUtils.getInstance().cachedOfflineNewIncomingCall(newIncomingCall);

                                    LogUtils.d(TAG,"test push isVideoCallActivityShowed:false , cache newIncomingCall,and wait VideoCallFragment ");

                                }
                            }
                        }else if(currentCallId!=0 && callId!=currentCallId){
                            // Another call id arrived while a different call is current, so the
                            // new one is answered busy.
                            TraceBean traceBean = TraceBean.createHungUpBean("aleady_in_call");
                            TraceManager.getInstance().sendPing(traceBean);
                            responseLineBusy(callId);
                            LogUtils.d(TAG,"test onNewIncomingCall callId 与currentCallId不同，已在通话中,回复占线 - callId:"+callId+",currentCallId:"+currentCallId);

                        }else{
                            // The SDK reported the same call id twice; the repeat is ignored.
                            LogUtils.d(TAG,"test onNewIncomingCall 同一个callId 调用了两次onNewIncomingCall,callId"+callId+",currentCallId:"+currentCallId);

                        }

                    }else{
                        // Sender does not match the TCP request while the app is in the
                        // foreground, so the call is answered busy.
                        LogUtils.d(TAG + CommonTag,"now is already in a video Call,so response "+ callId +" lineBusy!");
                        TraceBean traceBean = TraceBean.createHungUpBean("videocallinvalid");
                        TraceManager.getInstance().sendPing(traceBean);
                        responseLineBusy(callId);
                    }
                }

            }

        }
    }

    /**
     * Makes the SDK caller the sole target and fills in name and avatar from R1UserManager, since
     * no TCP request supplied them.
     */
    public void updateTcpUserName(ILVIncomingNotification notification) {

        String userId = notification.getSender();
        String userName = R1UserManager.getInstance().getUserNameFromUserId(userId);

        mTargetUserIds.clear();
        mTargetUserIds.add(Long.valueOf(notification.getSender()));
        targetUserName = userName;
        targetUserImage = R1UserManager.getInstance().getUserImageFromUserId(userId);
        LogUtils.d(TAG+CommonTag,"app在后台，收到了onNewIncomingCall，但没有收到呼叫tcp，则进行信息补充,targetUserName:"+targetUserName+",targetUserImage:"+targetUserImage);
    }

    public boolean getBeingLogin() {
        return isBeingLogin;
    }

    /**
     * On a true-to-false change, every queued login request is replayed in order. toLoginSDK's
     * success clears the flag before calling loginSuccess, so queued requests replay before
     * AVSDKLoginSuccess is set and before the first caller's callback; loginAgain calls
     * loginSuccess first. Each replayed entry loses its key, so a later replay skips it, and the
     * emptied maps stay until endCall clears the list.
     */
    public void setBeinglogin(boolean login) {
        boolean tmpBeingLogin = isBeingLogin;
        this.isBeingLogin = login;
        LogUtils.d(TAG,"setBeinglogin:"+isBeingLogin);

        if(tmpBeingLogin == true && login==false){//由true置为false

            //执行登录过程中出现的缓存
            for(int i = 0;i<cachedLoginArray.size();i++){
                Map<String,Object> cachedLogin = cachedLoginArray.get(i);
                if(cachedLogin.containsKey(key_justlogin)){
                    Object o = cachedLogin.get(key_justlogin);
                    if(o instanceof String){
                        String sig = (String) o;
                        String userId = ""+LoginRepository.getInstance().getUserId();
                        LogUtils.d(TAG,"test login cached action: justLoginAction: userId:"+userId +",sig:"+sig);
                        justLoginSDKAction(userId, sig);
                        cachedLogin.remove(key_justlogin);
                    }
                }else if(cachedLogin.containsKey(key_login_makecall)){
                    Object o = cachedLogin.get(key_login_makecall);
                    if(o instanceof TcpVideoCallOutResponse){
                        TcpVideoCallOutResponse response = (TcpVideoCallOutResponse)o;
                        LogUtils.d(TAG,"test login cached action: loginAndMakeCallAction: response:"+response.toJsonStr());
                        loginAndMakeCallAction(response);
                        cachedLogin.remove(key_login_makecall);
                    }
                }
            }
        }
    }

    /**
     * When already logged in (and not flagged failed), the listener gets onSuccess("") at once,
     * AVSDKLoginSuccess is left as it is, and the connection listener is registered again. When a
     * login is already in flight, the request is ignored and the listener is never called.
     * Otherwise a real login runs and one retry follows 1 s after a failure.
     */
    public void toLoginSDK(String userId, String userSig, final ILiveCallBack loginListener) {
        LogUtils.d(TAG,"test login Login CallSDK:");
        if (!isCallSDKUserLogined()) {
            LogUtils.d(TAG + CommonTag,"first login (set AVSDKLoginSuccess- false)- userId:"+userId+",userSig:"+userSig);
            // Cleared before the login starts so SDK incoming calls arriving meanwhile are queued
            // rather than handled.
            AVSDKLoginSuccess = false;

            if(!getBeingLogin()){
                setBeinglogin(true);
                //不处于 登录中状态，则执行真正的登录操作
                LogUtils.d(TAG,"isBeingLogin = false ,just ILiveLoginManager.getInstance().iLiveLogin");

                mCurrentLoginILiveCallBack = loginListener;
                setLoginTryFailed(false);
                ILiveLoginManager.getInstance().iLiveLogin(userId, userSig, new ILiveCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        setBeinglogin(false);
                        LogUtils.d(TAG,"toLoginSDK onSuccess:"+data);
                        loginSuccess(data,mCurrentLoginILiveCallBack);
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        setLoginTryFailed(true);
                        setBeinglogin(false);
                        LogUtils.d(TAG,"loginSDK failed - errCode:"+errCode+",errMsg:"+errMsg+",module:"+module);
                        TraceBean traceBean = TraceBean.createLoginSDKBean("-1", "toLoginSDK_"+errCode, "failed");
                        TraceManager.getInstance().sendPing(traceBean);
                        // The retry runs on the main handler 1000 ms later with the stored
                        // callback, so only the retry's failure reaches the caller through
                        // onError.
                        mUiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loginAgain(userId, userSig,mCurrentLoginILiveCallBack);
                            }
                        },1000);
                    }
                });
            }else{

                LogUtils.d(TAG,"isBeingLogin = true ,just igonre ILiveLoginManager.getInstance().iLiveLogin");

            }
        } else {
            LogUtils.d(TAG + CommonTag,"already logined, no need 2 login again");
            if(loginListener!=null){
                loginListener.onSuccess("");
            }
            TraceBean traceBean = TraceBean.createLoginSDKBean("1", "0", "success");
            TraceManager.getInstance().sendPing(traceBean);

            initNetWorkListener();

        }
    }

    /**
     * Single login retry. A failure clears the in-flight flag, traces and reports to the listener;
     * while another login is in flight it does nothing and the listener is not called.
     */
    public void loginAgain(final String userId, final String userSig, final ILiveCallBack loginListener) {

        if(!getBeingLogin()){
            LogUtils.d(TAG,"isBeingLogin = false ,当前未处于登录中,loginAgain - 执行真正的登录操作!");
            setBeinglogin(true);

            ILiveLoginManager.getInstance().iLiveLogin(userId, userSig, new ILiveCallBack() {
                @Override
                public void onSuccess(Object data) {
                    LogUtils.d(TAG,"loginAgain onSuccess:"+data);
                    loginSuccess(data,loginListener);
                    setBeinglogin(false);

                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    setBeinglogin(false);
                    LogUtils.d(TAG,"loginAgain failed - module:"+module+",errCode:"+errCode+",errMsg:"+errMsg);
                    TraceBean traceBean = TraceBean.createLoginSDKBean("-1", "loginAgain_"+errCode, "failed");
                    TraceManager.getInstance().sendPing(traceBean);
                    if(loginListener!=null){
                        loginListener.onError(module,errCode,errMsg);
                    }
                }
            });
        }else{
            LogUtils.d(TAG,"isBeingLogin = true ,正在登录中,loginAgain - 什么都不做");
        }

    }

    /**
     * AVSDKLoginSuccess must be true before the queued calls replay: onNewIncomingCall would
     * otherwise queue each one again, and the while loop in handleCachedIncomingCall would never
     * empty the list.
     */
    public void loginSuccess(Object data, ILiveCallBack loginListener) {

        AVSDKLoginSuccess = true;
        LogUtils.d(TAG + CommonTag,"Login CallSDK success(set AVSDKLoginSuccess - ture):"+ILiveLoginManager.getInstance().getMyUserId());

        initNetWorkListener();
        if(cachedNewIncomingCall.size()>0){
            handleCachedIncomingCall();
        }
        TraceBean traceBean = TraceBean.createLoginSDKBean("1", "0", "success");
        TraceManager.getInstance().sendPing(traceBean);
        if(loginListener!=null){
            loginListener.onSuccess(data);
        }

    }

    /**
     * Reports a login failure to the listener, clears AVSDKLoginSuccess and sends a failure trace
     * with the error code and message.
     */
    public void loginError(String module, int errCode, String errMsg, ILiveCallBack loginListener) {
        if(loginListener!=null){
            loginListener.onError(module,errCode,errMsg);
            LogUtils.d(TAG + CommonTag,"Login CallSDK failed (set AVSDKLoginSuccess - false),errCode:"+errCode+",msg:"+errMsg);
        }
        AVSDKLoginSuccess = false;
        TraceBean traceBean = TraceBean.createLoginSDKBean("-1", ""+errCode, errMsg);
        TraceManager.getInstance().sendPing(traceBean);

    }

    /**
     * Replaces the SDK connection listener each time it is called. onConnected sets
     * loginTryFailed, so the next toLoginSDK logs in again. A disconnect is traced and shown as a
     * toast, limited by shouldShowNetWorkBadTips.
     */
    public void initNetWorkListener(){
        //设置网络状态监听
        QALSDKManager.getInstance().setConnectionListener(new QALConnListener() {
            @Override
            public void onConnected() {
                loginTryFailed = true;
                LogUtils.d(TAG,"setConnectionListener - onConnected(),set loginTryFailed true" );
            }

            @Override
            public void onDisconnected(int i, String s) {
                LogUtils.d(TAG + CommonTag,"TIMManager - onDisconnected - code:"+i+",desc:"+s);
                TraceBean traceBean = TraceBean.createExceptionBean("-1", i+"", s);
                TraceManager.getInstance().sendPing(traceBean);
                if(shouldShowNetWorkBadTips()){
                    ViewUtils.showToast("网络出现异常");
                }
            }

            @Override
            public void onWifiNeedAuth(String s) {
                LogUtils.d(TAG + CommonTag,"TIMManager - onWifiNeedAuth - message:"+s);
                TraceBean traceBean = TraceBean.createExceptionBean("-1", "-100", "onWifiNeedAuth:"+s);
                TraceManager.getInstance().sendPing(traceBean);
            }
        });
    }



    /**
     * True at most once per 30,000 ms; the stamp moves only when it returns true. Example: calls
     * at t, t+20 s and t+31 s give true, false, true.
     */
    public boolean shouldShowNetWorkBadTips(){

        boolean result = false;
        long currentStamp = System.currentTimeMillis();
        if(currentStamp-lastNetWorkBadTipsStamp>30*1000){
            result = true;
            lastNetWorkBadTipsStamp = currentStamp;
        }
        return result;
    }

    private long lastNetWorkBadTipsStamp = 0;

    public boolean getLoginTryFailed() {
        return loginTryFailed;
    }

    public void setLoginTryFailed(boolean loginFailed) {
        this.loginTryFailed = loginFailed;
        LogUtils.d(TAG,"test setLoginTryFailed:"+this.loginTryFailed);
    }

    /**
     * Logged in means no failed-login flag and a non-empty login user from the SDK.
     */
    public boolean isCallSDKUserLogined(){
        String user  = ILiveSDK.getInstance().getTIMManger().getLoginUser();
        LogUtils.d(TAG+CommonTag,"ILiveSDK.当前登录用户为:"+user+",loginTryFailed:"+loginTryFailed);
        return !getLoginTryFailed()&&(user!=null && !"".equals(user));
    }

    /**
     * Each queued call is removed before it is handled, so the loop ends once onNewIncomingCall
     * stops queuing, which AVSDKLoginSuccess guarantees after loginSuccess.
     */
    public void handleCachedIncomingCall(){
        while(cachedNewIncomingCall.size()>0){
            NewIncomingCall newInComingCall = cachedNewIncomingCall.get(0);
            cachedNewIncomingCall.remove(newInComingCall);
            LogUtils.d(TAG+CommonTag,"handleCachedIncomingCall - callId:"+newInComingCall.callId+",callType:"+newInComingCall.callType+",stamp:"+newInComingCall.notification.getTimeStamp());
            onNewIncomingCall(newInComingCall.callId,newInComingCall.callType,newInComingCall.notification);
        }

    }

    public void setCallListener(ILVCallListener callListener) {
        this.callListener = callListener;
    }

    public void setUserStatusListener(ILiveLoginManager.TILVBStatusListener listener) {
        this.userStatusListener = listener;
    }

    public void setMakeCallBack(MakeCallCallBack callBack) {
        this.mMakeCallCallBack = callBack;
    }

    public void setILVBCallMemberListener(CallMemberListener listener) {
        this.mILVBCallMemberListener = listener;
    }

    /**
     * Re-posting cancels a pending clear, so the 500 ms count starts again from the latest call.
     */
    public void removeCallListener() {
        mHandler.removeCallbacks(clearListener);
        mHandler.postDelayed(clearListener, 500);
        LogUtils.d(TAG+CommonTag,"removeCallListener()");
    }

    /**
     * Reports a result of the current attempt once: the invite timeout and both calling flags are
     * always cleared, but the callback runs only when a flag was still set. Example: a reject
     * after a timeout was already reported is not passed on.
     */
    private void makeAction(String userId, String userName, int action, String sessionId) {

        LogUtils.i(TAG,action+","+isMakeCalling +","+isInviteCalling);
        mHandler.removeMessages(CALL_INVITE_TIMEOUT);
        if (mMakeCallCallBack != null && (isMakeCalling || isInviteCalling)) {
            isInviteCalling = false;
            isMakeCalling = false;

            mMakeCallCallBack.doMakeCallReturn(userId, userName, action,sessionId);
        }else{
            isInviteCalling = false;
            isMakeCalling = false;
        }
    }

    /**
     * Starts an outgoing call over TCP. It claims the busy state, stores callback and type, builds
     * the call option makeCall will use, records the targets as the call's members, clears their
     * one-key-home locks, posts the call-out request and arms the TCP timeout. The SDK call is
     * placed later by the call-out response watcher.
     */
    public void makeVideoCallWithUserIds(ArrayList<String> callMembers, int callType, String sessionId, MakeCallCallBack callCallBack) {
        VideoCallUtils.setCallBusyState(VideoCallUtils.CallBusyState.OnLineVideoCall);

        mMakeCallCallBack = callCallBack;
        currentCallType = callType;
        isMakeCalling = true;
        mCallOption = new ILVCallOption("" + getCurrentUserId())
                .callTips("R1app")
                .controlRole("R1app")
                .setMemberListener(this)
                .setCallType(currentCallType);
        mCallOption.setHostMirror(true);
        mCallOption.autoFocus(true);
        setEnableCamera(mCallOption.isAutoCamera());
        setEnableMic(mCallOption.isAutoMic());

        ArrayList<Long> targetUserIds = new ArrayList<>();
        targetUserIds.addAll(convert2LongFromString(callMembers));

        mTargetUserIds.clear();
        if(targetUserIds!=null){
            mTargetUserIds.addAll(targetUserIds);
        }

        // videoCallMembers is replaced by the callees, so a later endCall sends its TCP hang-up to
        // them.
        videoCallMembers.clear();
        for(int i = 0;i<callMembers.size();i++){
            String userId = callMembers.get(i);
            CacheVariableUtils.getInstance().setOneKeyHomeLocked(userId,false);

            add2VideoCallMember(callMembers.get(i));
        }


        TcpVideoCallOutRequest tcpVideoCallOutRequest = TcpVideoCallOutRequest.create(LoginRepository.getInstance().getUserId(),
                mTargetUserIds, sessionId , TimestampUtils.getAdjustTimeStamp());

        RxBus.getDefault().post(tcpVideoCallOutRequest.getSendMessage());

        LogUtils.d(TAG+CommonTag,"send call out tcp request:"+tcpVideoCallOutRequest.toJsonStr()+",removeMessages(CALL_TCP_TIMEOUT)");

        VideoSuccessRateTestUtils.setVideocall_send_tcp_stamp(System.currentTimeMillis());

        mHandler.removeMessages(CALL_TCP_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(CALL_TCP_TIMEOUT,VideoCallConstant.CALL_TCP_TIMEOUT_DELAY);
    }



    /**
     * Places the SDK multi-user call with mCallOption, which must already have been built. The
     * call id is returned at once and stored; the success and error callbacks only trace. A
     * non-empty users list replaces the targets first.
     */
    public void makeCall(List<String> users) {

        if(users!=null && users.size()>0) {
            mTargetUserIds.clear();
            mTargetUserIds.addAll(convert2LongFromString(users));
        }

        int tmpCallId = ILVCallManager.getInstance().makeMutiCall(convert2StringFromLong(mTargetUserIds), mCallOption, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                LogUtils.d(TAG + CommonTag, "make mutil call - success :"+data.toString());

                TraceBean traceBean = TraceBean.createMakeCallBean(""+currentCallId,data.toString(),"success");

                TraceManager.getInstance().sendPing(traceBean);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                LogUtils.d(TAG + CommonTag, " make mutil call failed  module:"+module+",errorCode:"+errCode+",errMsg:"+errMsg);

                TraceBean traceBean = TraceBean.createMakeCallBean("-1",errCode+"",errMsg);

                TraceManager.getInstance().sendPing(traceBean);
            }
        });

        setCurrentCallId(tmpCallId);
        if(mMakeCallCallBack!=null){
            mMakeCallCallBack.doStartMakeCall(currentCallId,convert2StringFromLong(mTargetUserIds));
        }

    }

    /**
     * Converts decimal id strings to Longs; null gives an empty list, and a non-numeric entry
     * throws NumberFormatException.
     */
    public List<Long> convert2LongFromString(List<String> mCallers) {
        List<Long> result = new ArrayList<>();

        if(mCallers!=null){
            for(int i = 0;i<mCallers.size();i++){
                result.add(Long.valueOf(mCallers.get(i)));
            }
        }
        return result;
    }

    /**
     * ArrayList arguments choose this overload as the more specific one; it behaves the same as
     * the List version.
     */
    public List<Long> convert2LongFromString( ArrayList<String> mCallers) {
        List<Long> result = new ArrayList<>();
        if(mCallers!=null){
            for(int i = 0;i<mCallers.size();i++){
                result.add(Long.valueOf(mCallers.get(i)));
            }
        }

        return result;
    }

    public List<String> convert2StringFromLong( List<Long> mCallers) {
        List<String> result= new ArrayList<String>();
        if(mCallers!=null){
            for(int i = 0;i<mCallers.size();i++){
                result.add(""+String.valueOf(mCallers.get(i)));
            }

        }

        return result;
    }

    /**
     * On SDK call start: mark the call established, stop both offline timers, inform the listener,
     * report the start for one-key-home, add the target and the local user as members, start the
     * periodic end check and announce the local mic state.
     */
    @Override
    public void onCallEstablish(int callId) {

        setCallEstablished(true);
        resetTcpOfflineTimer();
        LogUtils.i(TAG + CommonTag, "onCallEstablish  callId:" + callId+":"+Thread.currentThread().getName());
        if (callListener != null) {
            callListener.onCallEstablish(callId);
        }else{
            LogUtils.d(TAG,"onCallEstablish callListener == null,do nothing!");
        }

        if(isVideoHomeing){
            if(mMakeCallCallBack!=null){
                mMakeCallCallBack.doStartMakeCall(callId,null);
            }
        }

        LogUtils.d(TAG+CommonTag,"onCallEstablish putCallMember:"+getTargetUserId()+",putCallMember:"+getCurrentUserId());
        putCallMember(getTargetUserId());
        putCallMember(getCurrentUserId()+"");

        VideoSuccessRateTestUtils.setVideocall_oncallestablish_stamp(System.currentTimeMillis());

        mHandler.sendEmptyMessageDelayed(CHECK_END_CALL, CHECK_END_CALL_DELAY);

        sendMicEvent();

        TraceBean traceBean = TraceBean.createCallEstablishBean(""+callId);
        TraceManager.getInstance().sendPing(traceBean);
    }

    /**
     * Unknown ids are entered with a count of 0, so onCallEnd treats a call id it has never seen
     * as not yet ended.
     */
    public int getOnCallEndTimes(String callid){
        Integer times = onCallEndTimes.get(callid);
        if(times==null){
            onCallEndTimes.put(callid,0);
            times = onCallEndTimes.get(callid);
            LogUtils.d(TAG,"getOnCallEndTimes:callId:"+callid+",endCallTimes was null,and reset it to 0");
        }
        return times;
    }
    /**
     * The SDK, TCP hang-ups, notifications and the heartbeat check can all report the same end, so
     * the body runs only on the first report per call id. The member count is checked on every
     * report.
     */
    @Override
    public void onCallEnd(int callId, int endResult, String endInfo) {

        LogUtils.i(TAG+CommonTag, "onCallEnd callId:" + callId+",endResult:"+endResult+",endInfo:"+endInfo);
        if(getOnCallEndTimes(callId+"")==0){
            onCallEndTimes.put(callId+"",1);
            if (callListener != null) {
                callListener.onCallEnd(callId, endResult, endInfo);
            }

            removeCallMember(getTargetUserId());
            mHandler.removeMessages(CHECK_END_CALL);
            // Drops queued incoming calls for the ended call so a later login does not replay
            // them.
            clearCachedNewComingCall(callId);
            LogUtils.d(TAG,"onCallEndTimes("+callId+") == 0 ,执行onCallEnd， mHandler.removeMessages(CHECK_END_CALL)");
        }else{
            LogUtils.d(TAG,"onCallEndTimes("+callId+") != 0 ,不执行onCallEnd");
        }

        if (isNoMember()) {
            setCallEstablished(false);
        }
    }

    /**
     * Collects matches first and removes them after the loop, so the list is not changed while it
     * is being walked.
     */
    public void clearCachedNewComingCall(int callId) {
        List<NewIncomingCall> endedInComingCall = new ArrayList<>();
        for(int i = 0;i<cachedNewIncomingCall.size();i++){
            NewIncomingCall newIncomingCall = cachedNewIncomingCall.get(i);
            if(newIncomingCall.callId == callId){
                LogUtils.d(TAG,"clearCachedNewComingCall - callId:"+newIncomingCall.callId+","+":"+newIncomingCall.toString());
                endedInComingCall.add(newIncomingCall);

            }
        }
        cachedNewIncomingCall.removeAll(endedInComingCall);
    }

    @Override
    public void onException(int iExceptionId, int errCode, String errMsg) {
        if (callListener != null) {
            callListener.onException(iExceptionId, errCode, errMsg);
        }
        TraceBean traceBean = TraceBean.createExceptionBean("" + iExceptionId, "" + errCode, errMsg);
        TraceManager.getInstance().sendPing(traceBean);
    }


    /**
     * Lists members with a recent heartbeat. The local user is always added first, so the list is
     * never empty. Members silent longer than the window (90 s while inviting, else 60 s) are left
     * out of the result but stay in mMapMembers. Example: now 10,000 s, window 60, cut-off 9,940;
     * a heartbeat at 9,930 is dropped, one at 9,950 is kept.
     */
    public List<String> getJoinMembers() {//得到所有的在线成员
        List<String> result = new ArrayList<>();
        List<String> deleteIds = new ArrayList<>();
        String currentId = getCurrentUserId() + "";

        //确保自己在成员列表中
        putCallMember(currentId);

        if (isInviteCalling) {
            mHeartBeatTime = HEAD_TIMEOUT_LONG;
        } else {
            mHeartBeatTime = HEAD_TIMEOUT_SHORT;
        }

        long offLineTime = (System.currentTimeMillis() / 1000) - mHeartBeatTime;

        for (String key : mMapMembers.keySet()) {
            //长时间没有心跳认为其离线
            MyILVCallMemberInfo info = mMapMembers.get(key);

            if (!info.getId().equals(currentId)) {
                if (info.getHeartbeatTimestamp() < offLineTime) {
                    LogUtils.d(TAG + CommonTag, "id:" + key + " not HeartBeat,heatBeatTime:" + info.getHeartbeatTimestamp() + "compareTime:" + offLineTime+",heartbeat_interval:"+mHeartBeatTime);
                    deleteIds.add(info.getId());
                }
            }

            result.add(info.getId());
        }

        //呼叫或邀请中，手动添加对方
        if((isInviteCalling || isMakeCalling) && !TextUtils.isEmpty(targetUserId)){
            if (!result.contains(targetUserId)) {
                result.add(targetUserId);
            }
        }

        for (int i = 0; i < deleteIds.size(); i++) {
            result.remove(deleteIds.get(i));
            LogUtils.d(TAG + CommonTag, "checkEndCall - no HeartBeat user:"+deleteIds.get(i));
        }

        LogUtils.d(TAG + CommonTag, "getJoinMembers:"+result);
        return result;
    }

    /**
     * Returns id when it is in the current join list, else null; the whole list, with its side
     * effects, is rebuilt on every call.
     */
    public String getJoinMember(String id) {
        String result = null;
        List<String> lists = getJoinMembers();
        for (String comp: lists) {
            if (comp.equals(id)) {
                result = comp;
                break;
            }
        }
        return result;
    }

    /**
     * The member list depends on the view mode: one-key-home or video call. Any other mode gives
     * an empty list, and getAvRootView may create the view.
     */
    public List<MyILVCallMemberInfo> getILVCallMembers(){
        List<MyILVCallMemberInfo> conversations = new ArrayList<>();

        if(getAvRootView().getRootViewMode() == MyAVRootView.AVRootViewMode.OneKeyHome){
            conversations.addAll(getOneKeyHomeILVMembers());

        }else if(getAvRootView().getRootViewMode() == MyAVRootView.AVRootViewMode.VideoCall){

            conversations.addAll(getVideoCallILVMembers());
        }
        return conversations;
    }

    public int getIndexOfILVCallMember(String userId){
        int index = -1;
        List<MyILVCallMemberInfo> userList = getILVCallMembers();
        for(int i = 0;i<userList.size();i++){
            if(userList.get(i).getId().equals(userId)){
                index = i;
                break;
            }
        }
        return index;
    }


    /**
     * Follows oneKeyHomeMembers order and creates missing table entries, so the result holds no
     * nulls.
     */
    public List<MyILVCallMemberInfo> getOneKeyHomeILVMembers() {
        List<MyILVCallMemberInfo> conversations = new ArrayList<>();

        for(int i = 0;i< oneKeyHomeMembers.size();i++){
            String userId = oneKeyHomeMembers.get(i);
            MyILVCallMemberInfo myILVCallMemberInfo = mMapMembers.get(userId);
            if(myILVCallMemberInfo == null){
                LogUtils.d(TAG+CommonTag,"getOneKeyHomeILVMembers putCallMember:"+userId);

                putCallMember(userId);

            }
            MyILVCallMemberInfo myILVCallMemberInfo1 = mMapMembers.get(userId);
            conversations.add(myILVCallMemberInfo1);
        }

        LogUtils.d(TAG + CommonTag, "getOneKeyHomeILVMembers - AVRootViewMode.OneKeyHome show_members:"+showILVCallMembers(conversations));
        return conversations;
    }

    /**
     * Returns every table entry plus the local user, in HashMap order. While a call or invite is
     * pending, the target's existing entry gets the inviting flags set on the stored object; if
     * the target has no entry, a temporary one is added to the result only.
     */
    public List<MyILVCallMemberInfo> getVideoCallILVMembers() {
        List<MyILVCallMemberInfo> conversations = new ArrayList<>();


        LogUtils.d(TAG+CommonTag,"AVRootViewMode.VideoCall putCallMember:"+getCurrentUserId());

        putCallMember(getCurrentUserId()+"");
        for (MyILVCallMemberInfo t : mMapMembers.values()) {
            conversations.add(t);
        }

        if((isInviteCalling || isMakeCalling) && !TextUtils.isEmpty(getTargetUserId())){
            LogUtils.d(TAG + CommonTag, "AVRootViewMode.VideoCall - add isInviteCalling member:"+getTargetUserId());
            MyILVCallMemberInfo b = getILVCallMemberInfo(conversations,getTargetUserId());
            if(b!=null){

                b.setInviting(isInviteCalling);
                b.setMakeCalling(isMakeCalling);
            }else{
                MyILVCallMemberInfo b1 = new MyILVCallMemberInfo(getTargetUserId());
                b1.setInviting(isInviteCalling);
                b1.setMakeCalling(isMakeCalling);
                conversations.add(b1);
            }
        }

        LogUtils.d(TAG + CommonTag, "AVRootViewMode.VideoCall show_members:"+showILVCallMembers(conversations));

        return conversations;
    }



    /**
     * Video-call members not in the one-key-home list. The home list is rebuilt for each member,
     * which can also create table entries.
     */
    public List<MyILVCallMemberInfo> getILVMemberExceptOneKeyHome(){

        List<MyILVCallMemberInfo> exceptOneKeyHome = new ArrayList<>();
        List<MyILVCallMemberInfo> videocallMembers = getVideoCallILVMembers();
        for(int i = 0;i<videocallMembers.size();i++){
            MyILVCallMemberInfo memberInfo = videocallMembers.get(i);
            if(!isInOneKeyHomeMember(memberInfo)){
                exceptOneKeyHome.add(memberInfo);
            }
        }
        return exceptOneKeyHome;

    }

    public boolean isInOneKeyHomeMember(MyILVCallMemberInfo memberInfo){
        List<MyILVCallMemberInfo> oneKeyHomeMemers = getOneKeyHomeILVMembers();
        Boolean result = false;
        for(int i = 0;i<oneKeyHomeMemers.size();i++){
            MyILVCallMemberInfo member = oneKeyHomeMemers.get(i);
            if(member.getId().equals(memberInfo.getId())){
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Formats ids as ",a,b" for logs, skipping null entries; null gives "".
     */
    public String showILVCallMembers(List<MyILVCallMemberInfo> list){

        String result = "";
        if(list==null){
            result = "";
        }else{

            for(int i = 0;i<list.size();i++){
                MyILVCallMemberInfo memberInfo = list.get(i);
                if(memberInfo!=null){
                    result+=","+list.get(i).getId();
                }
            }
        }
        return result;
    }

    private MyILVCallMemberInfo getILVCallMemberInfo(List<MyILVCallMemberInfo> conversations,String id){
        MyILVCallMemberInfo result = null;
        for (MyILVCallMemberInfo t : conversations) {
            if (t.getId().equals(id)) {
                LogUtils.d(TAG, "" + t);
                return t;
            }
        }
        return result;
    }

    public List<String> getmCallMembers() {

        return getJoinMembers();
    }

    /**
     * Turns a plain notification into an incoming-call notification with the sender as sponsor and
     * only member, so the one-key-home path accepts with the sender as host.
     */
    public ILVIncomingNotification convert2IncomingNotification(ILVCallNotification notification){

        ILVIncomingNotification notifi = new ILVIncomingNotification();
        notifi.setNotifId(notification.getNotifId());
        notifi.setNotifDesc(notification.getNotifDesc());
        notifi.setSender(notification.getSender());
        notifi.setTargets(notification.getTargets());
        notifi.setTimeStamp(notification.getTimeStamp());
        notifi.setUuid(notification.getUuid());
        notifi.setUserInfo(notification.getUserInfo());
        notifi.setSponsorId(notification.getSender());
        List<String> members = new ArrayList<>();
        members.add(notification.getSender());
        notifi.setMembers(members);
        return notifi;

    }

    /**
     * Handles SDK notifications by id; apart from heartbeats and calling notices, most are acted
     * on only when they belong to currentCallId.
     */
    @Override
    public void onRecvNotification(int callid, ILVCallNotification notification) {
        LogUtils.d(TAG+CommonTag, "onRecvNotification->notify id:" + notification.getNotifId() + "|" + notification.getSender() + "/" + getNotificationInfo(notification)+"targets:"+notification.getTargets()+",TimeStamp:"+notification.getTimeStamp() +
                ",current:"+(System.currentTimeMillis()/1000)+",callid:"+callid+",currentCallId:"+currentCallId + ":"+Thread.currentThread().getName());
        String userId = notification.getSender();
        String userName = R1UserManager.getInstance().getUserNameFromUserId(userId);

        switch (notification.getNotifId()) {
            case 0x81: // 正在呼叫(非在线消息)
            {
                // A calling notice starts the incoming-call flow only when no call id is set;
                // callType is fixed at 2.
                if (currentCallId <= 0) {
                    ILVIncomingNotification notifi = convert2IncomingNotification(notification);
                    onNewIncomingCall(callid, 2, notifi);
                }
                break;
            }
            case 0x82: // 连接进入通话
            {
                LogUtils.d(TAG+CommonTag, "onRecvNotification - ILVCallConstants.TCILiveCMD_Accepted | putCallMember-"+notification.getSender());

                // The peer joined: it is added and its heartbeat refreshed, ACTION_ACCEPT is
                // reported, its camera and mic state are pushed to the listeners, and the local
                // mic state is announced to the new member list.
                if(callid == currentCallId) {

                    putCallMember(notification.getSender());
                    getJoinMembers();
                    MyILVCallMemberInfo info1 = getILVCallMembers(notification.getSender());
                    if (info1 != null) {
                        info1.setHeartbeatTimestamp(ILiveFunc.getCurrentSec());
                    }
                    makeAction(userId, userName, MakeCallCallBack.ACTION_ACCEPT,R1VideoCallManager.getInstance().getSessionId_DoNotDisturbe());


                    TraceBean traceBean = TraceBean.createCallEstablishBean(""+callid);
                    TraceManager.getInstance().sendPing(traceBean);

                    for (MyILVCallMemberInfo t : mMapMembers.values()) {
                        if (t.getId().equals(notification.getSender())) {
                            onCameraEvent(t.getId(), t.isCameraEnable());
                            onMicEvent(t.getId(), t.isMicEnable());
                        }
                    }

                    sendMicEvent();
                }
                break;
            }

            case 0x83: // 发起人取消(非在线消息)
            {
                // The sponsor's cancel removes the sender only if this user is among the targets.
                // The call ends once at most the local user remains.
                if(callid == currentCallId && isTargetMe(notification)){
                    removeCallMember(notification.getSender());
                }
                boolean isNoMember = R1VideoCallManager.getInstance().isNoMember();
                if(callid == currentCallId && isNoMember){
                    onCallEnd(callid, 1, getNotificationInfo(notification));
                }
                break;
            }

            case 0x84: // 无人接听(非在线消息)
            {
                LogUtils.d(TAG+CommonTag,"ILVCallConstants.TCILiveCMD_SponsorTimeout:无人接听(非在线消息)");
                // No answer on the current call: the sender is removed and
                // ACTION_ERROR_CALL_TIMEOUT is reported.
                if(callid == currentCallId){

                    TraceBean traceBean = TraceBean.createHungUpBean("timeout",R1VideoCallManager.getInstance().getSessionId_DoNotDisturbe());
                    TraceManager.getInstance().sendPing(traceBean);

                    removeCallMember(notification.getSender());
                    makeAction(userId, userName, MakeCallCallBack.ACTION_ERROR_CALL_TIMEOUT, R1VideoCallManager.getInstance().getSessionId_DoNotDisturbe());
                }
                break;
            }

            case 0x85: // 拒接电话
            {
                TraceBean traceBean = TraceBean.createHungUpBean("remote");
                TraceManager.getInstance().sendPing(traceBean);

                LogUtils.d(TAG, "isInviteCalling:" + isInviteCalling+",getTargetUserId():"+getTargetUserId()+",notification.getSender():"+notification.getSender());
                // When the rejected user is the pending invitee, the invite is also cancelled over
                // TCP and their view cleared. The sender is removed whatever the call id, but the
                // result is reported only for the current call.
                if (isInviteCalling&&getTargetUserId().equals(notification.getSender())) {
                    sendInviteCancelTcp(notification.getSender());
                    getInstance().getAvRootView().superClearUserView(notification.getSender());
                }
                removeCallMember(notification.getSender());
                LogUtils.d(TAG + CommonTag, "ILVClConstants.TCILiveCMD_Reject:拒接 - callid" + callid + ",currentCallId:" + currentCallId);
                if (callid == currentCallId) {
                    makeAction(userId, userName, MakeCallCallBack.ACTION_ERROR_REJECT,R1VideoCallManager.getInstance().getSessionId_DoNotDisturbe());
                }
                break;
            }

            case 0x86: // 挂断（通话中）
            {
                // A hang-up during the call runs the end check at once instead of waiting for the
                // next 20 s cycle.
                if(callid == currentCallId){

                    TraceBean traceBean = TraceBean.createHungUpBean("remote");
                    TraceManager.getInstance().sendPing(traceBean);

                    removeCallMember(notification.getSender());
                    checkEndCall();
                    LogUtils.d(TAG+CommonTag, "ILVCallConstants.TCILiveCMD_Hangup -  onMemberEvent userExit");
                }
                break;
            }
            case 0x87: // 电话占线
            {

                if(callid == currentCallId){

                    TraceBean traceBean = TraceBean.createHungUpBean("linebusy");
                    TraceManager.getInstance().sendPing(traceBean);

                    removeCallMember(notification.getSender());
                }
                break;
            }

            case 0x88: // 心跳(关键)
            {
                // Heartbeats refresh any known member whatever the call id; heartbeats from ids
                // not already in the table are dropped.
                updateTimeMember(notification.getSender(), ILiveFunc.getCurrentSec(), false);
                break;
            }


            case CUSTOM_CALL_MIC_EVENT:{

                if(callid == currentCallId){

                    doMicEvent(notification);
                }

                break;
            }

            default:
                break;
        }

        //记录发给自己的最新呼叫/取消通知的时间
        if((notification.getNotifId() == 0x81 || notification.getNotifId() == 0x83)
                && isTargetMe(notification)){
            // Only calling and cancel notices addressed to this user move the stamp, and they do
            // so whatever the switch did; isOverDuedByDisorderNotification compares against it.
            VideoCallUtils.lastSDKNotificationTimeStamp = notification.getTimeStamp();
        }
    }

    /**
     * The mic is open when userInfo or notifDesc is "1", matching sendMicEvent, which sets both to
     * "1" or "0"; a null userInfo ignores the notification.
     */
    public void doMicEvent(ILVCallNotification notification) {
        if(notification!=null && notification.getUserInfo()!=null){
            boolean bEnable = true;
            if((notification.getUserInfo().equals("1") || notification.getNotifDesc().equals("1"))){
                bEnable = true;
            }else{
                bEnable = false;
            }
            doMicEvent(notification.getSender(), bEnable);

        }
    }

    /**
     * Applies a member's mic change only if the member is in the join list. The UI message is
     * delayed 2 s, after any pending one for the same id is removed, so rapid toggles reach the
     * listener as the last state. The local flag, the table entry and the view are updated at
     * once.
     */
    public void doMicEvent(String id, boolean bEnable) {
        LogUtils.d(TAG+CommonTag,"[" + id + "] " + (bEnable ? "open" : "close") + " mic");
        String strid = getJoinMember(id);
        if (strid == null) {
            LogUtils.e(TAG+CommonTag,"strid is null");
        }else{
            Message msg = new Message();
            msg.what = CALL_MIC_EVENT;
            msg.obj = strid;
            msg.arg1 = bEnable?1:0;
            mHandler.removeMessages(CALL_MIC_EVENT,strid);
            mHandler.sendMessageDelayed(msg,2000);

            if(id.equals(""+getCurrentUserId())){
                setEnableMic(bEnable);
            }

            changeMicStatus(id, bEnable);
            getAvRootView().checkUserJoinNow();


        }
    }

    /**
     * False when the notification has no targets.
     */
    public boolean isTargetMe(ILVCallNotification notification){
        boolean result = false;
        List<String> targets = notification.getTargets();
        if(targets!=null && targets.contains(getCurrentUserId()+"")){
            result = true;
        }
        return result;
    }

    /**
     * Forwards the camera change, updates the local flag for the local id, refreshes the view and
     * records the state; opening for an unknown id adds the member.
     */
    @Override
    public void onCameraEvent(String id, boolean bEnable) {
        LogUtils.d(TAG+CommonTag,"[" + id + "] " + (bEnable ? "open" : "close") + " camera");

        if (mILVBCallMemberListener != null) {
            mILVBCallMemberListener.onCameraEvent(id, bEnable);
        }

        if(id.equals(""+getCurrentUserId())){
            setEnableCamera(bEnable);
        }
        if(getAvRootView()!=null ){
            if(getAvRootView().getRootViewMode() == MyAVRootView.AVRootViewMode.OneKeyHome){

            }else if(getAvRootView().getRootViewMode() == MyAVRootView.AVRootViewMode.VideoCall){

            }
            getAvRootView().checkUserJoinNow();
        }else{
            LogUtils.d(TAG+CommonTag,"avRootView was null !!!!!!!!!!!!!!!!!");

        }

        changeCameraStatus(id, bEnable);
    }

    /**
     * The SDK mic callback is not used; mic state travels as CUSTOM_CALL_MIC_EVENT notifications
     * and CALL_MIC_EVENT messages.
     */
    @Override
    public void onMicEvent(String id, boolean bEnable) {
    }



    /**
     * Forwards a join or leave, updates both id lists and the join flag, and clears the pending
     * invite when the invited target joins. On a leave with at least two members left, the first
     * remote member is swapped into view slot 0. An index of -1 returns before checkUserJoin runs.
     */
    public void onMemberEvent(String id, boolean bEnter) {
        LogUtils.d(TAG+CommonTag,"[" + id + "] " + (bEnter ? "join" : "exit") + " call");
        if (mILVBCallMemberListener != null) {
            mILVBCallMemberListener.onMemberEvent(id, bEnter);
        }

        if(bEnter){
            if(!StringUtils.isBlank(id)){
                add2VideoCallMember(id);
            }
        }else{
            removeFromVideoCallMember(id);
            removeFromeOneKeyHomeMember(id);
        }
        changeJoinStatus(id, bEnter);

        if (bEnter) {
            if(isInTargetUserId(id)){
                MyILVCallMemberInfo info = getILVCallMembers(id);

                if(info!=null){
                    if(isInviteCalling && isInTargetUserId(info.getId())){
                        info.setInviting(false);
                        isInviteCalling = false;
                    }

                    LogUtils.d(TAG+CommonTag, "test inviting info (" + id + ") set setInviting false");
                }else{
                    LogUtils.d(TAG+CommonTag, "test inviting info (" + id + ") was null");
                }
            }
        }

        if(!bEnter){
            if(getILVCallMembers().size()>=2){
                MyILVCallMemberInfo member2swap = getMember2Swap();

                int index = getAvRootView().findUserViewIndex(member2swap.getId(),1);
                if(index==-1){
                    LogUtils.d(TAG+CommonTag,"swap "+member2swap.getId()+",index:"+index+" to 主视频窗口 , error : index invalid(-1)!");

                    return;
                }else if(index == 0){

                }else{
                    getAvRootView().swapVideoView(index,0);
                    LogUtils.d(TAG+CommonTag,"swap "+member2swap.getId()+",index:"+index+" to 主视频窗口");
                }
            }
        }

        getAvRootView().checkUserJoin();
    }

    /**
     * First member whose id is not the local user, or null when there is none.
     */
    public MyILVCallMemberInfo getMember2Swap() {
        MyILVCallMemberInfo result = null;
        List<MyILVCallMemberInfo> members = this.getILVCallMembers();
        for(int i = 0;i<members.size();i++){
            MyILVCallMemberInfo memberInfo = members.get(i);
            LogUtils.d(TAG+CommonTag,"memberInfo.id:"+memberInfo.getId()+",getCurrentUserId:"+getCurrentUserId());

            if(!memberInfo.getId().equals(""+getCurrentUserId())){
                result = memberInfo;
                break;
            }
        }
        return result;
    }

    /**
     * Looks the id up in the current mode's member list, so the result follows the view mode and
     * may be null.
     */
    private MyILVCallMemberInfo getILVCallMembers(String id) {
        List<MyILVCallMemberInfo> conversations = getInstance().getILVCallMembers();
        for (MyILVCallMemberInfo t : conversations) {
            if (t.getId().equals(id)) {
                return t;
            }
        }
        return null;
    }


    /**
     * With no status listener set, a forced offline ends the current call through onCallEndNotify.
     */
    @Override
    public void onForceOffline(int error, String message) {
        LogUtils.d(TAG,"onForceOffline-error:"+error+",message:"+message+",userStatusListener:"+userStatusListener);
        if (userStatusListener != null) {
            userStatusListener.onForceOffline(error, message);
        }else{
            onCallEndNotify();
        }
    }

    /**
     * Ends the current call with HeartAckTimeOut as the result; the de-duplication in onCallEnd
     * makes repeats harmless.
     */
    public void onCallEndNotify() {
        LogUtils.i(TAG+CommonTag,"onCallEndNotify - onCallEnd");
        onCallEnd(R1VideoCallManager.getInstance().getCurrentCallId(), HeartAckTimeOut, "");
    }

    /**
     * Logs out only when the SDK reports a login user; the result is only logged.
     */
    public void logoutSDK() {

        LogUtils.d(TAG+CommonTag,"logoutCallSDK");
        if(isUserLogined()){
            ILiveLoginManager.getInstance().iLiveLogout(new ILiveCallBack() {
                @Override
                public void onSuccess(Object data) {

                    LogUtils.d(TAG+CommonTag,"用户处于在线状态，执行logoutSDK 成功！");
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    LogUtils.d(TAG+CommonTag,"用户处于在线状态，执行logoutSDK  失败,module:"+module+"errCode:"+errCode+",errMsg:"+errMsg);

                }
            });
        }else{
            LogUtils.d(TAG+CommonTag,"用户处于离线状态，无需logoutCallSDK");
        }

    }


    private void addCallOption() {

        ((ILVCallOption) mCallOption.enableHwEnc(true))
                .enableHwDec(true);
    }

    /**
     * 接听
     */
    public void acceptCall(int callType) {
        // 接受
        LogUtils.i(TAG, "callType:" + callType);
        // A type of 0 or less falls back to currentCallType. Example: acceptCall(0) with
        // currentCallType 2 accepts as type 2. The local mic and camera flags follow the option's
        // auto settings.
        int i = callType <= 0 ? currentCallType : callType;
        mCallOption = new ILVCallOption("" + getCurrentUserId())
                .callTips("R1app")
                .controlRole("R1app")
                .setMemberListener(this)
                .setCallType(i);

        mCallOption.setHostMirror(true);
        mCallOption.autoFocus(true);
        setEnableMic(mCallOption.isAutoMic());
        setEnableCamera(mCallOption.isAutoCamera());
        int reuslt = ILVCallManager.getInstance().acceptCall(currentCallId, mCallOption);
        LogUtils.d(TAG,"acceptCall - callId:"+currentCallId+",result:"+reuslt);


    }

    /**
     * Same as acceptCall(int) but with the camera turned off, so enableCamera becomes false.
     */
    public void audioAccepCall(int callType) {
        // 接受
        LogUtils.i(TAG, "callType:" + callType);
        if (callType <= 0) {
            callType = currentCallType;
        }
        mCallOption = new ILVCallOption("" + getCurrentUserId())
                .callTips("R1app")
                .controlRole("R1app")
                .setMemberListener(this)
                .setCallType(callType).autoCamera(false);

        mCallOption.setHostMirror(true);
        mCallOption.autoFocus(true);
        setEnableMic(mCallOption.isAutoMic());
        setEnableCamera(mCallOption.isAutoCamera());
        int result = ILVCallManager.getInstance().acceptCall(currentCallId, mCallOption);
        LogUtils.d(TAG,"do audioAccepCall,callType:"+callType+",result:"+result);
    }

    /**
     * 挂断
     */
    public void endCall() {
        // Recipients are collected before endCall(2) clears videoCallMembers, and the call id and
        // session are read before clearSessionId; reordering these would send the hang-up to
        // nobody or with a different session.
        List<Long> toIds = new ArrayList<>();
        for(String member : videoCallMembers){

            if(!member.equals(getCurrentUserId()+"") && StringUtils.isNotEmpty(member)){
                toIds.add(Long.valueOf(member));
            }
        }
        String callId = ""+getCurrentCallId();
        String sessionId = getSessionId_DoNotDisturbe();

        endCall(2);

        sendHunup_endCallTcp(toIds, callId, sessionId);

    }

    /**
     * Does nothing for a null or empty recipient list.
     */
    public void sendHunup_endCallTcp(List<Long> toIds, String callId, String sessionId) {
        if(toIds!=null && toIds.size()!=0){
            long from_user_id = LoginRepository.getInstance().getUserId();
            String roomId = callId;
            String mSessionId = sessionId;
            TcpHungupEndCall tcpHungupEndCall = TcpHungupEndCall.create(from_user_id, toIds, mSessionId, TimestampUtils.getAdjustTimeStamp(), roomId);
            RxBus.getDefault().post(tcpHungupEndCall.getSendMessage());
        }
    }

    /**
     * Ends the SDK call at most once until clearCallIdRunnable resets the call id and hasEndCall
     * 100 ms later. It tears down the view, clears member data when type is 2, and drops the
     * session, the queued logins, the stored login callback and the queued incoming calls.
     */
    public void endCall(int type) {
        if(!hasEndCall){
            if(getCurrentCallId()!=0){
                int result = ILVCallManager.getInstance().endCall(getCurrentCallId());
                LogUtils.d(TAG+CommonTag,"endCall:("+getCurrentCallId()+"),result:"+result);
                hasEndCall = true;
            }else{
                hasEndCall = true;
                LogUtils.d(TAG+CommonTag," endCall() : cachedCallId == 0, no need to endCall");
            }
        }

        mHandler.removeCallbacks(clearCallIdRunnable);
        mHandler.postDelayed(clearCallIdRunnable,100);

        hasInitAVRootView = false;
        resetAVRootView();

        if(type == 2){
            cleanCachedMemberInfo();
        }

        clearSessionId();
        cachedLoginArray.clear();
        mCurrentLoginILiveCallBack = null;
        cachedNewIncomingCall.clear();
    }

    public void cleanCachedMemberInfo() {
        mTargetUserIds.clear();
        oneKeyHomeMembers.clear();
        videoCallMembers.clear();
        mMapMembers.clear();
        LogUtils.d(TAG+CommonTag,"清空通话成员!");
    }

    /**
     * 拒绝
     */
    public void rejectCall() {

        // Uses getCurrentCallId, which can restore the id from CacheVariableUtils. Setting it to 0
        // afterwards makes a second rejectCall do nothing.
        if(getCurrentCallId()!=0){
            ILVCallManager.getInstance().rejectCall(getCurrentCallId());

            sendHunup_rejectCallTcp();

            LogUtils.d(TAG+CommonTag," call rejectCall:"+getCurrentCallId());

            setCurrentCallId(0);
        }else{
            LogUtils.d(TAG+CommonTag,"curentCallId = 0,it should have Already rejectCall()");

        }
    }

    /**
     * Recipients are the video-call members except the local user, plus the target id, which may
     * appear twice; nothing is sent when the list is empty.
     */
    public void sendHunup_rejectCallTcp() {
        long from_user_id = LoginRepository.getInstance().getUserId();
        String mSessionId = getSessionId_DoNotDisturbe();
        List<Long> toIds = new ArrayList<>();
        for(String member : videoCallMembers){
            if(!member.equals(getCurrentUserId()+"") && !StringUtils.isBlank(member)){
                toIds.add(Long.valueOf(member));
            }
        }

        String targetId = getTargetUserId();
        if(!StringUtils.isBlank(targetId)){
            toIds.add(Long.valueOf(targetId));
        }
        if(toIds.size()>0){
            TcpHungupRejectCall tcpHungupRejectCall = TcpHungupRejectCall.create(from_user_id, toIds, mSessionId, TimestampUtils.getAdjustTimeStamp(), ""+getCurrentCallId());
            RxBus.getDefault().post(tcpHungupRejectCall.getSendMessage());

        }
    }

    /**
     * Camera 0 switches to 1, and any other id switches to 0.
     */
    public void switchCamera() {

        int curCameraId = ILVCallManager.getInstance().getCurCameraId();
        int switchCamera = 0;
        if (curCameraId == 0) {
            switchCamera = 1;
        }
        ILiveRoomManager.getInstance().switchCamera(switchCamera, 10);
        LogUtils.d(TAG+CommonTag,"doSwitchCamera - currentCameraID:"+curCameraId+",switch to Camera:"+switchCamera);

    }

    public void enableCamera() {
        enableCamera(true);
    }

    public void disableCamera() {
        enableCamera(false);
    }



    public int getCurCameraId(){
        return ILVCallManager.getInstance().getCurCameraId();
    }

    /**
     * Works only inside a room. It sets the SDK mic and the local flags, tells the UI at once and
     * announces the state to the other members.
     */
    public void enableMic(boolean enable) {//话筒的打开关闭

        if (ILiveRoomManager.getInstance().isEnterRoom()) {
            LogUtils.d(TAG,"setEnableMic ILiveRoomManager enableMic:"+enable);
            ILVCallManager.getInstance().enableMic(enable);
            setEnableMic(enable);
            MyILVCallMemberInfo info = getILVCallMembers(getCurrentUserId() + "");
            if (info != null) {
                info.setMicEnable(isEnableMic());
                LogUtils.d(TAG+CommonTag,"enableMic:" + enable);
            }

            Message msg = new Message();
            msg.what = CALL_MIC_EVENT;
            msg.obj = "" + getCurrentUserId();
            msg.arg1 = isEnableMic()?1:0;
            // The local mic event is sent at once, and every pending mic event is removed, not
            // just the local one. The obj is the local user id.
            mHandler.removeMessages(CALL_MIC_EVENT);
            mHandler.sendMessage(msg);

            sendMicEvent();
        }else{
            LogUtils.d(TAG,"setEnableMic ILiveRoomManager.was not EnterRoom ,cannot enableMic:"+enable);

        }


    }

    /**
     * A 0 id is restored from CacheVariableUtils, so the id survives a reset of this field.
     */
    public int getCurrentCallId(){
        if(currentCallId == 0){
            currentCallId = CacheVariableUtils.getInstance().getCurrentCallId();
        }
        LogUtils.d(TAG,"getCurrentCallId:"+currentCallId);
        return currentCallId;
    }

    /**
     * Stores the id here and in CacheVariableUtils and resets its end counter to 0, so the new
     * call's first onCallEnd runs. Example: setCurrentCallId(0) stores "0" -> 0.
     */
    public void setCurrentCallId(int currentCallId) {
        LogUtils.d(TAG,"setCurrentCallId:"+currentCallId);
        this.currentCallId = currentCallId;
        CacheVariableUtils.getInstance().setCurrentCallId(currentCallId);
        onCallEndTimes.put(currentCallId+"",0);

    }

    /**
     * Works only inside a room; it switches the current camera and updates the local flag and the
     * local member entry.
     */
    public void enableCamera(boolean enable) {

        if (ILiveRoomManager.getInstance().isEnterRoom()) {
            ILVCallManager.getInstance().enableCamera(getCurCameraId(), enable);
            setEnableCamera(enable);
            MyILVCallMemberInfo info = getILVCallMembers(getCurrentUserId() + "");
            if (info != null) {
                info.setCameraEnable(isEnableCamera());
            }
            LogUtils.d(TAG+CommonTag,"ILiveRoomManager.getInstance().isEnterRoom enableCamera:" + enable);

        }else{
            LogUtils.d(TAG+CommonTag,"ILiveRoomManager.getInstance().is not EnterRoom  cannot enableCamera:" + enable);

        }
    }


    public void onResume() {
        LogUtils.d(TAG+CommonTag,"test size onResume ");

        ILVCallManager.getInstance().onResume();
    }

    public void onPause() {
        ILVCallManager.getInstance().onPause();
    }

    /**
     * Resets the call id, view, member lists, target id field, call flags and local mic/camera
     * flags, and destroys the SDK call module. mTargetUserIds and the session id are left as they
     * are.
     */
    public void onDestroy() {
        LogUtils.d(TAG + CommonTag,"test lifeCircle R1VideoCallManager onDestroy");
        removeCallListener();
        setCurrentCallId(0);
        isSwitchVideo = false;

        resetAVRootView();

        oneKeyHomeMembers.clear();
        videoCallMembers.clear();
        mMapMembers.clear();
        targetUserId = "";
        isMakeCalling = false;
        isInviteCalling = false;
        isVideoHomeing = false;
        setEnableMic(true);
        setEnableCamera(true);
        ILVCallManager.getInstance().onDestory();
    }

    /**
     * Clears the view's content and drops the reference, so the next getAvRootView builds a new
     * view.
     */
    public void resetAVRootView() {
        if(avRootView!=null){
            avRootView.clearAll();
            LogUtils.d(TAG+CommonTag,"test crash resetAVRootView");
        }
        avRootView = null;
    }

    /**
     * Text for log lines only; no decision depends on it.
     */
    public String getNotificationInfo(ILVCallNotification notification) {
        String info;
        switch (notification.getNotifId()) {
            case 0x81: // 正在呼叫(非在线消息)
            {
                info = "正在呼叫(非在线消息)";
                break;
            }
            case 0x82: // 连接进入通话
            {
                info = "连接进入通话";
                break;

            }

            case 0x83: // 发起人取消(非在线消息)
            {
                info = "发起人取消(非在线消息)";
                break;

            }
            case 0x84: // 无人接听(非在线消息)
            {
                info = "无人接听(非在线消息) ";
                break;

            }
            case 0x85: // 拒接电话
            {
                info = "拒接电话 ";
                break;

            }
            case 0x86: // 挂断（通话中）
            {
                info = " 挂断 ";
                break;
            }
            case 0x87: // 电话占线
            {
                info = " 电话占线 ";
                break;

            }

            case 0x88: // 心跳(关键)
            {
                info = " 心跳 ";
                break;

            }

            case CUSTOM_CALL_MIC_EVENT: { //麦克风开关事件
                info = " 麦克风开关事件";
                break;
            }

            case 0x90:{
                info = " 通话邀请(多人)";
                break;
            }
            case 0x600:{
                info = " 自定义通知开始";
                break;
            }

            case 0x800:{
                info = "自定义通知结束";
                break;
            }
            default:
                info = "其他";
                break;
        }
        return info;

    }

    /**
     * Announces the local mic state to every member in the join list, which also makes sure the
     * local user is in the table. Both notifDesc and userInfo carry "1" or "0", the uuid is unique
     * per message, and the room is the SDK's current room.
     */
    private void sendMicEvent() {
        List<String> ids = getJoinMembers();
        ILVCallNotification notification = new ILVCallNotification();
        notification.setSender("" + getCurrentUserId());
        notification.setTimeStamp(ILiveFunc.getCurrentSec());
        notification.setTargets(ids);
        notification.setNotifDesc(isEnableMic() ? "1" : "0");
        notification.setUuid(UUID.randomUUID().toString());
        notification.setNotifId(CUSTOM_CALL_MIC_EVENT);
        notification.setUserInfo(isEnableMic()?"1":"0");
        int roomId = ILiveRoomManager.getInstance().getRoomId();
        ILVCallManager.getInstance().postNotification(roomId, notification);
        LogUtils.d(TAG,"sendMicEvent:"+notification.toString());
    }

    public int getCurrentCallType() {
        return currentCallType;
    }

    public void setCurrentCallType(int currentCallType) {
        this.currentCallType = currentCallType;
    }

    /**
     * Unlike isCallSDKUserLogined, this ignores loginTryFailed and only checks for a login user.
     */
    public boolean isUserLogined(){
        String user  = ILiveSDK.getInstance().getTIMManger().getLoginUser();
        LogUtils.d(TAG+CommonTag,"当前登录用户:"+user);
        return user!=null && !"".equals(user);
    }

    public void cleanCallStatus(){
        callDirection = CallDirection.InvalideType;
        callState = CallState.InValide;
    }

    public void responseLineBusy(int callId) {
        ILVCallManager.getInstance().responseLineBusy(callId);
    }

    /**
     * Lists the peers of one-to-one messaging conversations.
     */
    public List<String> getOnLineMembers() {
        List<String> users = new ArrayList<>();
        List<TIMConversation> conversations = ILiveSDK.getInstance().getTIMManger().getConversionList();
        for (TIMConversation t : conversations) {
            if (t.getType() == TIMConversationType.C2C) {
                users.add(t.getPeer());
            }
        }
        return users;
    }

    /**
     * A call is stale if any of the three checks matches; evaluation stops at the first match.
     */
    public boolean checkIsOverdue_InCommingCall(ILVIncomingNotification notification) {
        boolean isOverdue = false;
        if(isOverDuedByTcpApplyStamp(notification)
                ||isOverDuedByDisorderNotification(notification)
                || isOverDuedByTimeDelay(notification)){
            isOverdue = true;
        }
        return isOverdue;
    }

    public boolean isOverDuedByTcpApplyStamp(ILVIncomingNotification notification) {
        boolean isOverdue = false;

        String sender = notification.getSender();
        long notifiStamp = notification.getTimeStamp();
        // TCP stamps are milliseconds and SDK notification stamps seconds, hence the division by
        // 1000.
        long newTcpStamp = VideoCallUtils.getTcpInCallStampForUser(sender)/1000;

        if(notifiStamp<newTcpStamp){
            LogUtils.d(TAG+CommonTag,"notification stamp 早于 最近一次的tcp 视频邀请的stamp,判断为过期的离线视频邀请通知");
        }

        return isOverdue;
    }

    /**
     * A calling notice older than the newest calling or cancel notice already seen for this user
     * is out of order. Example: last 1,000 s, this 990 s, so it is stale.
     */
    public boolean isOverDuedByDisorderNotification(ILVIncomingNotification notification){
        boolean overdued = false;
        long notifiStamp = notification.getTimeStamp();
        long lastSDKNotificationStamp = VideoCallUtils.lastSDKNotificationTimeStamp;

        if(notifiStamp<lastSDKNotificationStamp){
            overdued = true;
            LogUtils.d(TAG+CommonTag,"notification stamp 早于 收到过的最新的Notification stamp,判定为乱序的视频邀请通知");
        }

        return overdued;
    }


    /**
     * 65 s: the 60 s limit for offline calls plus 5 s of delivery slack.
     */
    private static final long Disorder_Out_Of_UsefulTime_Of_Notification = 65;

    /**
     * 应为控制接受离线视频通话的时间是一分钟内，这里加一个延迟时间，超过一分钟加5秒，判定为过期的视频通话
     * @param notification
     * @return
     */
    public boolean isOverDuedByTimeDelay(ILVIncomingNotification notification) {
        boolean overdued = false;
        // Example: now 1,000,100 s and the notification at 1,000,030 s differ by 70 > 65, so it is
        // stale; a difference of exactly 65 is not.
        long nowStamp = TimestampUtils.getAdjustTimeStamp()/1000;
        long notifiStamp = notification.getTimeStamp();
        LogUtils.d(TAG + CommonTag,"nowStamp:"+nowStamp+",notifStamp:"+notifiStamp+",diff:"+(nowStamp-notifiStamp));
        if(nowStamp-notifiStamp>Disorder_Out_Of_UsefulTime_Of_Notification){
            overdued = true;
            LogUtils.d(TAG + CommonTag,"notification stamp 与当前系统时间相差超过"+ Disorder_Out_Of_UsefulTime_Of_Notification+"秒，判断为延时超时过期邀请通知");
        }
        return overdued;
    }


    /**
     * Accepts with currentCallType and getCurrentCallId; unlike the overloads it leaves enableMic
     * and enableCamera unchanged.
     */
    public void acceptCall() {
        mCallOption = new ILVCallOption("" + getCurrentUserId())
                .callTips("R1app")
                .controlRole("R1app")
                .setMemberListener(this)
                .setCallType(currentCallType);

        mCallOption.setHostMirror(true);
        mCallOption.autoFocus(true);

        ILVCallManager.getInstance().acceptCall(getCurrentCallId(), mCallOption);
    }

    public void enableSpeaker(boolean enable) {
        ILVCallManager.getInstance().enableSpeaker(enable);
    }

    /**
     * In the background every SDK call counts as valid, since the TCP request may not have
     * arrived; in the foreground the sender must be a current target.
     */
    public boolean isVideoCallValid(String senderId) {
        boolean result = false;

        if(MyApplication.getInstance().isAppInBackground()){
            result = true;
            LogUtils.d(TAG+CommonTag,"收到OnNewIncomingCall_sender:"+senderId+"app 处于 后台，不进行校验, 默认视为 OnNewIncomingCall 合法");

        }else if(senderId!=null && isInTargetUserId(senderId)){
            result = true;
            LogUtils.d(TAG+CommonTag,"收到OnNewIncomingCall_sender:"+senderId +",tcp apply 中 sender:"+((mTargetUserIds!=null)?mTargetUserIds.toString():"")+",两者匹配,OnNewIncomingCall 合法");

        }else{
            result = false;
            LogUtils.d(TAG+CommonTag,"收到OnNewIncomingCall_sender:"+senderId +",tcp apply 中 sender:"+((mTargetUserIds!=null)?mTargetUserIds.toString():"") +",两者不匹配，故判断为非法onNewIncomingCall");

        }
        return result;
    }

    /**
     * Compares each target as a string with userId; a null userId never matches.
     */
    public boolean isInTargetUserId(String userId) {
        boolean in = false;
        for(int i = 0;i<mTargetUserIds.size();i++){
            LogUtils.d(TAG + CommonTag,"isInTargetUserId - userId:"+userId +",targetUserId:"+mTargetUserIds.get(i));

            if((""+String.valueOf(mTargetUserIds.get(i))).equals(userId)){
                in = true;
                break;
            }
        }

        return in;
    }

    public boolean isInHomingUserId(String userId){
       return isInArrary(oneKeyHomeMembers,userId);
    }

    public boolean isInArrary(List<String> list, String userId) {
        boolean in = false;
        for(int i = 0;i < list.size(); i++){
            if(("" + list.get(i)).equals(userId)){
                LogUtils.d(TAG + CommonTag,"isInArrary - userId:"+userId +",targetUserId:"+list.get(i));
                in = true;
                break;
            }
        }

        return in;
    }

    /**
     * Accepts the device's call with hostId as host and both mic and camera off, using the stored
     * call type and call id.
     */
    public void acceptOneKeyHome(String hostId) {

        int currentCallType = R1VideoCallManager.getInstance().getCurrentCallType();
        ILVCallOption option = (ILVCallOption) new ILVCallOption(hostId)
                .callTips("R1app")
                .controlRole("R1app")
                .setMemberListener(this)
                .setCallType(currentCallType)
                .autoMic(false)
                .autoCamera(false);

        option.setHostMirror(true);
        option.autoFocus(true);
        int result = ILVCallManager.getInstance().acceptCall(getCurrentCallId(), option);
        LogUtils.d(TAG,"acceptOneKeyHome,callId:"+getCurrentCallId()+",hostID:"+hostId+",result:"+result);

    }

    private String hostID;


    public void setHostId(String hostId) {
        this.hostID = hostId;
    }
    public String getHostId() {
        return this.hostID;
    }

    public void endOneKeyHome() {
        this.endOneKeyHome(500);
    }

    /**
     * Ends one-key-home. A pending home request still Created or WaitSend is marked Canceled; with
     * none stored, a CancelHomeTcpMsg is posted. Either case, or a Sended request, sends the TCP
     * cancel at once; any other state waits homecancelDelay. The first home member is then locked,
     * the flags cleared and the call ended.
     */
    public void endOneKeyHome(long homecancelDelay) {
        LogUtils.d(TAG+CommonTag," endOneKeyHome :"+VideoCallUtils.getOnekeyHomeState()+",homecancelDelay:"+homecancelDelay);

        // Session and cancel message are built before endCall clears the session, so the delayed
        // cancel still carries them.
        final String sessionId = R1VideoCallManager.getInstance().getSessionId_DoNotDisturbe();
        final TcpOneKeyHomeCancelRequest tcpOneKeyHomeCancelRequest = TcpOneKeyHomeCancelRequest.create(getCurrentUserId(),
                getCurrentOneKeyHomeTarget(), TimestampUtils.getAdjustTimeStamp());

        if(currentHomeRequest!=null){
            LogUtils.d(TAG+"_TcpCancel_"," endOneKeyHome - currentHomeRequest.state:"+currentHomeRequest.getSendMessage().getDataWrapper().state);
            if(currentHomeRequest.getSendMessage().getDataWrapper().state ==  DataWrapper.DataWrapperState.Sended){
                homecancelDelay = 0;
            }else if(currentHomeRequest.getSendMessage().getDataWrapper().state == DataWrapper.DataWrapperState.Created ||
                    currentHomeRequest.getSendMessage().getDataWrapper().state == DataWrapper.DataWrapperState.WaitSend){
                currentHomeRequest.getSendMessage().getDataWrapper().state = DataWrapper.DataWrapperState.Canceled;
                homecancelDelay = 0;
            }
            currentHomeRequest = null;


        }else{
            LogUtils.d(TAG+"_TcpCancel_"," currentHomeRequest == null,onekeyHome Runnable have not send ,now cancel OneKeyHomeRunnable");
            RxBus.getDefault().post(new CancelHomeTcpMsg());
            homecancelDelay = 0;
        }

        LogUtils.d(TAG + CommonTag_TcpCancel, "endOneKeyHome - Connecting, send hom_cancel to " +
                ((mTargetUserIds.size()>0) ? mTargetUserIds.get(0) : "none")+",delayTime:"+homecancelDelay);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG + CommonTag, " _R1_Tcp endOneKeyHome : "+tcpOneKeyHomeCancelRequest.data.getTo_ids().size());

                RxBus.getDefault().post(tcpOneKeyHomeCancelRequest.getSendMessage());
                TraceBean traceBean = TraceBean.createHungUpBean("local",sessionId);
                TraceManager.getInstance().sendPing(traceBean);

            }
        },homecancelDelay);

        String currentOneKeyhomeUserId = "";
        if(oneKeyHomeMembers.size()>0){
            currentOneKeyhomeUserId = oneKeyHomeMembers.get(0);
        }

        // The lock makes onNewIncomingCall reject a late call from that device; a later TCP
        // request from the same user unlocks it.
        CacheVariableUtils.getInstance().setOneKeyHomeLocked(currentOneKeyhomeUserId,true);
        R1VideoCallManager.getInstance().cleanOneKeyHomeFlag();
        endCall();

    }

    /**
     * Sends a one-key-home cancel at once to the stored home target.
     */
    public void sendHomeCancelTcp() {
        TcpOneKeyHomeCancelRequest tcpOneKeyHomeCancelRequest = TcpOneKeyHomeCancelRequest.create(getCurrentUserId(),
                getCurrentOneKeyHomeTarget(), TimestampUtils.getAdjustTimeStamp());
        RxBus.getDefault().post(tcpOneKeyHomeCancelRequest.getSendMessage());
        LogUtils.d(TAG,"sendHomeCancelTcp!");
    }

    /**
     * Returns the live list, so changes by the caller affect target checks here.
     */
    public List<Long> getmTargetUserIds() {
        return mTargetUserIds;
    }

    public void setmTargetUserIds(List<Long> mTargetUserIds) {
        this.mTargetUserIds = mTargetUserIds;
    }


    public void convert2OnekeyHomeAvRootView(){
        ILVCallManager.getInstance().initAvView(oneKeyHomeAvRootView);
    }

    public AVVideoCtrl.VideoFrameWithByteBuffer currentVideoFrame;
    /**
     * With no video control, a TakePhoto with takePhotoNotBegin is posted at once. Otherwise a
     * remote frame callback is installed, and every frame it receives is turned into a saved
     * picture and a TakePhoto message until takePhotoFinish removes the callback.
     */
    public void beginTakePhoto(final String userID, final String type) {

        AVVideoCtrl avVideoCtrl = ILiveSDK.getInstance().getAvVideoCtrl();
        if (avVideoCtrl == null) {
            TakePhoto takePhoto = new TakePhoto();
            takePhoto.userID = userID == null ? "" : userID;
            takePhoto.bitmap = null;
            takePhoto.type = type==null?"videocall":type;
            takePhoto.picPath = "";
            takePhoto.takePhotoNotBegin = true;
            RxBus.getDefault().post(takePhoto);
        } else {
            avVideoCtrl.setRemoteVideoPreviewCallbackWithByteBuffer(new AVVideoCtrl.RemoteVideoPreviewCallbackWithByteBuffer() {
                @Override
                public void onFrameReceive(AVVideoCtrl.VideoFrameWithByteBuffer videoFrame) {
                    LogUtils.d(TAG + CommonTag, "RemoteVideoPreviewCallback - datalen:" + videoFrame.dataLen + ",height:" +
                            videoFrame.height + ",width:" + videoFrame.width + ",rotate:" + videoFrame.rotate + ",srcType:" +
                            videoFrame.srcType + "timeStamp:" + videoFrame.timeStamp + "identifier:" + videoFrame.identifier +
                            "videoFormat:" + videoFrame.videoFormat + "data:" + videoFrame.data);

                    currentVideoFrame = videoFrame;

                    int imageWidth = currentVideoFrame.width;
                    int imageHeiht = currentVideoFrame.height;
                    byte[] data = currentVideoFrame.data.array();
                    generatePicFromBytesI420(data, imageWidth, imageHeiht,userID,type);
                }
            });
        }
    }

    /**
     * Removes the frame callback so beginTakePhoto stops producing photos.
     */
    public void takePhotoFinish(){
        ILiveSDK.getInstance().getAvVideoCtrl().setRemoteVideoPreviewCallbackWithByteBuffer(null);
    }

    public boolean isHasInitAVRootView() {
        return hasInitAVRootView;
    }

    public void setHasInitAVRootView(boolean hasInitAVRootView) {
        this.hasInitAVRootView = hasInitAVRootView;
    }

    /**
     * Leaves one-key-home mode: all three call flags are cleared and the shared state becomes
     * NotConnected.
     */
    public void cleanOneKeyHomeFlag() {
        isVideoHomeing = false;
        isInviteCalling = false;
        isMakeCalling = false;

        VideoCallUtils.setOnekeyHomeState(VideoCallUtils.OneKeyHomeSate.NotConnected);
        LogUtils.d(TAG+CommonTag,"cleanOneKeyHomeFlag");

    }

    private boolean hasInitAVRootView = false;

    /**
     * True when at most one member is left; getJoinMembers always includes the local user, so 1
     * means nobody else.
     */
    public boolean isNoMember() {
        boolean noMember = false;
        int size = getJoinMembers().size();
        if (size<=1) {
            noMember =  true;
        }
        return noMember;
    }

    /**
     * Converts an I420 frame to ARGB, saves it to the one-key-home cover folder for type
     * "onekeyhome" or to the gallery otherwise, and posts a TakePhoto; a null type is reported as
     * "videocall".
     */
    public void generatePicFromBytesI420(byte[] picData,int width, int height,String userID,String type) {
        int[] argb = ImageUtils.I420toARGB(picData,width,height);
        Bitmap bitmap = Bitmap.createBitmap(argb,width, height, Bitmap.Config.ARGB_8888);

        String picPath="";
        if("onekeyhome".equals(type)){
            picPath = saveBitMap2SDcard(context,bitmap);
        }else{
            picPath = ImageUtils.saveImageToGallery(context, bitmap);
        }

        TakePhoto takePhoto = new TakePhoto();
        takePhoto.userID = userID == null ? "" : userID;
        takePhoto.bitmap = bitmap;
        takePhoto.type = type==null?"videocall":type;
        takePhoto.picPath = picPath;

        RxBus.getDefault().post(takePhoto);
    }



    /**
     * 保存图片到SDcard
     * @param bmp
     */
    public static String saveBitMap2SDcard(Context context, Bitmap bmp) {
        // Writes <external storage>/R1/Pic/OneKeyHomeCover/<millis>.jpg at JPEG quality 100; the
        // path is returned even when writing failed.
        String path = Environment.getExternalStorageDirectory()+ File.separator+"R1"+File.separator+"Pic" + File.separator+"OneKeyHomeCover";
        FileUtils.createFolder(path);


        String filename = System.currentTimeMillis() + ".jpg";
        File file = new File(path+File.separator+ filename);
        LogUtils.d(TAG,"saveBitMap2SDcard - file:"+file.getAbsolutePath());
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file.getAbsolutePath();
    }

    private long callEstablishStamp;

    /**
     * Ends the call when nobody but the local user is left in video-call or one-key-home mode: the
     * periodic check is stopped and the end runs on the main thread.
     */
    private void checkEndCall() {
        boolean shouldEndCall = isNoMember() &&
                (getAvRootView().getRootViewMode() == MyAVRootView.AVRootViewMode.VideoCall
                        || getAvRootView().getRootViewMode() == MyAVRootView.AVRootViewMode.OneKeyHome);
        LogUtils.d(TAG + CommonTag, "checkEndCall - isNoMember:" + isNoMember() + " | getRootViewMode:"
                + getAvRootView().getRootViewMode()
                + " | shouldEndCall:" + shouldEndCall);

        if (shouldEndCall) {
            LogUtils.d(TAG,"checkEndCall:shouldEndCall:"+shouldEndCall+"trace:"+ Log.getStackTraceString(new Throwable()));

            TraceBean traceBean = TraceBean.createHungUpBean("heart");
            TraceManager.getInstance().sendPing(traceBean);
            // 请求结束
            mHandler.removeMessages(CHECK_END_CALL);
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {

                    LogUtils.d(TAG+CommonTag, "checkEndCall -currentThread:"+Thread.currentThread().getName() + "- onCallEndNotify 结束通话");
                    onCallEndNotify();
                }
            });
        }

    }

    /**
     * Uses the remote session id as this side's session and returns it.
     */
    public String createSession(String remotesessionId) {
        setSessionId(remotesessionId);

        return sessionId;
    }

    /**
     * True when a non-empty session id is set.
     */
    public boolean hasSession() {
        boolean result = false;

        if(!StringUtils.isEmpty(sessionId)) {
            result=true;
        }
        return result;
    }

    public void setSessionId(String session) {
        this.sessionId = session;
        LogUtils.d(TAG,"setSessionId:"+this.sessionId);
    }

    /**
     * Creates a session "<millis>.2" when none exists. Example: 123456 ms gives "123456.2".
     */
    public String getSessionId() {
        if(StringUtils.isEmpty(sessionId)){
            setSessionId(System.currentTimeMillis()+".2");
            LogUtils.d(TAG+CommonTag, "getSessionId ,create New sessionId:" + this.sessionId);

        }else{
            LogUtils.d(TAG+CommonTag, "getSessionId ,sessionId:" + this.sessionId);

        }
        return sessionId;
    }

    /**
     * Unlike getSessionId, never creates a session; it returns "00000000000.2" when none exists.
     */
    public String getSessionId_DoNotDisturbe() {
        return hasSession()?getSessionId():"00000000000.2";
    }

    /**
     * Clears the session and the call-established stamp; endCall runs it for every end.
     */
    public void clearSessionId() {
        LogUtils.d(TAG+CommonTag, "clearSessionId ,originId:" + this.sessionId+",now null");
        setSessionId("");
        setCallEstablishStamp(0);
    }

    private String sessionId;

    public long getCallEstablishStamp() {
        return callEstablishStamp;
    }

    public void setCallEstablishStamp(long callEstablishStamp) {
        this.callEstablishStamp = callEstablishStamp;
        LogUtils.d(TAG+CommonTag,"setCallEstablishStamp:"+callEstablishStamp);
    }

    /**
     * Set from outside; every one-key-home cancel is addressed to these ids.
     */
    private List<Long> currentOneKeyHomeTarget = new ArrayList<>();

    public void setCurrentOneKeyHomeTarget(List<Long> target) {
        currentOneKeyHomeTarget = target;
    }

    public List<Long> getCurrentOneKeyHomeTarget() {
        LogUtils.d(TAG,"getCurrentOneKeyHomeTarget:"+(currentOneKeyHomeTarget.size()>0?currentOneKeyHomeTarget.get(0):"none"));
        return currentOneKeyHomeTarget;
    }

    /**
     * Result codes of call attempts. Codes -5 and -8 also serve as mHandler message codes for the
     * offline timers.
     */
    public interface MakeCallCallBack {

        int ACTION_ERROR_TCP_TIMEOUT = -1 ;
        int ACTION_ERROR_CALL_TIMEOUT = -2 ;
        int ACTION_ERROR_REJECT = -3 ;
        int ACTION_ERROR_CANCEL = -4 ;
        int ACTION_ERROR_OFF_LINE = -5 ;
        int ACTION_ERROR_WAIT_ONEKEYHOME_TIMEOUT = -6 ;
        int ACTION_ERROR_CAMERA_OFF = -7 ;
        int ACTION_ERROR_INVITE_OFF_LINE = -8 ;
        int ACTION_ERROR_HOME_ABORT = -9 ;
        int ACTION_LOGINSDK_ERROR = -10 ;

        int ACTION_ACCEPT = 0 ;

        void doMakeCallReturn(String userId, String userName, int action, String sessionId);

        void doStartMakeCall(int currentCallId, List<String> targetUserIds);
    }

    public boolean isCallEstablished() {
        return callEstablished;
    }

    public void setCallEstablished(boolean callEstablished) {
        LogUtils.d(TAG,"setCallEstablished:"+callEstablished);
        this.callEstablished = callEstablished;
    }

    /**
     * Set by onCallEstablish and cleared in onCallEnd when no members remain; it selects the end
     * result for TCP end-call hang-ups.
     */
    public boolean callEstablished = false;


    /**
     * Sends a one-key-home cancel on every abort, but reports ACTION_ERROR_HOME_ABORT only during
     * one-key-home and only when the sender is a target.
     */
    public void handleHomeAbortMessage(TcpHomeAbort homeAbort) {

        TraceBean traceBean = TraceBean.createReceiveCallInBean(homeAbort.type,homeAbort);
        TraceManager.getInstance().sendPing(traceBean);

         getInstance().sendHomeCancelTcp();

        if(isVideoHomeing){

            String deviceUserId = ""+homeAbort.data.from_user_id;
            String deviceName = homeAbort.data.from_name;
            LogUtils.d(TAG,"handleHomeAbortMessage:deviceUserId:"+deviceUserId+",deviceName:"+deviceName);

            if(isInTargetUserId(deviceUserId)){
                this.makeAction(deviceUserId, deviceName, MakeCallCallBack.ACTION_ERROR_HOME_ABORT,R1VideoCallManager.getInstance().getSessionId_DoNotDisturbe());
            }
        }

    }

    /**
     * The room id must be numeric, or Integer.valueOf throws. The end result is 4 once the call
     * was established and 1 before.
     */
    public void handleMessageHungupEndCall(TcpHungupEndCall endCall) {

        if(endCall!=null){
            int callId = Integer.valueOf(endCall.data.getRoom_id());
            if(callEstablished){
                onCallEnd(callId,4,"hunup_endcall");
            }else {
                if (isVideoHomeing) {
                    onCallEnd(callId, 1, "hunup_endcall");
                }else {
                    onCallEnd(callId, 1, "hunup_endcall");

                }
            }
        }
    }

    /**
     * Ends the call in the given room with result 3.
     */
    public void handleMessageHungupReject(TcpHungupRejectCall rejectCall) {
        if(rejectCall!=null){
            int callId = Integer.valueOf(rejectCall.data.getRoom_id());
            onCallEnd(callId, 3, "hunup_reject");
        }
    }

    /**
     * Removes both pending offline messages; called whenever the peer is shown to be reachable.
     */
    public void resetTcpOfflineTimer() {
        LogUtils.d(TAG,"resetTcpOfflineTimer ACTION_ERROR_INVITE_OFF_LINE 和 ACTION_ERROR_OFF_LINE");
        mHandler.removeMessages(MakeCallCallBack.ACTION_ERROR_INVITE_OFF_LINE);
        mHandler.removeMessages(MakeCallCallBack.ACTION_ERROR_OFF_LINE);

    }

    /**
     * 5000 ms wait before an offline result is reported.
     */
    private static final int OFF_LINE_MSG_DELAY_TIME = 5000;

    public void send_OFF_LINE_MSG_DELAY() {
        LogUtils.d(TAG,"send_OFF_LINE_MSG_DELAY");

        mHandler.sendEmptyMessageDelayed(MakeCallCallBack.ACTION_ERROR_OFF_LINE,OFF_LINE_MSG_DELAY_TIME);
    }


    public void send_OFF_LINE_INVITE_MSG_DELAY() {
        LogUtils.d(TAG,"send_OFF_LINE_INVITE_MSG_DELAY");
        mHandler.sendEmptyMessageDelayed(MakeCallCallBack.ACTION_ERROR_INVITE_OFF_LINE,OFF_LINE_MSG_DELAY_TIME);
    }

    /**
     * Handles a TCP invite into another user's call the same way as a call-in: store the stamp,
     * unlock the sender, answer online, then split on data.source.
     */
    public void initVideoCallInviteMeTcpWatcher(){
        Subscription subscription = RxBus.getDefault().toObservable(TcpVideoCallInviteMeRequest.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TcpVideoCallInviteMeRequest>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                    }

                    @Override
                    public void onNext(TcpVideoCallInviteMeRequest tcpVideoCallInviteMeRequest) {
                        LogUtils.d(TAG+CommonTag,"some body invite me ,and now I loginSDK !");

                        VideoCallUtils.setTcpCallStampForUser(""+tcpVideoCallInviteMeRequest.data.from_user_id, tcpVideoCallInviteMeRequest.data.stamp);
                        TraceBean traceBean = TraceBean.createReceiveCallInBean(tcpVideoCallInviteMeRequest.type,tcpVideoCallInviteMeRequest);
                        TraceManager.getInstance().sendPing(traceBean);

                        String userId = ""+tcpVideoCallInviteMeRequest.data.from_user_id ;
                        CacheVariableUtils.getInstance().setOneKeyHomeLocked(userId,false);

                        responseOnlineTcp(tcpVideoCallInviteMeRequest.data.from_user_id,tcpVideoCallInviteMeRequest.localSession);

                        if(tcpVideoCallInviteMeRequest.data.source.equals("offline")){
                            dealWithOfflineInviteMe(tcpVideoCallInviteMeRequest);
                        }else{
                            adjustServerTimeStamp(tcpVideoCallInviteMeRequest.data.server_stamp);
                            dealWithOnlineInviteMe(tcpVideoCallInviteMeRequest);
                        }

                    }
                });
        compositeSubscription.add(subscription);
    }

    /**
     * Handles the server's answer to an invite. It cancels the TCP timeout, arms the 5 s offline
     * timer for an online device or reports offline at once for an offline one, sends the SDK
     * invite into the current call and arms the invite timeout.
     */
    public void initVideoCallInviteOtherRespTcpWatcher(){
        Subscription subscription = RxBus.getDefault().toObservable(TcpVideoCallInviteResponse.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TcpVideoCallInviteResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                    }

                    @Override
                    public void onNext(TcpVideoCallInviteResponse tcpVideoCallInviteResponse) {

                        TraceBean traceBean = TraceBean.createReceiveCallRespBean(tcpVideoCallInviteResponse.type,tcpVideoCallInviteResponse);
                        TraceManager.getInstance().sendPing(traceBean);

                        mHandler.removeMessages(CALL_TCP_TIMEOUT);

                        List<String> inviteUsers = new ArrayList<String>();
                        for(int i = 0;i<tcpVideoCallInviteResponse.data.resp.size();i++){
                            String toId = ""+tcpVideoCallInviteResponse.data.resp.get(i).to_id;
                            inviteUsers.add(toId);
                        }

                        if (R1UserManager.getInstance().isDeviceUser(""+tcpVideoCallInviteResponse.data.resp.get(0).to_id)) {
                            if(tcpVideoCallInviteResponse.data.resp.get(0).stat == 1){
                                resetTcpOfflineTimer();
                                send_OFF_LINE_INVITE_MSG_DELAY();
                            }else{
                                resetTcpOfflineTimer();
                                mHandler.sendEmptyMessage(MakeCallCallBack.ACTION_ERROR_INVITE_OFF_LINE);
                            }
                        }

                        adjustServerTimeStamp(tcpVideoCallInviteResponse.data.server_stamp);

                        int roomId = R1VideoCallManager.getInstance().getCurrentCallId();
                        LogUtils.d(TAG+CommonTag,"receive tcp invite response,and now invite!");

                        toInviteUser(roomId,inviteUsers);

                        mHandler.sendEmptyMessageDelayed(CALL_INVITE_TIMEOUT,VideoCallConstant.CALL_INVITE_TIMEOUT_DELAY);
                    }

                });
        compositeSubscription.add(subscription);
    }


    /**
     * An invite-cancel answer only cancels the TCP timeout.
     */
    public void initVideoCallInviteCancelRespTcpWatcher(){
        Subscription subscription = RxBus.getDefault().toObservable(TcpVideoCallInviteCancelResp.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TcpVideoCallInviteCancelResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                    }

                    @Override
                    public void onNext(TcpVideoCallInviteCancelResp tcpVideoCallInviteCancelResponse) {

                        adjustServerTimeStamp(tcpVideoCallInviteCancelResponse.data.server_stamp);
                        mHandler.removeMessages(CALL_TCP_TIMEOUT);
                    }

                });
        compositeSubscription.add(subscription);
    }

    /**
     * A cancel for the current room rejects the call; for any other room the sender is locked, so
     * a late SDK call from them is rejected.
     */
    public void initVideoCallCancelInviteMeRequestTcpWatcher(){
        Subscription subscription = RxBus.getDefault().toObservable(TcpVideoCallInviteCancelRequest.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TcpVideoCallInviteCancelRequest>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                    }

                    @Override
                    public void onNext(TcpVideoCallInviteCancelRequest tcpVideoCallInviteCancelRequest) {
                        String roomId = tcpVideoCallInviteCancelRequest.data.getRoom_id();
                        String from_user_id = ""+tcpVideoCallInviteCancelRequest.data.getFrom_user_id();
                        if(roomId.equals(""+R1VideoCallManager.getInstance().getCurrentCallId())){
                            R1VideoCallManager.getInstance().rejectCall();
                        }else{
                            CacheVariableUtils.getInstance().setOneKeyHomeLocked(from_user_id,true);
                            LogUtils.d(TAG,"roomid inconformity currentCallId："+R1VideoCallManager.getInstance().currentCallId+",roomId:"+R1VideoCallManager.getInstance().currentCallId);
                        }
                        adjustServerTimeStamp(tcpVideoCallInviteCancelRequest.data.getServer_stamp());
                    }

                });
        compositeSubscription.add(subscription);
    }

    /**
     * Handles the device's answer to a one-key-home request; only the first response entry is
     * read.
     */
    public void initVideoCallOneKeyHomeMeRespTcpWatcher(){
        Subscription subscription = RxBus.getDefault().toObservable(TcpOneKeyHomeResponse.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TcpOneKeyHomeResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                    }

                    @Override
                    public void onNext(TcpOneKeyHomeResponse tcpOneKeyHomeResponse) {

                        LogUtils.d(TAG,"receive OneKeyHome Response _ removeMessages(CALL_TCP_TIMEOUT)");
                        mHandler.removeMessages(CALL_TCP_TIMEOUT);

                        String sig = tcpOneKeyHomeResponse.data.sig;
                        List<TcpOneKeyHomeResponse.Resp2UserBean> resp = tcpOneKeyHomeResponse.data.resp;

                        adjustServerTimeStamp(tcpOneKeyHomeResponse.data.server_stamp);

                        if(resp!=null && resp.size()>0){

                            int online = resp.get(0).stat;
                            int camera_stat = resp.get(0).camera_stat;

                            long toId = resp.get(0).to_id;

                            TraceBean bean = TraceBean.createReceiveCallRespBean(tcpOneKeyHomeResponse.type,tcpOneKeyHomeResponse);
                            TraceManager.getInstance().sendPing(bean);

                            // Online with camera off reports ACTION_ERROR_CAMERA_OFF, locks the
                            // device and ends the session. Online with camera on logs in and arms
                            // the offline and wait timeouts. Offline reports ACTION_ERROR_OFF_LINE
                            // and ends. getSessionId here creates a session when none exists.
                            if(online == 1){
                                if(camera_stat==0){

                                    if(mMakeCallCallBack!=null){
                                        mMakeCallCallBack.doMakeCallReturn(toId+"", "", MakeCallCallBack.ACTION_ERROR_CAMERA_OFF,R1VideoCallManager.getInstance().getSessionId());
                                    }

                                    CacheVariableUtils.getInstance().setOneKeyHomeLocked(toId+"",true);
                                    R1VideoCallManager.getInstance().cleanOneKeyHomeFlag();
                                    R1VideoCallManager.getInstance().endCall();

                                }else{
                                    LogUtils.d(TAG+CommonTag,"receive oneKeyHome Tcp Response,now login sdk");

                                    justLoginSdk(sig);

                                    LogUtils.d(TAG,"initVideoCallOneKeyHomeMeRespTcpWatcher send_OFF_LINE_MSG_DELAY");

                                    resetTcpOfflineTimer();
                                    send_OFF_LINE_MSG_DELAY();
                                    mHandler.removeMessages(ACTION_ERROR_CALL_WAIT_ONEKEYHOME_TIMEOUT);
                                    mHandler.sendEmptyMessageDelayed(ACTION_ERROR_CALL_WAIT_ONEKEYHOME_TIMEOUT,VideoCallConstant.ONEKEY_HOME_DELAY);
                                }

                            }else{
                                if(mMakeCallCallBack!=null){
                                    mMakeCallCallBack.doMakeCallReturn("", "", MakeCallCallBack.ACTION_ERROR_OFF_LINE,R1VideoCallManager.getInstance().getSessionId());
                                }
                                R1VideoCallManager.getInstance().cleanOneKeyHomeFlag();
                                R1VideoCallManager.getInstance().endCall();
                            }
                            LogUtils.d(TAG,"test ANR receive OneKeyHome Response finish:"+Thread.currentThread().getName());

                        }

                    }

                });
        compositeSubscription.add(subscription);
    }

    /**
     * Proof that the peer got the call, so the offline timers are stopped.
     */
    public void initOtherReceiveMyCallTcpWatcher() {
        Subscription subscription = RxBus.getDefault().toObservable(TcpOtherReceiveMyCall.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TcpOtherReceiveMyCall>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                    }

                    @Override
                    public void onNext(TcpOtherReceiveMyCall tcpOtherReceiveMyCall) {

                        LogUtils.d(TAG,"test ANR receiveTcpOtherReceiveMyCall:"+Thread.currentThread().getName());
                        TraceBean bean = TraceBean.createReceiveCallInBean(tcpOtherReceiveMyCall.type,tcpOtherReceiveMyCall);
                        TraceManager.getInstance().sendPing(bean);
                        resetTcpOfflineTimer();
                    }

                });
        compositeSubscription.add(subscription);
    }

    /**
     * A TCP online message from a peer also stops the offline timers.
     */
    public void initOnlineTcpWatcher(){
        Subscription subscription = RxBus.getDefault().toObservable(TcpOnline.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TcpOnline>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(TcpOnline tcpOnline) {
                        LogUtils.d(TAG,"initOnlineTcpWatcher:"+Thread.currentThread().getName());
                        resetTcpOfflineTimer();

                    }
                });
        compositeSubscription.add(subscription);
    }


    /**
     * Reacts to connectivity broadcasts by logging; a disconnect, or no active network, is also
     * sent as a trace.
     */
    class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager conn= (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo= conn.getActiveNetworkInfo();
            LogUtils.d(TAG,"network changed: "+ (networkInfo==null?"":networkInfo.toString()));
            if(networkInfo!=null && networkInfo.isConnected()){
                LogUtils.d(TAG, "ConnectionChangeReceiver changed connected");
            }else{

                TraceBean traceBean = TraceBean.createExceptionBean("-1", "-1", "Network disconnect");
                TraceManager.getInstance().sendPing(traceBean);

                LogUtils.d(TAG, "ConnectionChangeReceiver changed disconnected ");
            }
        }
    }

}
