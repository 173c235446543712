/*
 * Walks a full outgoing call started from the device's home tab. The tap opens VideoCallActivity
 * in its calling state, the device accepts, and the controls and the device's video view appear.
 * The test then toggles mic, camera and camera side and hangs up. It checks that the app sent
 * exactly one apply and one hungup_endcall and that it left the room.
 */
package com.evrovan.teemo.r1.business.videocall;

import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {

    @Test
    public void callsTheDeviceFromItsHomeTabTalksAndHangsUp() throws Exception {
        CallHost host = new CallHost("13900000001", "");
        host.homeTab().findViewById(R.id.rl_videocall).performClick();
        // The tap is followed by accepting the mobile-data prompt before the started screen is
        // read.
        CallHost.confirmMobileData();
        VideoCallActivity screen = host.startedScreen();
        assertTrue(CallHost.shown(screen.findViewById(R.id.include_videocall_out)));
        assertEquals("正在呼叫R1...", ((TextView) screen.findViewById(R.id.tv_callout_tips)).getText().toString());

        // the server answers the apply for the device; the app logs in to the SDK and rings it
        CallHost.until(() -> ILVCallManager.remoteAccept(host.device));
        CallHost.until(() -> CallHost.shown(screen.findViewById(R.id.controlViews)));
        assertFalse(CallHost.shown(screen.findViewById(R.id.include_videocall_out)));
        // The device's video view shows up some time after the controls, so it is polled as well.
        CallHost.until(() -> R1VideoCallManager.getInstance().getAvRootView().findUserViewIndex(host.device, 1) != -1);
        assertEquals(1, host.sent("apply").length());
        // The speaker is on from the start of the call.
        assertTrue(ILVCallManager.getInstance().isSpeakerEnabled());

        screen.findViewById(R.id.iv_switch_mic).performClick();
        assertFalse(ILVCallManager.getInstance().isMicEnabled());
        assertEquals("话筒已关闭", CallHost.toast());
        // The first click turns the camera off and the second turns it back on before the camera
        // is switched.
        screen.findViewById(R.id.iv_close_video).performClick();
        assertFalse(ILVCallManager.getInstance().isCameraEnabled());
        screen.findViewById(R.id.iv_close_video).performClick();
        screen.findViewById(R.id.iv_switch_video).performClick();
        assertTrue(ILVCallManager.getInstance().isCameraEnabled());
        // After one switch the current camera id is 1.
        assertEquals(1, ILiveRoomManager.getInstance().getCurCameraId());

        screen.findViewById(R.id.btn_hangup_InCall).performClick();
        // Two seconds after the hang-up click the screen is finishing, and the end message
        // follows.
        CallHost.wait(2);
        assertTrue(screen.isFinishing());
        CallHost.until(() -> host.sent("hungup_endcall").length() == 1);
        assertFalse(ILiveRoomManager.getInstance().isEnterRoom());
        host.close();
    }
}
