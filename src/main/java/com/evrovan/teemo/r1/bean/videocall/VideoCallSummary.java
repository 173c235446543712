/*
 * Holds per-day video-call counters, grouped by scenario into Home, CallOut, CallIn, InviteMe and
 * InviteOther. Each group has int counters and a cleanData that zeroes them. The constructor
 * creates all five groups and stamps day with the formatted current time. The outer cleanData
 * clears day, logStamp and localSession and resets every group. Nothing in this class increments
 * the counters.
 */
package com.evrovan.teemo.r1.bean.videocall;

import com.evrovan.teemo.r1.bean.videocall.base.BaseSeriableBean;
import com.evrovan.teemo.r1.bean.videocall.base.BaseTcpBean;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.TimeUtils;

public class VideoCallSummary extends BaseTcpBean {
    private static final String TAG = "VideoCallSummary";

    /**
     * The group classes are non-static inner classes, so each instance needs an enclosing
     * VideoCallSummary; here they are created only in the constructor.
     */
    public class Home extends BaseSeriableBean {
        public int tcp_home;
        public int tcp_home_resp;
        public int onNewComingCall;
        public int onCallEstablish;
        public int hungup_self;


        /**
         * Must list every counter field; a field added without a line here keeps its value across
         * a reset.
         */
        public void cleanData() {
            tcp_home = 0;
            tcp_home_resp = 0;
            onNewComingCall = 0;
            onCallEstablish = 0;
            hungup_self = 0;
        }

    }

    public class CallOut extends BaseSeriableBean {
        public int tcp_apply;
        public int tcp_apply_resp;

        public int makeCall;
        public int onCallEstablish;

        public int hungup_self;
        public int reject_byother;         //在被callee拒接
        public int hungup_timeout;


        public void cleanData() {
            tcp_apply = 0;
            tcp_apply_resp = 0;
            makeCall = 0;
            onCallEstablish = 0;
            hungup_self = 0;
            reject_byother = 0;
            hungup_timeout = 0;
        }
    }

    public class CallIn extends BaseSeriableBean {
        public int tcp_apply;
        public int onNewComingCall;
        public int onCallEstablish;
        public int reject_self;

        public int cancel_byother;      //在caller端被挂断
        public int hungup_timeout;


        public void cleanData() {
            tcp_apply = 0;
            onNewComingCall = 0;
            onCallEstablish = 0;
            reject_self = 0;
            cancel_byother = 0;
            hungup_timeout = 0;
        }

    }

    public class InviteMe extends BaseSeriableBean {
        public int tcp_invite;
        public int onNewComingCall;
        public int onCallEstablish;
        public int hungup_self;

        public int cancel_byother;
        public int hungup_timeout;

        public void cleanData() {
            tcp_invite = 0;
            onNewComingCall = 0;
            onCallEstablish = 0;
            hungup_self = 0;
            cancel_byother = 0;
            hungup_timeout = 0;
        }
    }

    public class InviteOther extends BaseSeriableBean {
        public int tcp_invite;
        public int tcp_invite_resp;

        public int sdkInvite;
        public int onCallEstablish;
        public int hungup_self;

        public int reject_byother;      //在invite端被拒接
        public int hungup_timeout;


        public void cleanData() {
            tcp_invite = 0;
            tcp_invite_resp = 0;
            sdkInvite = 0;
            onCallEstablish = 0;
            hungup_self = 0;
            reject_byother = 0;
            hungup_timeout = 0;
        }
    }

    /**
     * Overwritten in the constructor. cleanData sets it back to "", not to the current time, so
     * after a reset it stays empty until assigned again.
     */
    public String day = "";

    public Home home;
    public CallOut callOut;
    public CallIn callIn;
    public InviteMe inviteMe;
    public InviteOther inviteOther;

    public VideoCallSummary() {
        home = new Home();
        callOut = new CallOut();
        callIn = new CallIn();
        inviteMe = new InviteMe();
        inviteOther = new InviteOther();

        // Each new summary records the time it was created.
        day = TimeUtils.timeAllFormat(System.currentTimeMillis());
        LogUtils.d(TAG, "create a new VideoCallSummary day:" + day);
    }


    public void cleanData() {
        day = "";
        // logStamp and localSession come from BaseTcpBean; the session resets to the string "0",
        // not to null.
        logStamp = 0;
        localSession = "0";

        // The groups are non-null after construction, but they are public fields. If one is set to
        // null, this call throws NullPointerException.
        home.cleanData();
        callOut.cleanData();
        callIn.cleanData();
        inviteMe.cleanData();
        inviteOther.cleanData();
    }

}
