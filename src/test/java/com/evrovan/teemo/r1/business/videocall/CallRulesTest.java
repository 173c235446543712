/*
 * Drives an outgoing video call through a CallHost and checks each way it can end. The clock is
 * advanced in steps with CallHost.wait, and the test asserts whether the call screen is finishing
 * just before and just after each limit. Each test builds its own host with a different account
 * number, and the @After method closes it.
 */
package com.evrovan.teemo.r1.business.videocall;

import com.evrovan.teemo.r1.StandIn;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * How an outgoing call ends: heartbeats, offline, no answer, no server answer. The call manager
 * times heartbeats by the wall clock (System.currentTimeMillis): instrumenting these packages puts
 * that clock on Robolectric's, which CallHost.wait moves on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.evrovan.teemo.r1.manager", "com.evrovan.teemo.r1.bean.videocall", "com.tencent.ilivesdk"})
public class CallRulesTest {
    // Assigned at the start of each test and closed after it by close().
    private CallHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void theCallLastsWhileTheDeviceBeatsAndEndsWhenItsBeatsStop() throws Exception {
        host = new CallHost("13900000021", "");
        VideoCallActivity screen = host.callOut();
        CallHost.until(() -> ILVCallManager.remoteAccept(host.device));
        // A 100 s wait while the device still beats shows that elapsed time alone does not end an
        // accepted call.
        CallHost.wait(100);
        assertFalse(screen.isFinishing());
        assertTrue(ILiveRoomManager.getInstance().isEnterRoom());

        ILVCallManager.remoteDrop(host.device);
        // Once the device drops, no beats arrive for 80 s. The end toast must show within that
        // span, and the screen finishes within 2 s after the toast.
        CallHost.wait(80);
        CallHost.toasted("对方已退出通话");
        CallHost.wait(2);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDeviceOfflineIsToldAtOnce() throws Exception {
        host = new CallHost("13900000022", "");
        // Marks the device offline on the StandIn server before calling, so the app refuses the
        // call at once instead of waiting for a timeout.
        StandIn.call("/test/call/device", "user_id=" + host.device + "&online=0");
        VideoCallActivity screen = host.callOut();
        CallHost.toasted("对方不在线");
        CallHost.wait(2);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCallNobodyAnswersEndsAfterAMinute() throws Exception {
        host = new CallHost("13900000023", "");
        VideoCallActivity screen = host.callOut();
        CallHost.until(() -> ILiveRoomManager.getInstance().isEnterRoom());
        // At 55 s the call is still ringing, and 10 s more crosses the one-minute limit. The
        // no-answer end must therefore fall between 55 and 65 s.
        CallHost.wait(55);
        assertFalse(screen.isFinishing());
        CallHost.wait(10);
        CallHost.toasted("无人接听");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCallTheServerDoesNotAnswerEndsAfterFiveSeconds() throws Exception {
        host = new CallHost("13900000024", "");
        // With the connection dropped, the server never answers the call request. The screen is
        // still open at 4 s, and the timeout toast has shown by 6 s.
        host.dropConnection();
        VideoCallActivity screen = host.callOut();
        CallHost.wait(4);
        assertFalse(screen.isFinishing());
        CallHost.wait(2);
        CallHost.toasted("服务器超时");
        CallHost.wait(2);
        assertTrue(screen.isFinishing());
    }
}
