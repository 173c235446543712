/*
 * Covers the live view on the device's home tab. Connecting sends a home request, the device calls
 * the app back through the call SDK, and the app answers with mic and camera off. The video can be
 * enlarged into VideoCallActivity and shrunk back into the tab, with the AV root view moving
 * between the two. Disconnecting sends home_cancle and keeps the last frame as a file for the
 * tab's list. The second test covers a device whose camera is off and one that never calls back.
 */
package com.evrovan.teemo.r1.business.videocall;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.business.home.teemohome.TeemoItemAdapter;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.ilivesdk.core.ILiveLoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The one-key live view of the R1 home tab. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyHomeTest {
    /**
     * Built by each test and closed after it by close().
     */
    private CallHost host;

    @After
    public void close() {
        host.close();
    }

    /** Connect on the tab (not on Wi-Fi, the app asks first); waits for the n-th "home" request. */
    private void connect(View tab, int n) {
        // The count n is the running total of home requests in one test, so the second connect
        // waits for 2. confirmMobileData accepts the prompt shown off Wi-Fi.
        tab.findViewById(R.id.btn_connnect).performClick();
        CallHost.confirmMobileData();
        CallHost.wait(1);
        CallHost.until(() -> host.sent("home").length() == n);
    }

    @Test
    public void watchesTheDeviceEnlargesAndKeepsTheLastFrame() throws Exception {
        host = new CallHost("13900000031", "");
        View tab = host.homeTab();
        connect(tab, 1);
        // The callback is delivered only after the app has a user id from the SDK login.
        CallHost.until(() -> ILiveLoginManager.getInstance().getMyUserId() != null);
        // the device calls the app back through the call SDK; the app answers with mic and camera off
        ILVCallManager.deliverIncomingCall(0, 2, host.from(host.device));
        CallHost.wait(1);
        // The cover hides and the enlarge button shows once the callback is answered.
        assertEquals(View.GONE, tab.findViewById(R.id.iv_one_key_home_cover).getVisibility());
        assertTrue(CallHost.shown(tab.findViewById(R.id.iv_enlarge)));
        assertFalse(ILVCallManager.getInstance().isMicEnabled());

        tab.findViewById(R.id.iv_enlarge).performClick();
        // The home activity is paused while the enlarged screen covers it and resumed after the
        // shrink, as when another activity comes on top.
        host.home.pause();
        VideoCallActivity screen = host.startedScreen();
        assertTrue(CallHost.shown(screen.findViewById(R.id.rl_onekeyhome_video_layer)));
        // There is one AV root view, and it moves parents: the screen's layout while enlarged,
        // then the tab's layout after shrinking and resuming.
        assertEquals(screen.findViewById(R.id.layout_av_root_view), R1VideoCallManager.getInstance().getAvRootView().getParent());
        screen.findViewById(R.id.btn_shrink_video).performClick();
        CallHost.wait(1);
        assertTrue(screen.isFinishing());
        host.home.resume();
        CallHost.wait(1);
        assertEquals(tab.findViewById(R.id.ll_av_root_view), R1VideoCallManager.getInstance().getAvRootView().getParent());

        tab.findViewById(R.id.btn_home_disconnect).performClick();
        CallHost.until(() -> host.sent("home_cancle").length() == 1);
        CallHost.wait(2);
        assertTrue(CallHost.shown(tab.findViewById(R.id.iv_one_key_home_cover)));
        assertTrue(CallHost.shown(tab.findViewById(R.id.btn_connnect)));
        TeemoItemAdapter adapter = (TeemoItemAdapter) ((RecyclerView) tab.findViewById(R.id.recycler_view)).getAdapter();
        // The adapter's last-frame path must point to a file that exists after disconnecting.
        assertTrue(new File(adapter.getMlastFramePic().picPath).exists());
    }

    @Test
    public void theLiveViewEndsWhenTheDeviceCannotShowIt() throws Exception {
        host = new CallHost("13900000032", "");
        View tab = host.homeTab();
        // With camera=0 the connect ends at once with the camera-off toast, and the connect button
        // is left enabled for another try.
        StandIn.call("/test/call/device", "user_id=" + host.device + "&camera=0");
        connect(tab, 1);
        CallHost.toasted("设备已关闭摄像头，您可以使用视频通话");
        CallHost.wait(1);
        assertTrue(tab.findViewById(R.id.btn_connnect).isEnabled());

        // the camera may be used, but the device never calls back
        StandIn.call("/test/call/device", "user_id=" + host.device + "&camera=1");
        connect(tab, 2);
        // The button is still disabled at 30 s into the wait. Another 31 s passes the limit, which
        // must fall between 30 and 61 s, and that brings the timeout toast, a home_cancle and the
        // button enabled again.
        CallHost.wait(30);
        assertFalse(tab.findViewById(R.id.btn_connnect).isEnabled());
        CallHost.wait(31);
        CallHost.toasted("一键回家超时");
        CallHost.until(() -> host.sent("home_cancle").length() >= 1);
        assertTrue(tab.findViewById(R.id.btn_connnect).isEnabled());
    }
}
