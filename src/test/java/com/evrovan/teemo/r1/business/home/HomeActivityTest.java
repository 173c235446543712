/*
 * Starts HomeActivity under Robolectric for an account whose family has a bound device, and checks
 * how the tabs and screens follow the member's permission and the TCP notices the app receives.
 * HomeStandIn.loginWithDevice sets up the account, with permission and name passed as device
 * parameters. The tcp helper feeds a JSON body straight into TcpMessageProcessor, as if the server
 * had pushed it with the given type. Each check runs only after the main looper has processed what
 * that message posted.
 */
package com.evrovan.teemo.r1.business.home;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.bean.tcp.DataWrapper;
import com.evrovan.teemo.r1.business.home.chat.SessionFragment;
import com.evrovan.teemo.r1.business.home.teemohome.TeemoHomeFragment;
import com.evrovan.teemo.r1.business.inital.bindapplydialog.ApplyBindDialogActivity;
import com.evrovan.teemo.r1.business.inital.login.LoginActivity;
import com.evrovan.teemo.r1.custom.dialog.UserRemoveDialog;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.tcp.business.TcpMessageProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static com.evrovan.teemo.r1.business.home.HomeStandIn.answerDialog;
import static com.evrovan.teemo.r1.business.home.HomeStandIn.loginWithDevice;
import static com.evrovan.teemo.r1.business.home.HomeStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void controllingMemberGetsFourTabsAndTheDevicesHome() throws Exception {
        // With permission 1,2 the member gets four tabs and the device's home fragment is added
        // under the tag "fragment_teemo_home".
        loginWithDevice("13900000001", "permission=1,2&name=Lili");
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        assertEquals(4, ((TabLayout) home.findViewById(R.id.tab_layout_menu)).getTabCount());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("fragment_teemo_home") instanceof TeemoHomeFragment);
        // The viewpager's adapter is filled once the device list arrives, so its count is polled
        // until it holds the single bound device.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewPager) home.findViewById(R.id.teemo_viewpager)).getAdapter().getCount() == 1;
            }
        });
        assertEquals("Lili的家", ((TextView) home.findViewById(R.id.tv_r1title)).getText().toString());
    }

    @Test
    public void tabsFollowTheControlPermission() throws Exception {
        // Permission 2 alone gives three tabs, without the device's home tab, so the chat fragment
        // is the one first added.
        loginWithDevice("13900000002", "permission=2");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        TabLayout tabs = (TabLayout) home.findViewById(R.id.tab_layout_menu);
        assertEquals(3, tabs.getTabCount());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("fragment_chat") instanceof SessionFragment);
        tabs.getTabAt(2).select();
        // Idling the main looper runs the tab switch's fragment transaction, so the next line can
        // see "fragment_my" added.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("fragment_my").isAdded());

        // The server gives the member control, then tells the app: the R1 home tab comes back, also
        // where a user refresh that the home screen started answers after the notice.
        StandIn.call("/test/notice/permission", "user_id=" + LoginRepository.getInstance().getUserId() + "&permission=1,2");
        // Type 62 carries the new permission; the tab count is polled because the home screen
        // reloads the user before it rebuilds the tabs.
        tcp(62, "{\"permission\":\"1,2\"}");
        waitFor(() -> tabs.getTabCount() == 4);
    }

    @Test
    public void tcpNoticesOpenTheirScreens() throws Exception {
        loginWithDevice("13900000003", "permission=1,2");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(home);

        // Type 34 notices are routed by notice_type: userRemove opens UserRemoveDialog with the
        // notice content in the mContent extra, and applyBind opens ApplyBindDialogActivity.
        tcp(34, "{\"chat_type\":\"notice\",\"notice_type\":\"userRemove\",\"content\":\"removed by dad\"}");
        Intent removed = shadow.getNextStartedActivity();
        assertEquals(UserRemoveDialog.class.getName(), removed.getComponent().getClassName());
        assertEquals("removed by dad", removed.getStringExtra("mContent"));

        tcp(34, "{\"chat_type\":\"notice\",\"notice_type\":\"applyBind\",\"applybind_id\":\"77\",\"from_user_name\":\"mum\"}");
        assertEquals(ApplyBindDialogActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Type 5 shows a dialog whose message is checked; tapping btn_know then leads to
        // LoginActivity.
        tcp(5, "{}");
        assertEquals("用户已在别的设备登录", answerDialog(R.id.btn_know));
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void typingInTheCommentBoxBeforeAnyCommentIsOpenedEnablesSend() throws Exception {
        loginWithDevice("13900000004", "permission=1,2");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        ((EditText) home.findViewById(R.id.et_sendmessage)).setText("nice photo");
        // The send button must turn enabled from typing alone, even though no comment has been
        // opened.
        assertTrue(home.findViewById(R.id.btn_send).isEnabled());
    }

    /**
     * Wraps the body as UTF-8 bytes with a matching length and hands it to the processor; the 100
     * ms sleep lets work started off the main thread post its results before the main looper is
     * idled.
     */
    private static void tcp(int type, String json) throws Exception {
        DataWrapper dw = new DataWrapper();
        dw.bytes = json.getBytes("UTF-8");
        dw.length = dw.bytes.length;
        TcpMessageProcessor.HandlerWithTcpMessage(dw, type);
        Thread.sleep(100);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
