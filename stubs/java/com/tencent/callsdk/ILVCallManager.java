// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent.callsdk;

import com.tencent.av.sdk.AVContext;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveFunc;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Carries calls inside the process. Each call has a positive id, a sponsor and its other members
 * (everyone but the logged-in user), and is either ringing or established:
 * - makeCall/makeMutiCall start an outgoing call and enter its room; the callees see it as
 *   incoming, which the remote* hooks below play;
 * - deliverIncomingCall (a hook for tests and other stand-ins) starts an incoming one and tells
 *   the incoming listeners;
 * - acceptCall establishes a ringing call, enters its room and calls onCallEstablish;
 * - rejectCall and endCall drop the call, leave its room and call onCallEnd with an END_ code;
 * - a call still ringing after the configured time-out (seconds) ends with END_TIMEOUT;
 * - inviteUser adds members, who ring until they accept or reject.
 *
 * The other members are played through the static remote* hooks: a member that accepts is in the
 * room (notification 0x82, its camera event, its video), and sends a heartbeat (0x88) at once and
 * then every HEARTBEAT_INTERVAL_MS while the user is in the room, until it hangs up (0x86) or
 * drops without a word (remoteDrop: its heartbeats stop). Reject (0x85) and line busy (0x87) come
 * from members still ringing; a sponsor hanging up before the answer cancels the call (0x83).
 * Camera and mic changes of the local user come back as member events, like the SDK's own.
 * Listeners are called on the caller's thread; time-outs and heartbeats on the main thread.
 */
public class ILVCallManager {

    /** The call ended before anyone answered, by its sponsor. */
    public static final int END_CANCEL = 1;
    /** Nobody answered within the configured time-out. */
    public static final int END_TIMEOUT = 2;
    /** The call was rejected. */
    public static final int END_REJECT = 3;
    /** An established call was hung up. */
    public static final int END_HANGUP = 4;
    /** The callee was busy in another call. */
    public static final int END_LINE_BUSY = 5;

    public static final int NOTIF_ACCEPTED = 0x82;
    public static final int NOTIF_SPONSOR_CANCEL = 0x83;
    public static final int NOTIF_REJECT = 0x85;
    public static final int NOTIF_HANGUP = 0x86;
    public static final int NOTIF_LINE_BUSY = 0x87;
    public static final int NOTIF_HEARTBEAT = 0x88;

    /** How often a member in the room sends its heartbeat. */
    public static final long HEARTBEAT_INTERVAL_MS = 10000;

    /** Result of an operation on a call id that is not (or no longer) known. */
    private static final int ERR_NO_CALL = -1;

    private static final ILVCallManager instance = new ILVCallManager();

    private static class Call {
        final int id;
        String sponsor;
        final List<String> members = new ArrayList<>();
        final Set<String> joined = new HashSet<>();
        final Set<String> silent = new HashSet<>();
        boolean established;
        ILVCallOption option;

        Call(int id) {
            this.id = id;
        }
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
        Call call;
        synchronized (this) {
            call = new Call(++lastCallId);
            call.sponsor = myId();
            call.members.addAll(ids);
            call.option = option;
            calls.put(call.id, call);
        }
        applyOption(option);
        ILiveSDK.getInstance().getAVContext().enterRoom(call.id);
        armTimeOut(call);
        if (callBack != null) {
            callBack.onSuccess(call.id);
        }
        return call.id;
    }

    /**
     * Hook: an incoming call arrives from the notification's sponsor (or sender), who is already
     * in its room. A callId of 0 or less gets a new id. The call rings until it is accepted,
     * rejected, ended or timed out; the incoming listeners are told at once. Returns the call id.
     */
    public static int deliverIncomingCall(int callId, int callType, ILVIncomingNotification notification) {
        ILVCallManager manager = getInstance();
        Call call;
        synchronized (manager) {
            if (callId <= 0) {
                callId = ++manager.lastCallId;
            } else {
                manager.lastCallId = Math.max(manager.lastCallId, callId);
            }
            call = new Call(callId);
            call.sponsor = notification.getSponsorId() != null ? notification.getSponsorId() : notification.getSender();
            if (notification.getMembers() != null) {
                for (String member : notification.getMembers()) {
                    if (!member.equals(myId()) && !call.members.contains(member)) {
                        call.members.add(member);
                    }
                }
            }
            if (!call.members.contains(call.sponsor)) {
                call.members.add(call.sponsor);
            }
            call.joined.add(call.sponsor);
            manager.calls.put(callId, call);
        }
        manager.armTimeOut(call);
        for (ILVIncomingListener listener : manager.incomingListeners) {
            listener.onNewIncomingCall(callId, callType, notification);
        }
        return callId;
    }

    /** Establishes a ringing call: enters its room and calls onCallEstablish. */
    public int acceptCall(int callId, ILVCallOption option) {
        Call call;
        synchronized (this) {
            call = calls.get(callId);
            if (call == null || call.established) {
                return ERR_NO_CALL;
            }
            call.established = true;
            call.option = option;
        }
        applyOption(option);
        ILiveSDK.getInstance().getAVContext().enterRoom(callId);
        for (ILVCallListener listener : callListeners) {
            listener.onCallEstablish(callId);
        }
        if (option.isAutoCamera()) {
            cameraEvent(call, myId(), true);
        }
        for (String id : new ArrayList<>(call.joined)) {
            memberInRoom(call, id);
        }
        startHeartbeats(call);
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

    /** Adds users to the call; they ring until they accept or reject. */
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

    /** The other member ids of the call, or null when there is no such call. */
    public synchronized List<String> getCallMembers(int callId) {
        Call call = calls.get(callId);
        return call == null ? null : new ArrayList<>(call.members);
    }

    /** Sends a notification to the room's members; here it is kept in getPostedNotifications. */
    public int postNotification(int roomId, ILVCallNotification notification) {
        // roomId is not used here.
        postedNotifications.add(notification);
        return 0;
    }

    public List<ILVCallNotification> getPostedNotifications() {
        return new ArrayList<>(postedNotifications);
    }

    public int getCurCameraId() {
        return ILiveRoomManager.getInstance().getCurCameraId();
    }

    /** Turns the local mic on or off; the room's member listener hears it. */
    public void enableMic(boolean enable) {
        // Only the flag and the member event change here; the SDK also turns the device microphone
        // on or off.
        micEnabled = enable;
        Call call = callInRoom();
        if (call != null && call.option != null && call.option.getMemberListener() != null) {
            call.option.getMemberListener().onMicEvent(myId(), enable);
        }
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    /** Turns the local camera on or off; the room's member listener hears it. */
    public void enableCamera(int cameraId, boolean enable) {
        // cameraId is not used and no camera opens or closes here; the SDK switches that device
        // camera.
        cameraEnabled = enable;
        Call call = callInRoom();
        if (call != null) {
            cameraEvent(call, myId(), enable);
        }
    }

    public boolean isCameraEnabled() {
        return cameraEnabled;
    }

    public void enableSpeaker(boolean enable) {
        // Only the flag changes here; the SDK also switches the audio output.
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

    // ---- the other members of calls (hooks for tests and other stand-ins) ----

    /**
     * Member id answers the newest call that rings for it. The first answer of an outgoing call
     * establishes it (onCallEstablish); then notification 0x82 comes from id, and id is in the
     * room with its camera on and its heartbeats running. Returns false when nothing rings for id.
     */
    public static boolean remoteAccept(String id) {
        ILVCallManager manager = getInstance();
        Call call = manager.findCall(id, false);
        if (call == null) {
            return false;
        }
        boolean establish;
        synchronized (manager) {
            call.joined.add(id);
            establish = !call.established;
            call.established = true;
        }
        if (establish) {
            for (ILVCallListener listener : manager.callListeners) {
                listener.onCallEstablish(call.id);
            }
            if (call.option != null && call.option.isAutoCamera()) {
                manager.cameraEvent(call, myId(), true);
            }
            manager.startHeartbeats(call);
        }
        manager.tell(call, NOTIF_ACCEPTED, id);
        manager.memberInRoom(call, id);
        return true;
    }

    /**
     * Member id, still ringing, rejects (0x85); when nobody else is left the call ends with
     * END_REJECT. Returns false when nothing rings for id.
     */
    public static boolean remoteReject(String id) {
        return getInstance().refuse(id, NOTIF_REJECT, END_REJECT, "Remote rejected");
    }

    /**
     * Member id, still ringing, is busy in another call (0x87); when nobody else is left the call
     * ends with END_LINE_BUSY. Returns false when nothing rings for id.
     */
    public static boolean remoteBusy(String id) {
        return getInstance().refuse(id, NOTIF_LINE_BUSY, END_LINE_BUSY, "Remote line busy");
    }

    /**
     * Member id hangs up. The sponsor of a call still ringing cancels it (0x83, END_CANCEL);
     * otherwise id leaves the room (0x86), and when no other member is left in an established
     * call it ends with END_HANGUP. Returns false when id is in no call.
     */
    public static boolean remoteHangup(String id) {
        ILVCallManager manager = getInstance();
        Call call = manager.findCall(id, true);
        if (call == null) {
            return false;
        }
        if (!call.established && id.equals(call.sponsor)) {
            manager.tell(call, NOTIF_SPONSOR_CANCEL, id);
            manager.dropCall(call.id);
            manager.notifyCallEnd(call.id, END_CANCEL, "Remote sponsor canceled");
            return true;
        }
        boolean empty;
        synchronized (manager) {
            call.members.remove(id);
            call.joined.remove(id);
            empty = call.joined.isEmpty();
        }
        ILiveSDK.getInstance().getAVContext().setVideo(id, false);
        manager.tell(call, NOTIF_HANGUP, id);
        if (empty && call.established) {
            manager.dropCall(call.id);
            manager.notifyCallEnd(call.id, END_HANGUP, "Remote hang up");
        }
        return true;
    }

    /**
     * Member id drops out without a word (its network is gone): it sends no more heartbeats.
     * Returns false when id is in no call's room.
     */
    public static boolean remoteDrop(String id) {
        ILVCallManager manager = getInstance();
        Call call = manager.findCall(id, true);
        if (call == null || !call.joined.contains(id)) {
            return false;
        }
        synchronized (manager) {
            call.silent.add(id);
        }
        return true;
    }

    // ---- inside ----

    private static String myId() {
        return ILiveLoginManager.getInstance().getMyUserId();
    }

    /** The newest call with member id: any (anyState) or only one where id still rings. */
    private synchronized Call findCall(String id, boolean anyState) {
        Call found = null;
        for (Call call : calls.values()) {
            if (call.members.contains(id) && (anyState || !call.joined.contains(id))
                    && (found == null || call.id > found.id)) {
                found = call;
            }
        }
        return found;
    }

    private synchronized Call callInRoom() {
        return calls.get(ILiveRoomManager.getInstance().getRoomId());
    }

    private boolean refuse(String id, int notifId, int endResult, String endInfo) {
        Call call = findCall(id, false);
        if (call == null) {
            return false;
        }
        boolean empty;
        synchronized (this) {
            call.members.remove(id);
            empty = call.members.isEmpty();
        }
        tell(call, notifId, id);
        if (empty) {
            dropCall(call.id);
            notifyCallEnd(call.id, endResult, endInfo);
        }
        return true;
    }

    /** A remote member in the room: its camera is on, its video comes and it beats at once. */
    private void memberInRoom(Call call, String id) {
        if (isInRoom(call)) {
            cameraEvent(call, id, true);
            tell(call, NOTIF_HEARTBEAT, id);
        }
    }

    private boolean isInRoom(Call call) {
        return call.established && ILiveRoomManager.getInstance().getRoomId() == call.id;
    }

    /** Tells the call's member listener and starts or stops id's video in the room. */
    private void cameraEvent(Call call, String id, boolean enable) {
        ILiveSDK.getInstance().getAVContext().setVideo(id, enable);
        if (call.option != null && call.option.getMemberListener() != null) {
            call.option.getMemberListener().onCameraEvent(id, enable);
        }
        if (enable && avRootView != null) {
            avRootView.onVideoArrived(id);
        }
    }

    private void tell(Call call, int notifId, String sender) {
        ILVCallNotificationListener listener = config == null ? null : config.getNotificationListener();
        if (listener == null) {
            return;
        }
        ILVCallNotification notification = new ILVCallNotification();
        notification.setNotifId(notifId);
        notification.setSender(sender);
        notification.setTargets(new ArrayList<>(Collections.singletonList(myId())));
        notification.setTimeStamp(ILiveFunc.getCurrentSec());
        notification.setUuid(UUID.randomUUID().toString());
        listener.onRecvNotification(call.id, notification);
    }

    /** Every HEARTBEAT_INTERVAL_MS, while the call goes on, each member in the room beats. */
    private void startHeartbeats(final Call call) {
        ILiveSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                List<String> beating = new ArrayList<>();
                synchronized (ILVCallManager.this) {
                    if (calls.get(call.id) != call) {
                        return;
                    }
                    for (String id : call.joined) {
                        if (!call.silent.contains(id)) {
                            beating.add(id);
                        }
                    }
                }
                if (isInRoom(call)) {
                    for (String id : beating) {
                        tell(call, NOTIF_HEARTBEAT, id);
                    }
                }
                ILiveSDK.getInstance().runOnMainThread(this, HEARTBEAT_INTERVAL_MS);
            }
        }, HEARTBEAT_INTERVAL_MS);
    }

    /** A call that still rings after the configured time-out ends with END_TIMEOUT. */
    private void armTimeOut(final Call call) {
        long seconds = config == null ? 0 : config.getTimeOut();
        if (seconds <= 0) {
            return;
        }
        ILiveSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (ILVCallManager.this) {
                    if (calls.get(call.id) != call || call.established) {
                        return;
                    }
                }
                dropCall(call.id);
                notifyCallEnd(call.id, END_TIMEOUT, "Call timeout");
            }
        }, seconds * 1000);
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
