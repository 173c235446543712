/*
 * Keeps process-wide video-call state in static fields: the one-key-home connection state, the
 * busy state that decides whether a call is in progress, push wake-up and auto-reconnect flags,
 * background and offline-call timestamps, and a list of per-user TCP incoming-call times. It also
 * wraps AudioManager calls on the voice-call stream and derives sub-window heights from the screen
 * size and dp margins. The cached offline incoming call is the one member kept on the single
 * instance from getInstance, so callers must go through that instance to store and read it.
 */
package com.evrovan.teemo.r1.utils;

import android.content.Context;
import android.media.AudioManager;
import android.util.DisplayMetrics;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.tcp.data.NewIncomingCall;

import java.util.ArrayList;

public class VideoCallUtils {
    public static final String CommonTAG = "_Video_Volumn_Control";
    private static final String TAG = VideoCallUtils.class.getSimpleName();
    private static final VideoCallUtils instance = new VideoCallUtils();
    private static final int StreamType = AudioManager.STREAM_VOICE_CALL;
    public static long lastSDKNotificationTimeStamp = 0;
    // 记录app进入后台的时间
    public static long lastEnterBackgroundStamp = 0;
    public static boolean isFaceTimeApplyHomeReceiverRegisterd = false;
    // 记录每个用户的tcp来电时间戳，格式为 userId_stamp
    private static ArrayList<String> tcpInCallStamps = new ArrayList<>();
    /**
     * Sub-window layout sizes in dp, turned into pixels by DensityUtils.dip2px in the height
     * calculations below.
     */
    public static int subVideoMarginTop = 12;
    public static int subVideoMarginLeft = 15;
    public static int subVideoDistance = 5;
    /**
     * 视频电话出入状态
     */
    private static OneKeyHomeSate onekeyHomeState = OneKeyHomeSate.NotConnected;
    /**
     * 用户忙线状态
     */
    private static CallBusyState callBusyState = CallBusyState.Idle;
    /**
     * 标记用户是否是通过推送唤醒app的
     */
    private static boolean wakeupThroughPush = false;
    public static boolean holdVideoStream = false;
    public static int autoOneKeyHomeTryTimes = 0;
    /**
     * 是主动断开的，所以不启动自动重连
     */
    private static boolean interruptedAutoConnect = false;
    /**
     * 离线来电的时间戳
     */
    static long mOfflineCallInStamp;
    /**
     * Kept on the singleton rather than statically; it stays set until replaced, because reading
     * it does not clear it.
     */
    private NewIncomingCall cachedNewIncomignCall;

    private VideoCallUtils() {
    }

    public static VideoCallUtils getInstance() {
        return instance;
    }

    public static OneKeyHomeSate getOnekeyHomeState() {
        return onekeyHomeState;
    }

    public static void setOnekeyHomeState(OneKeyHomeSate state) {
        onekeyHomeState = state;
        LogUtils.d(TAG + "_Video_Call", "setOnekeyHomeState:" + state);
    }

    public static CallBusyState getCallBusyState() {
        return callBusyState;
    }

    public static void setCallBusyState(CallBusyState state) {
        callBusyState = state;
        LogUtils.d(TAG, "setCallBusyState:" + state);
    }

    public static boolean isWakeupThroughPush() {
        return wakeupThroughPush;
    }

    public static void setWakeupThroughPush(boolean _wakeupThroughPush) {
        wakeupThroughPush = _wakeupThroughPush;
        LogUtils.d(TAG + "_R1_Tcp", "setWakeupThroughPush:" + _wakeupThroughPush);
    }

    /**
     * Every state other than Idle counts as busy, including the offline states OffLineTcpCallIn
     * through OffLineAppceted, not only a live call.
     */
    public static boolean isInAnVideoCall() {
        return callBusyState != CallBusyState.Idle;
    }


    /**
     * 获取最大音量值
     */
    public static int getMaxVoice() {
        LogUtils.d(TAG + CommonTAG, "getMaxVoice:" + StreamType);
        // Uses the voice-call stream, so the level reported here is the in-call volume.
        return getMaxVoice(StreamType);
    }

    public static int getMaxVoice(int streamType) {
        AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMaxVolume(streamType);
    }

    /**
     * 获取当前音量值
     */
    public static int getVoice() {
        LogUtils.d(TAG + CommonTAG, "getVoice:" + StreamType);
        return getVoice(StreamType);
    }

    public static int getVoice(int streamType) {
        AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(streamType);
    }

    //设置音量值
    public static int indextVoice(int indext) {
        return indextVoice(indext, StreamType);
    }

    /**
     * 调节系统的音量调节
     *
     * @return 返回当前音量值
     */
    public static int indextVoice(int indext, int streamType) {
        AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        // FLAG_SHOW_UI shows the system volume panel and FLAG_PLAY_SOUND plays a feedback tone.
        // The stream is read back right after, so the caller gets the level the system actually
        // applied, which may differ from the requested index.
        audioManager.setStreamVolume(streamType, indext, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        int cur = audioManager.getStreamVolume(streamType);
        LogUtils.d(TAG + CommonTAG, "idnexVoice - streamType:" + streamType + ",indext:" + indext + ",getMode:" + audioManager.getMode() + ",getRignerMode:" + audioManager.getRingerMode() + ",");
        return cur;
    }

    /**
     * 获取某用户的tcp来电时间戳，没有记录时返回0
     *
     * @param userId 用户id
     */
    public static long getTcpInCallStampForUser(String userId) {
        // Returns 0 when no entry matches; if several entries share the id, the loop keeps the
        // last one.
        long result = 0;
        if (tcpInCallStamps.size() == 0) {
            return result;
        }
        for (int i = 0; i < tcpInCallStamps.size(); i++) {
            // Entries are stored as userId_stamp, so piece 0 is the id and piece 1 the stamp; for
            // example, "42_5000" gives id "42" and stamp 5000.
            String[] inCall_user_stamp = tcpInCallStamps.get(i).split("_");
            if (inCall_user_stamp[0].equals(userId)) {
                result = Long.valueOf(inCall_user_stamp[1]);
            }
        }
        return result;
    }

    /**
     * Returns the position of the last entry whose id piece matches, or -1 when none does.
     * setTcpCallStampForUser relies on -1 to choose between replacing and appending.
     */
    public static int getTcpInCallStampIndexForUser(String usreId) {
        int index = -1;
        if (tcpInCallStamps.size() == 0) {
            return index;
        }
        for (int i = 0; i < tcpInCallStamps.size(); i++) {
            String inCall_user_stamp = tcpInCallStamps.get(i);
            String[] inCall_user_stamp_array = inCall_user_stamp.split("_");

            if (inCall_user_stamp_array[0].equals(usreId)) {
                index = i;
            }
        }
        return index;
    }

    public static void setTcpCallStampForUser(String userId, long stamp) {
        int index = getTcpInCallStampIndexForUser(userId);
        // Removing and then appending keeps one entry per user and moves the updated user to the
        // end, so list order follows the latest update.
        if (index != -1) {
            tcpInCallStamps.remove(index);
            tcpInCallStamps.add(userId + "_" + stamp);
        } else {
            tcpInCallStamps.add(userId + "_" + stamp);
        }
        printTcpInCallStamps();
    }

    public static void printTcpInCallStamps() {
        for (int i = 0; i < tcpInCallStamps.size(); i++) {
            String inCall = tcpInCallStamps.get(i);
            LogUtils.d(TAG + "_Video_Call", "tcpInCallStamps:" + inCall);
        }
    }

    /**
     * 获取屏幕尺寸
     *
     * @param mContext 上下文
     */
    public static DisplayMetrics getScreenSize(Context mContext) {
        return mContext.getResources().getDisplayMetrics();
    }

    /**
     * 横屏下的各个子窗口的高度
     */
    public static int getSubVideoHeightLandScape() {

        DisplayMetrics dm = VideoCallUtils.getScreenSize(MyApplication.getInstance());
        int screenHeight = dm.heightPixels;
        int marginTop = DensityUtils.dip2px(subVideoMarginTop);
        int subDistance = DensityUtils.dip2px(subVideoDistance);
        // Four stacked sub-windows share the height: two outer margins and three gaps are removed,
        // then the rest is split four ways with integer division. For example, 1080 px with 36 px
        // margins and 15 px gaps gives (1080 - 72 - 45) / 4 = 240.
        return (screenHeight - marginTop * 2 - subDistance * 3) / 4;

    }

    /**
     * 竖屏下的各个子窗口的高度
     */
    public static int getSubVideoHeightPortrait() {
        DisplayMetrics dm = VideoCallUtils.getScreenSize(MyApplication.getInstance());
        // Same four-way split as the landscape version, but taken from the screen width.
        int screenHeight = dm.widthPixels;
        int marginTop = DensityUtils.dip2px(subVideoMarginTop);
        int subDistance = DensityUtils.dip2px(subVideoDistance);
        return (screenHeight - marginTop * 2 - subDistance * 3) / 4;
    }

    /**
     * 获取navigaitionBar的高度
     */
    public static int getNavigationBarHeight(Context context) {
        // Looks up the platform's navigation_bar_height dimension by name in the android package
        // and returns its size in pixels.
        int navHeight = context.getResources().getDimensionPixelSize(context.getResources().getIdentifier
                ("navigation_bar_height", "dimen", "android"));
        LogUtils.d(TAG + CommonTAG, "getNavigationBarHeight:" + navHeight);
        return navHeight;
    }

    public static boolean isInterruptedAutoConnect() {
        return interruptedAutoConnect;
    }

    public static void setInterruptedAutoConnect(boolean interruptedAutoConnect) {
        VideoCallUtils.interruptedAutoConnect = interruptedAutoConnect;
    }

    public static boolean isEnterBackgroundOverTime() {
        long nowStamp = System.currentTimeMillis();
        // True once more than 300000 ms (5 minutes) have passed since lastEnterBackgroundStamp. At
        // exactly 5 minutes it is still false.
        return nowStamp - lastEnterBackgroundStamp > 1000 * 60 * 5;
    }

    public void cachedOfflineNewIncomingCall(NewIncomingCall newIncomingCall) {
        cachedNewIncomignCall = newIncomingCall;
    }

    public NewIncomingCall getCachedOfflineNewIncomingCall() {
        return cachedNewIncomignCall;
    }

    /**
     * Nothing in this class resets the value, so it holds the last offline call stamp until set
     * again.
     */
    public static void setOfflineCallInStamp(long stamp) {
        mOfflineCallInStamp = stamp;
    }

    public static long getOfflineCallInStamp() {
        return mOfflineCallInStamp;
    }

    /**
     * 视频电话出入状态
     */
    public enum OneKeyHomeSate {
        /**
         * Numeric codes 0 to 3 follow declaration order, from no connection through connecting and
         * connected to video present.
         */
        NotConnected(0),
        Connecting(1),
        Connected(2),
        HasVideo(3);
        int value;

        OneKeyHomeSate(int state) {
            this.value = state;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 用户忙线状态
     */
    public enum CallBusyState {
        /**
         * Codes 0 to 4 follow declaration order; only Idle (0) makes isInAnVideoCall false.
         */
        Idle(0),
        OnLineVideoCall(1),
        OffLineTcpCallIn(2),
        OffLineOnNewComingCall(3),
        OffLineAppceted(4);

        /**
         * 0	空闲
         * 1	正在视频通话
         * 2	tcp来电中
         * 3	服务器推来电，未被手机收到
         * 4	服务器推来电，手机接听后还未建立Medooze连接（包括建立连接失败）
         */
        private int value;

        CallBusyState(int state) {
            this.value = state;
        }

        public int getValue() {
            return value;
        }
    }
}
