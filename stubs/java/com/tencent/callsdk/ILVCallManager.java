// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent.callsdk;

import com.tencent.av.sdk.AVContext;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Carries calls inside the process. Each call has a positive id and its member ids, and is either
 * ringing or established:
 * - makeCall/makeMutiCall start an outgoing call and enter its room;
 * - deliverIncomingCall (a hook for tests and other stand-ins) starts an incoming one and tells
 *   the incoming listeners;
 * - acceptCall establishes a ringing call, enters its room and calls onCallEstablish;
 * - rejectCall and endCall drop the call, leave its room and call onCallEnd with an END_ code.
 * Listeners are called on the caller's thread.
 */
public class ILVCallManager {

    /** The call ended before anyone answered, by its sponsor. */
    public static final int END_CANCEL = 1;
    /** The call was rejected. */
    public static final int END_REJECT = 3;
    /** An established call was hung up. */
    public static final int END_HANGUP = 4;

    /** Result of an operation on a call id that is not (or no longer) known. */
    private static final int ERR_NO_CALL = -1;

    private static final ILVCallManager instance = new ILVCallManager();

    private static class Call {
        final List<String> members = new ArrayList<>();
        boolean established;
    }

    private final Map<Integer, Call> calls = new HashMap<>();
    private int lastCallId = 0;
    private final List<ILVIncomingListener> incomingListeners = new CopyOnWriteArrayList<>();
    private final List<ILVCallListener> callListeners = new CopyOnWriteArrayList<>();
    private final List<ILVCallNotification> postedNotifications = new CopyOnWriteArrayList<>();
    private ILVCallConfig config;
    private AVRootView avRootView;
    private volatile boolean micEnabled = true;
    private volatile boolean cameraEnabled = true;
    private volatile boolean speakerEnabled = true;

    public static ILVCallManager getInstance() {
        return instance;
    }

    public void init(ILVCallConfig config) {
        this.config = config;
    }

    /** Takes the view that shows the call's video. */
    public int initAvView(AVRootView avRootView) {
        this.avRootView = avRootView;
        return 0;
    }

    public void addIncomingListener(ILVIncomingListener listener) {
        if (!incomingListeners.contains(listener)) {
            incomingListeners.add(listener);
        }
    }

    public void removeIncomingListener(ILVIncomingListener listener) {
        incomingListeners.remove(listener);
    }

    public void addCallListener(ILVCallListener listener) {
        if (!callListeners.contains(listener)) {
            callListeners.add(listener);
        }
    }

    public void removeCallListener(ILVCallListener listener) {
        callListeners.remove(listener);
    }

    /** Calls one user; returns the new call id. */
    public int makeCall(String id, ILVCallOption option) {
        return makeMutiCall(Collections.singletonList(id), option, null);
    }

    /**
     * Calls the given users: the call rings, its room is entered, and callBack (if any) gets the
     * new call id, which is also returned.
     */
    public int makeMutiCall(List<String> ids, ILVCallOption option, ILiveCallBack callBack) {
        int callId;
        synchronized (this) {
            callId = ++lastCallId;
            Call call = new Call();
            call.members.addAll(ids);
            calls.put(callId, call);
        }
        applyOption(option);
        ILiveSDK.getInstance().getAVContext().enterRoom(callId);
        if (callBack != null) {
            callBack.onSuccess(callId);
        }
        return callId;
    }

    /**
     * Hook: an incoming call arrives. A callId of 0 or less gets a new id. The call rings until it
     * is accepted, rejected or ended; the incoming listeners are told at once. Returns the call id.
     */
    public static int deliverIncomingCall(int callId, int callType, ILVIncomingNotification notification) {
        ILVCallManager manager = getInstance();
        synchronized (manager) {
            if (callId <= 0) {
                callId = ++manager.lastCallId;
            } else {
                manager.lastCallId = Math.max(manager.lastCallId, callId);
            }
            Call call = new Call();
            if (notification.getMembers() != null) {
                call.members.addAll(notification.getMembers());
            }
            manager.calls.put(callId, call);
        }
        for (ILVIncomingListener listener : manager.incomingListeners) {
            listener.onNewIncomingCall(callId, callType, notification);
        }
        return callId;
    }

    /** Establishes a ringing call: enters its room and calls onCallEstablish. */
    public int acceptCall(int callId, ILVCallOption option) {
        synchronized (this) {
            Call call = calls.get(callId);
            if (call == null || call.established) {
                return ERR_NO_CALL;
            }
            call.established = true;
        }
        applyOption(option);
        ILiveSDK.getInstance().getAVContext().enterRoom(callId);
        for (ILVCallListener listener : callListeners) {
            listener.onCallEstablish(callId);
        }
        return 0;
    }

    /** Drops the call and calls onCallEnd with END_REJECT. */
    public int rejectCall(int callId) {
        if (dropCall(callId) == null) {
            return ERR_NO_CALL;
        }
        notifyCallEnd(callId, END_REJECT, "Call rejected");
        return 0;
    }

    /**
     * Drops the call and calls onCallEnd: END_HANGUP when it was established, END_CANCEL when it
     * was still ringing.
     */
    public int endCall(int callId) {
        Call call = dropCall(callId);
        if (call == null) {
            return ERR_NO_CALL;
        }
        if (call.established) {
            notifyCallEnd(callId, END_HANGUP, "Call ended");
        } else {
            notifyCallEnd(callId, END_CANCEL, "Call canceled");
        }
        return 0;
    }

    /** Answers a ringing call with "line busy": the call is dropped without any event here. */
    public int responseLineBusy(int callId) {
        return dropCall(callId) == null ? ERR_NO_CALL : 0;
    }

    /** Adds users to the call. */
    public int inviteUser(int callId, List<String> users) {
        synchronized (this) {
            Call call = calls.get(callId);
            if (call == null) {
                return ERR_NO_CALL;
            }
            for (String user : users) {
                if (!call.members.contains(user)) {
                    call.members.add(user);
                }
            }
        }
        return 0;
    }

    /** The member ids of the call, or null when there is no such call. */
    public synchronized List<String> getCallMembers(int callId) {
        Call call = calls.get(callId);
        return call == null ? null : new ArrayList<>(call.members);
    }

    /** Sends a notification to the room's members; here it is kept in getPostedNotifications. */
    public int postNotification(int roomId, ILVCallNotification notification) {
        postedNotifications.add(notification);
        return 0;
    }

    public List<ILVCallNotification> getPostedNotifications() {
        return new ArrayList<>(postedNotifications);
    }

    public int getCurCameraId() {
        return ILiveRoomManager.getInstance().getCurCameraId();
    }

    public void enableMic(boolean enable) {
        micEnabled = enable;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    public void enableCamera(int cameraId, boolean enable) {
        cameraEnabled = enable;
    }

    public boolean isCameraEnabled() {
        return cameraEnabled;
    }

    public void enableSpeaker(boolean enable) {
        speakerEnabled = enable;
    }

    public boolean isSpeakerEnabled() {
        return speakerEnabled;
    }

    /** Nothing is captured or played here, so there is nothing to resume. */
    public void onResume() {
    }

    /** Nothing is captured or played here, so there is nothing to pause. */
    public void onPause() {
    }

    /** Lets go of the video view; calls stay as they are. */
    public void onDestory() {
        avRootView = null;
    }

    private void applyOption(ILVCallOption option) {
        micEnabled = option.isAutoMic();
        cameraEnabled = option.isAutoCamera();
    }

    /** Removes the call and leaves its room if the user is in it; returns the call or null. */
    private Call dropCall(int callId) {
        Call call;
        synchronized (this) {
            call = calls.remove(callId);
        }
        AVContext avContext = ILiveSDK.getInstance().getAVContext();
        if (call != null && avContext.getRoom() != null && avContext.getRoom().getRoomId() == callId) {
            avContext.exitRoom();
        }
        return call;
    }

    private void notifyCallEnd(int callId, int endResult, String endInfo) {
        for (ILVCallListener listener : callListeners) {
            listener.onCallEnd(callId, endResult, endInfo);
        }
    }
}
