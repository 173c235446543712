/*
 * Builds video-call trace records. Each static factory fills in a session id, a page, an op name
 * and the fixed tag "videocall", then puts an event-specific payload in ext, usually stamped with
 * TimestampUtils.getAdjustTimeStamp(). The session id comes from R1VideoCallManager in one of
 * three ways, chosen by the create overload: its current session, a session created from a
 * caller-supplied id, or a caller-supplied id used as is. createCallEstablishBean stores a
 * wall-clock start time in the manager, which createHungUpBean reads for the call duration and
 * then clears. Several factories write to the manager or change the bean passed in, so they are
 * not pure constructors.
 */
package com.evrovan.teemo.r1.bean.datasource;

import com.evrovan.teemo.r1.bean.videocall.base.BaseTcpBean;
import com.evrovan.teemo.r1.datasource.repository.DeviceConfigRepository;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.TimestampUtils;

import java.io.Serializable;

/**
 * 用于新的Trace（result）请求参数的定义
 */
public class TraceBean<T> implements Serializable {

    private static final long serialVersionUID = -1;
	private static String TAG = TraceBean.class.getSimpleName();

    /**
     * No factory in this class sets it, so it starts at 0 on each new bean.
     */
    public int trySendTimes;

    public String sessionId;

    public String page;

    public String op;

    public String tag;

    /**
     * Holds the event payload. Factories return the raw TraceBean type and store here either one
     * of the nested BaseExt subclasses or the caller's own BaseTcpBean.
     */
    public T ext;

    /**
     * Takes the manager's current session id without checking hasSession(), unlike
     * createExceptionBean and createOfflineBean.
     */
    public static TraceBean create(String page, String op){
        TraceBean traceBean = new TraceBean();

        traceBean.sessionId = R1VideoCallManager.getInstance().getSessionId();
        traceBean.page = page;
        traceBean.op = op;
        traceBean.tag = "videocall";

        return traceBean;
    }
	
	/**
	 * Same as create(page, op), except that the session id comes from the manager's
	 * getSessionId_DoNotDisturbe(). createLoginSDKBean is its only caller in this class.
	 */
	public static TraceBean create_DoNotDisturbe(String page, String op){
        TraceBean traceBean = new TraceBean();

        traceBean.sessionId = R1VideoCallManager.getInstance().getSessionId_DoNotDisturbe();
        traceBean.page = page;
        traceBean.op = op;
        traceBean.tag = "videocall";

        return traceBean;
    }

    /**
     * Delegates with ignoreLocalSessionId false, so the passed id is used only to start a session
     * when none exists.
     */
    public static TraceBean create(String page, String op, String sessionId){
		return create(page, op, sessionId, false);
	}
	
    /**
     * With ignoreLocalSessionId true, the passed id is stored verbatim and the manager is not
     * touched. Otherwise the passed id counts only when the manager has no session and the id is
     * non-empty: createSession is then called, which starts a local session as a side effect, and
     * its return value is stored. In every other case the current local session id wins, even when
     * an existing session has a different id.
     */
    public static TraceBean create(String page, String op, String sessionId, boolean ignoreLocalSessionId){
        TraceBean traceBean = new TraceBean();
        if(ignoreLocalSessionId){
            traceBean.sessionId = sessionId;
        }else {
            if(!R1VideoCallManager.getInstance().hasSession() && !StringUtils.isEmpty(sessionId)){
                // 本地尚无会话时，用传入的sessionId创建会话
                traceBean.sessionId = R1VideoCallManager.getInstance().createSession(sessionId);
            }else {
                traceBean.sessionId = R1VideoCallManager.getInstance().getSessionId();
            }
        }
        
        traceBean.page = page;
        traceBean.op = op;
        traceBean.tag = "videocall";

        return traceBean;
    }


    /**
     * Passes an empty session id, which the overload treats as blank, so the local session is
     * used.
     */
    public static TraceBean createSendCallTcpBean(String page, String targetId){
        return createSendCallTcpBean(page, targetId, "");
    }

    public static TraceBean createSendCallTcpBean(String page, String targetId, String sessionId){
		TraceBean traceBean;
		// A non-blank id is stored verbatim and skips session creation; otherwise the local
		// session id is used.
		if(!StringUtils.isBlank(sessionId)){
			traceBean = create(page, "sendCallTcp", sessionId, true);
		}else {
			traceBean = create(page, "sendCallTcp");
		}
        ExtSendCallTcp extSendCallTcp = new ExtSendCallTcp();
        extSendCallTcp.targetId = targetId;
        extSendCallTcp.logStamp = TimestampUtils.getAdjustTimeStamp();

        // The local config is looked up by targetId. A missing config and any admin_auto_answer
        // other than 1 both give -1, so autoaccept is always either 1 or -1.
        DeviceConfig mDeviceConfig = DeviceConfigRepository.getInstance().getLocalDeviceConfig(targetId);
        if (mDeviceConfig != null && mDeviceConfig.admin_auto_answer == 1){
            extSendCallTcp.autoaccept = 1;
        }else {
            extSendCallTcp.autoaccept = -1;
        }

        traceBean.ext = extSendCallTcp;

        LogUtils.d(TAG, "");

        return traceBean;
    }

    /**
     * Goes through the session-creating overload, so a received call can start a local session
     * from baseTcpBean.localSession when none exists. The caller's bean has its logStamp
     * overwritten and becomes ext itself, by reference.
     */
    public static TraceBean createReceiveCallRespBean(String page, BaseTcpBean baseTcpBean){
        TraceBean traceBean = create(page, "receiveCallTcp", baseTcpBean.localSession);

        baseTcpBean.logStamp = TimestampUtils.getAdjustTimeStamp();

        traceBean.ext = baseTcpBean;

        return traceBean;
    }

    /**
     * Behaves the same as createReceiveCallRespBean, with the same op receiveCallTcp, so the two
     * records differ only in the page the caller passes.
     */
    public static TraceBean createReceiveCallInBean(String page, BaseTcpBean baseTcpBean) {
        TraceBean traceBean = create(page, "receiveCallTcp", baseTcpBean.localSession);

        baseTcpBean.logStamp = TimestampUtils.getAdjustTimeStamp();

        traceBean.ext = baseTcpBean;

        return traceBean;
    }

    /**
     * Uses localSession verbatim and never reads or creates the local session, unlike the
     * receiveCallTcp factories. It also overwrites the passed bean's logStamp.
     */
    public static TraceBean createReceivePushBean(String page, BaseTcpBean baseTcpBean){
        TraceBean traceBean = create(page, "receivePush", baseTcpBean.localSession, true);

        baseTcpBean.logStamp = TimestampUtils.getAdjustTimeStamp();

        traceBean.ext = baseTcpBean;

        return traceBean;
    }

    /**
     * Same session handling and logStamp overwrite as createReceivePushBean, with op clickPush.
     */
    public static TraceBean createClickPushBean(String page, BaseTcpBean baseTcpBean){
        TraceBean traceBean = create(page, "clickPush", baseTcpBean.localSession, true);

        baseTcpBean.logStamp = TimestampUtils.getAdjustTimeStamp();

        traceBean.ext = baseTcpBean;

        return traceBean;
    }

    public static class ExtSendCallTcp extends BaseExt{
		// 1: 自动接听, -1: 非自动接听
		public int autoaccept;

        public String targetId;

        public long logStamp;
    }

    /**
     * Empty page and the local session id; the payload reuses ExtCallEstablish and fills only
     * callId and logStamp.
     */
    public static TraceBean createOnNewComingCallBean(String callId){
        TraceBean traceBean = create("", "comingCall");

        ExtCallEstablish ExtCallEstablish = new ExtCallEstablish();
        ExtCallEstablish.callId = callId;
        ExtCallEstablish.logStamp = TimestampUtils.getAdjustTimeStamp();

        traceBean.ext = ExtCallEstablish;

        return traceBean;
    }
	
	/**
	 * The given id is stored as the session id verbatim, without reading or changing the manager.
	 */
	public static TraceBean createOnNewComingCallBean(String callId, String removeSessionId){
        TraceBean traceBean = create("", "comingCall", removeSessionId, true);

        ExtCallEstablish ExtCallEstablish = new ExtCallEstablish();
        ExtCallEstablish.callId = callId;
        ExtCallEstablish.logStamp = TimestampUtils.getAdjustTimeStamp();

        traceBean.ext = ExtCallEstablish;

        return traceBean;
    }

    public static TraceBean createInviteBean(String roomId, String targetId){
        TraceBean traceBean = create("", "invite");

        ExtInvite extInvite = new ExtInvite();
        extInvite.roomId = roomId;
        extInvite.targetId = targetId;
        extInvite.logStamp = TimestampUtils.getAdjustTimeStamp();

        traceBean.ext = extInvite;

        return traceBean;
    }


    public static class ExtCallEstablish extends BaseExt{
		
        public long logStamp;

        public String callId;
    }

    /**
     * The first parameter is stored as ExtMakeCall.result and errcode as code.
     */
    public static TraceBean createMakeCallBean(String reslt, String errcode, String msg){
		TraceBean traceBean = create("", "makeCall");

        ExtMakeCall extMakeCall = new ExtMakeCall();
        extMakeCall.result = reslt;
        extMakeCall.code = errcode;
        extMakeCall.msg = msg;
        extMakeCall.logStamp = TimestampUtils.getAdjustTimeStamp();

        traceBean.ext = extMakeCall;

        return traceBean;
    }

    public static class ExtMakeCall extends BaseExt{

        public String result;
        public String code;
        public String msg;

        public long logStamp;
    }

    /**
     * Besides building the record, it stores the current wall-clock time in the manager for
     * createHungUpBean to read back. Calling it again before hang-up moves the start time.
     */
    public static TraceBean createCallEstablishBean(String callId){
		TraceBean traceBean = create("", "callEstablish");

        ExtCallEstablish extCallEstablish = new ExtCallEstablish();
        extCallEstablish.callId = callId;
        extCallEstablish.logStamp = TimestampUtils.getAdjustTimeStamp();

        traceBean.ext = extCallEstablish;
		
		R1VideoCallManager.getInstance().setCallEstablishStamp(System.currentTimeMillis());

        return traceBean;
    }

	public static class ExtLogin extends BaseExt {

        public String result;
        public String code;
        public String msg;

		public long logStamp;
        
    }

    /**
     * Takes its session id from the do-not-disturb getter rather than the call session.
     */
    public static TraceBean createLoginSDKBean(String result, String code, String msg){
        TraceBean traceBean = create_DoNotDisturbe("", "loginSDK");

        ExtLogin extLogin = new ExtLogin();
        extLogin.result = result;
        extLogin.code = code;
        extLogin.msg = msg;
        extLogin.logStamp = TimestampUtils.getAdjustTimeStamp();

        traceBean.ext = extLogin;

        return traceBean;
    }

    /**
     * An empty removeSessionId sends the overload down its blank branch, which uses the local
     * session.
     */
    public static TraceBean createHungUpBean(String reason){
        return createHungUpBean(reason, "");
    }
	
	/**
	 * Duration runs from the manager's call-establish stamp to now, in whole seconds truncated by
	 * integer division. Established at 1,000,000 ms and hung up at 1,095,500 ms gives 95,500 /
	 * 1000 = 95. A stamp of 0 gives 0. The stamp is then reset to 0, so a second hang-up without a
	 * new establish reports 0.
	 */
	public static TraceBean createHungUpBean(String reason, String removeSessionId){
        TraceBean traceBean;
		if(StringUtils.isBlank(removeSessionId)){
			traceBean = create("", "hungUp");
		}else {
			traceBean = create("", "hungUp", removeSessionId, true);
		}

        ExtHungUp extCallDown = new ExtHungUp();
        extCallDown.reason = reason;
        extCallDown.logStamp = TimestampUtils.getAdjustTimeStamp();

		long nowStamp = System.currentTimeMillis();
		long establishStamp = R1VideoCallManager.getInstance().getCallEstablishStamp();
		
		// Both ends come from System.currentTimeMillis, the same clock used by
		// createCallEstablishBean, not the adjusted logStamp clock.
		long callDuration = establishStamp == 0 ? 0 : nowStamp - establishStamp;
		callDuration = callDuration / 1000;
		
		LogUtils.d(TAG + "_Video_Call", "callDuration:" + callDuration);
		
		// Stored as a decimal string, for example "95".
		extCallDown.callDuration = "" + callDuration;
		
        traceBean.ext = extCallDown;
		
		R1VideoCallManager.getInstance().setCallEstablishStamp(0);

        return traceBean;
    }


    public static class ExtHungUp extends BaseExt{

		public long logStamp;
        
        public String reason;
		
		// callEstablish ~ hungUp, in seconds
		public String callDuration;
    }
	
	
	public static class ExtInvite extends BaseExt{

		public long logStamp;
        
        public String roomId;
		
		public String targetId;

    }
	
	

	/**
	 * Payload shared by exception and offline records; createOfflineBean puts its module argument
	 * in result.
	 */
	public static class ExtException extends BaseExt {

        public String msg;

        public String result;

		public String code;
		
		public long logStamp;
    }

    /**
     * Empty Serializable base, so every payload class can sit in a serializable TraceBean.
     */
    public static class BaseExt implements Serializable {
        private static final long serialVersionUID = -1;
    }

    /**
     * Built without the create overloads. It reads the session only when hasSession() is true and
     * never creates one; otherwise it stores the fixed literal id.
     */
    public static TraceBean createExceptionBean(String result, String code, String msg){
        TraceBean traceBean = new TraceBean();

        if(R1VideoCallManager.getInstance().hasSession()){
            traceBean.sessionId = R1VideoCallManager.getInstance().getSessionId();
        }else {
            traceBean.sessionId = "00000000000.2";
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
	 * Same session rule as createExceptionBean; module is stored in result and errcode in code.
	 */
	public static TraceBean createOfflineBean(String module, String errcode, String msg){
        TraceBean traceBean = new TraceBean();

        if(R1VideoCallManager.getInstance().hasSession()){
            traceBean.sessionId = R1VideoCallManager.getInstance().getSessionId();
        }else {
            traceBean.sessionId = "00000000000.2";
        }
		
        traceBean.page = "";
        traceBean.op = "offline";
        traceBean.tag = "videocall";

		ExtException extException = new ExtException();
		extException.result = module;
		extException.code = errcode;
		extException.msg = msg;	
		extException.logStamp = TimestampUtils.getAdjustTimeStamp();

        traceBean.ext = extException;

        return traceBean;
    }

}
