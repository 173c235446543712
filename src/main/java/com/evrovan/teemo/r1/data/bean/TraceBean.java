/*
 * Builds video-call trace records. Each factory fills a TraceBean with a session id from
 * R1VideoCallManager, a page, an operation name and the fixed tag videocall, then attaches an Ext
 * payload or the given BaseTcpBean as ext with a log timestamp. Most payloads use the adjusted
 * timestamp from TimestampUtils. createCallEstablishBean stores the establish time in the manager,
 * and createHungUpBean reads it for the call duration and then resets it, so each hang-up is
 * measured from the latest establish.
 */
package com.evrovan.teemo.r1.data.bean;

import com.evrovan.teemo.r1.business.videocall.data.base.BaseTcpBean;
import com.evrovan.teemo.r1.data.repository.DeviceConfigRepository;
import com.evrovan.teemo.r1.data.source.remote.data.DeviceConfig;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.TimestampUtils;

public class TraceBean<T> {
    private static String TAG = TraceBean.class.getSimpleName();
    public String sessionId;
    public String page;
    public String op;
    public String tag;
    public T ext;

    /**
     * The session id is read from the manager as it stands; no session is created here.
     */
    public static TraceBean create(String page, String op) {
        TraceBean traceBean = new TraceBean();
        traceBean.sessionId = R1VideoCallManager.getInstance().getSessionId();
        traceBean.page = page;
        traceBean.op = op;
        traceBean.tag = "videocall";
        return traceBean;
    }

    /**
     * Adopts the passed session only when the manager has none and the argument is non-empty;
     * otherwise, even when both exist, the manager's current id is used.
     */
    public static TraceBean create(String page, String op, String session) {
        TraceBean traceBean = new TraceBean();
        //本地还没有session且传入的session不为空时，用传入的session创建
        if (!R1VideoCallManager.getInstance().hasSession()
                && !StringUtils.isEmpty(session)) {
            traceBean.sessionId = R1VideoCallManager.getInstance().createSession(session);
        } else {
            traceBean.sessionId = R1VideoCallManager.getInstance().getSessionId();
        }
        traceBean.page = page;
        traceBean.op = op;
        traceBean.tag = "videocall";
        return traceBean;
    }

    /**
     * autoaccept is 1 only when a locally stored config for the target has admin_auto_answer 1,
     * and -1 when there is no config or it holds any other value.
     */
    public static TraceBean createSendCallTcpBean(String page, String targetId) {
        TraceBean traceBean = create(page, "sendCallTcp");
        ExtSendCallTcp extSendCallTcp = new ExtSendCallTcp();
        extSendCallTcp.targetId = targetId;
        extSendCallTcp.logStamp = TimestampUtils.getAdjustTimeStamp();
        DeviceConfig mDeviceConfig = DeviceConfigRepository.getInstance().getLocalDeviceConfig(targetId);
        if (mDeviceConfig != null && mDeviceConfig.admin_auto_answer == 1) {
            extSendCallTcp.autoaccept = 1;
        } else {
            extSendCallTcp.autoaccept = -1;
        }
        traceBean.ext = extSendCallTcp;
        LogUtils.d(TAG, "");
        return traceBean;
    }

    /**
     * Writes logStamp into the caller's bean using the raw device clock, not the adjusted
     * timestamp.
     */
    public static TraceBean createReceiveCallRespBean(String page, BaseTcpBean baseTcpBean) {
        TraceBean traceBean = create(page, "receiveCallTcp");
        baseTcpBean.logStamp = System.currentTimeMillis();
        traceBean.ext = baseTcpBean;
        return traceBean;
    }

    /**
     * May start a session from the bean's localSession through the three-argument create.
     */
    public static TraceBean createReceiveCallInBean(String page, BaseTcpBean baseTcpBean) {
        TraceBean traceBean = create(page, "receiveCallTcp", baseTcpBean.localSession);
        baseTcpBean.logStamp = TimestampUtils.getAdjustTimeStamp();
        traceBean.ext = baseTcpBean;
        return traceBean;
    }

    public static TraceBean createOnNewComingCallBean(String callId) {
        TraceBean traceBean = create("", "comingCall");
        ExtCallEstablish extCallEstablish = new ExtCallEstablish();
        extCallEstablish.callId = callId;
        extCallEstablish.logStamp = TimestampUtils.getAdjustTimeStamp();
        traceBean.ext = extCallEstablish;
        return traceBean;
    }

    public static TraceBean createInviteBean(String callId, String userId) {
        TraceBean traceBean = create("", "invite");
        ExtInvite extInvite = new ExtInvite();
        extInvite.roomId = callId;
        extInvite.targetId = userId;
        extInvite.logStamp = TimestampUtils.getAdjustTimeStamp();
        traceBean.ext = extInvite;
        return traceBean;
    }

    public static TraceBean createLoginSDKBean(String result, String code, String msg) {
        TraceBean traceBean = create("", "loginSDK");
        ExtLogin extLogin = new ExtLogin();
        extLogin.result = result;
        extLogin.code = code;
        extLogin.msg = msg;
        extLogin.logStamp = TimestampUtils.getAdjustTimeStamp();
        traceBean.ext = extLogin;
        return traceBean;
    }

    public static TraceBean createMakeCallBean(String result, String code, String msg) {
        TraceBean traceBean = create("", "makeCall");
        ExtMakeCall extMakeCall = new ExtMakeCall();
        extMakeCall.result = result;
        extMakeCall.code = code;
        extMakeCall.msg = msg;
        extMakeCall.logStamp = TimestampUtils.getAdjustTimeStamp();
        traceBean.ext = extMakeCall;
        return traceBean;
    }

    /**
     * The stored establish time uses System.currentTimeMillis, the same clock createHungUpBean
     * subtracts from.
     */
    public static TraceBean createCallEstablishBean(String callId) {
        TraceBean traceBean = create("", "callEstablish");
        ExtCallEstablish extCallEstablish = new ExtCallEstablish();
        extCallEstablish.callId = callId;
        extCallEstablish.logStamp = TimestampUtils.getAdjustTimeStamp();
        traceBean.ext = extCallEstablish;
        R1VideoCallManager.getInstance().setCallEstablishStamp(System.currentTimeMillis());
        return traceBean;
    }

    public static TraceBean createHungUpBean(String reason) {
        TraceBean traceBean = create("", "hungUp");
        ExtHungUp extHungUp = new ExtHungUp();
        extHungUp.reason = reason;
        extHungUp.logStamp = TimestampUtils.getAdjustTimeStamp();
        long currentTime = System.currentTimeMillis();
        long callEstablish = R1VideoCallManager.getInstance().getCallEstablishStamp();
        // A stamp of 0 means no established call and gives 0; otherwise milliseconds are truncated
        // to seconds, so 65,900 ms reports 65.
        long callDuration = callEstablish == 0? 0 : currentTime - callEstablish;
        callDuration = callDuration / 1000;
        LogUtils.d(TAG+"_Video_Call", "callDuration:"+callDuration);
        extHungUp.callDuration =callDuration+"";
        traceBean.ext = extHungUp;
        // After the reset, a later hang-up with no new establish reports 0.
        R1VideoCallManager.getInstance().setCallEstablishStamp(0);
        return traceBean;
    }

    /**
     * Built directly rather than through create, so it never starts a session; with none it uses a
     * fixed literal id.
     */
    public static TraceBean createExceptionBean(String result, String code, String msg) {
        TraceBean traceBean = new TraceBean();
        if (R1VideoCallManager.getInstance().hasSession()) {
            traceBean.sessionId = R1VideoCallManager.getInstance().getSessionId();
        } else {
            traceBean.sessionId = "0.2";
        }
        traceBean.page = "";
        traceBean.op = "exception";
        traceBean.tag = "videocall";
        ExtException extException = new ExtException();
        extException.result = result;
        extException.code = code;
        extException.msg = msg;
        extException.logStamp = TimestampUtils.getAdjustTimeStamp();
        traceBean.ext = extException;
        return traceBean;
    }

    /**
     * Field-only payloads that the factories above set as ext.
     */
    public static class ExtSendCallTcp {
        public String targetId;
        public long logStamp;
        public int autoaccept;
    }

    public static class ExtLogin {
        public String result;
        public String code;
        public String msg;
        public long logStamp;
    }

    public static class ExtMakeCall {
        public String result;
        public String code;
        public String msg;
        public long logStamp;
    }

    public static class ExtCallEstablish {
        public String callId;
        public long logStamp;
    }

    public static class ExtHungUp {
        public String reason;
        public String callDuration;
        public long logStamp;
    }

    public static class ExtInvite {
        public String roomId;
        public String targetId;
        public long logStamp;
    }

    public static class ExtException {
        public String result;
        public String code;
        public String msg;
        public long logStamp;
    }
}
