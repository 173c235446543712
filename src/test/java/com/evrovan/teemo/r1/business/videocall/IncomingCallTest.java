/*
 * Plays the device ringing the app. CallHost.callIn opens the call screen in its incoming state,
 * and each test then answers, rejects, or has the device hang up before or after the answer. The
 * tests check the visible panels, the messages the app sent (read back through host.sent) and the
 * room the SDK entered. Every ending case expects a toast, then the screen finishing within 2 s.
 */
package com.evrovan.teemo.r1.business.videocall;

import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    private CallHost host;

    @After
    public void close() {
        // Only a built host is closed, so a test that fails before assigning host leaves nothing
        // to tear down.
        if (host != null) {
            host.close();
        }
    }

    @Test
    public void answersTheDeviceTillItHangsUp() throws Exception {
        host = new CallHost("13900000002", "");
        VideoCallActivity screen = host.callIn();
        assertTrue(CallHost.shown(screen.findViewById(R.id.include_videocall_in)));
        assertEquals("R1邀请您进行视频通话...", ((TextView) screen.findViewById(R.id.tv_callin_tips)).getText().toString());
        // The app reports the ring with exactly one incoming_call message, and the test waits for
        // it before answering.
        CallHost.until(() -> host.sent("incoming_call").length() == 1);

        screen.findViewById(R.id.btn_acept_precall).performClick();
        // One second lets the answer swap the incoming panel for the call controls.
        CallHost.wait(1);
        assertFalse(CallHost.shown(screen.findViewById(R.id.include_videocall_in)));
        assertTrue(CallHost.shown(screen.findViewById(R.id.controlViews)));
        // Answering enters the room whose id is the call id the host was set up with.
        assertEquals(host.callId, ILiveRoomManager.getInstance().getRoomId());

        // The same remoteHangup gives a different toast in aCallCancelledBeforeTheAnswerIsMissed,
        // where it comes before any answer. Here it follows the answer, so the hung-up toast is
        // expected.
        ILVCallManager.remoteHangup(host.device);
        assertEquals("对方已挂断", CallHost.toast());
        CallHost.wait(2);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rejectingTellsTheDevice() throws Exception {
        host = new CallHost("13900000003", "");
        VideoCallActivity screen = host.callIn();
        screen.findViewById(R.id.btn_reject_precall).performClick();
        CallHost.until(() -> host.sent("hungup_reject").length() == 1);
        // After a reject the SDK keeps no members for this call id.
        assertNull(ILVCallManager.getInstance().getCallMembers(host.callId));
        CallHost.wait(2);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCallCancelledBeforeTheAnswerIsMissed() throws Exception {
        host = new CallHost("13900000004", "");
        VideoCallActivity screen = host.callIn();
        ILVCallManager.remoteHangup(host.device);
        assertEquals("对方已取消", CallHost.toast());
        CallHost.wait(2);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSecondCallDuringACallGetsLineBusy() throws Exception {
        // The second number gives the family a parent account, which is used below as the second
        // caller.
        host = new CallHost("13900000005", "13900000006");
        VideoCallActivity screen = host.callIn();
        screen.findViewById(R.id.btn_acept_precall).performClick();
        String parent = host.family.getJSONArray("parents").getString(0);

        // A second call arriving during the first is turned away. It gets no members, the room
        // stays the first call's, and the controls stay shown with the screen open.
        int second = ILVCallManager.deliverIncomingCall(0, 2, host.from(parent));
        assertNull(ILVCallManager.getInstance().getCallMembers(second));
        assertEquals(host.callId, ILiveRoomManager.getInstance().getRoomId());
        CallHost.wait(1);
        assertTrue(CallHost.shown(screen.findViewById(R.id.controlViews)));
        assertFalse(screen.isFinishing());
    }
}
