/*
 * Drives the home screen under Robolectric against the local server reached through StandIn and
 * TcpHost. Each test pushes messages to the logged-in user over the TCP connection, then waits
 * with until for what the app visibly does: a started activity, a dialog, a local record, a tab or
 * a badge. The setup logs in a fresh account, creates a family through a test endpoint, waits for
 * the app to load a current family, and only then connects TCP and builds HomeActivity. The
 * teardown closes the connection and clears the login. started() and relogin() are shared by the
 * tests to wait for a launch and to force a fresh TCP login.
 */
package com.evrovan.teemo.r1.tcp;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.TcpLoginRequest;
import com.evrovan.teemo.r1.bean.tcp.DataWrapper;
import com.evrovan.teemo.r1.bean.tcp.data.NoticeTcpMessage;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.business.inital.bindapplydialog.ApplyBindDialogActivity;
import com.evrovan.teemo.r1.business.inital.login.LoginActivity;
import com.evrovan.teemo.r1.custom.dialog.UserRemoveDialog;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.source.local.JoinFamilyApplyLocalSource;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.tcp.socket.BasicTcpSocket;
import com.evrovan.teemo.r1.utils.RedPointUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static com.evrovan.teemo.r1.tcp.TcpHost.push;
import static com.evrovan.teemo.r1.tcp.TcpHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server's TCP notices reach the screens that subscribe to them (HomeActivity first). */
@RunWith(RobolectricTestRunner.class)
public class TcpNoticeTest {

    /**
     * The account id returned by StandIn.login; every push in the tests is addressed to it.
     */
    private long user;
    /**
     * Kept as the server returned it; one test turns it into an Integer, so it must be numeric
     * there.
     */
    private String family;
    /**
     * Opened after the home data is loaded; relogin() resets and re-reads its login field.
     */
    private TcpHost tcp;
    private HomeActivity home;

    /** A parent with permission "1" in a family, on the home screen, connected. */
    @Before
    public void openHome() throws Exception {
        // Math.random()*90+10 lies in [10, 100), so the cast gives 10..99. The suffix always has
        // two digits: "138001102" plus "57" gives an 11-digit number, from a pool of 90 accounts.
        user = StandIn.login("138001102" + (int) (Math.random() * 90 + 10));
        // The endpoint is called with the token that login just stored, and with permission 1.
        // That gives three tabs, which the permission test asserts before raising the permission.
        family = new JSONObject(StandIn.call("/test/notice/family",
                "token=" + LoginRepository.getInstance().getToken() + "&permission=1")).getString("family_id");
        // initData loads the account's data asynchronously, and the wait holds until a current
        // family exists. TCP is not connected and the screen is not built until then.
        MyApplication.getInstance().initData();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return R1UserManager.getInstance().getCurrentFamily() != null;
            }
        });
        // Connects only after the login and family are in place. The home screen is built
        // afterwards, so it is already subscribed when the first notice arrives.
        tcp = TcpHost.connect();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void logOut() {
        // The connection is closed before the login is cleared, so the next test's login starts
        // from a closed socket.
        tcp.close();
        LoginRepository.getInstance().clear();
    }

    /**
     * peekNextStartedActivity leaves the queue untouched, so the wait can poll it.
     * getNextStartedActivity then removes the launch, so each call returns the next launch: two
     * pushes that each start a screen need two calls.
     */
    private Intent started() {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(home).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(home).getNextStartedActivity();
    }

    /** The server no longer knows the connection's login (error 4): the app logs in again on it. */
    private void relogin() {
        // Clearing the field first means the wait below is satisfied only by a login made after
        // the error push. Without it, the old login would end the wait at once.
        tcp.login = null;
        push(user, 0, "{\"error_code\":4,\"type\":122}");
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tcp.login != null;
            }
        });
    }

    /**
     * Builds a notice JSON from fields written without braces; for example, notice("appUpdate",
     * "\"app_id\":7") gives {"chat_type":"notice","notice_type":"appUpdate","app_id":7}. An empty
     * extra would leave a trailing comma and invalid JSON.
     */
    private static String notice(String type, String extra) {
        return "{\"chat_type\":\"notice\",\"notice_type\":\"" + type + "\"," + extra + "}";
    }

    @Test
    public void joinRequestRemovalAndKickOffOpenTheirScreens() {
        // The family_id is the one created in setup, and from_user_name is what the started dialog
        // is expected to carry.
        push(user, 34, notice("applyBind", "\"applybind_id\":\"a-1\",\"family_id\":\"" + family
                + "\",\"from_user_id\":\"20001\",\"from_user_name\":\"妈妈\",\"role_name\":\"妈妈\""));
        // One applyBind notice causes three things: the dialog activity starts with the notice as
        // the "apply" extra, the id is stored locally, and the red point shows on the last tab.
        Intent apply = started();
        assertEquals(ApplyBindDialogActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals("妈妈", ((NoticeTcpMessage) apply.getSerializableExtra("apply")).from_user_name);
        assertTrue(new JoinFamilyApplyLocalSource(home).isApplyIdExists("a-1"));
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tab_layout_menu);
        // The last tab's custom view holds the red point that the assertion below checks.
        View mineTab = tabs.getTabAt(tabs.getTabCount() - 1).getCustomView();
        assertEquals(View.VISIBLE, mineTab.findViewById(R.id.iv_redpoint).getVisibility());

        // The content text is expected unchanged in the "mContent" extra of UserRemoveDialog.
        push(user, 34, notice("userRemove", "\"family_id\":\"" + family + "\",\"content\":\"你已被移出家庭\""));
        Intent removed = started();
        assertEquals(UserRemoveDialog.class.getName(), removed.getComponent().getClassName());
        assertEquals("你已被移出家庭", removed.getStringExtra("mContent"));

        // the app logs in again on the same connection (error 4); the kick-off still comes once
        relogin();
        // Pushed with an empty body after the relogin; the test expects exactly one kick-off
        // dialog from it.
        push(user, 5, "{}");
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        // The dialog's views are reached through its window's decor view, because the text and
        // button are looked up by id.
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertEquals("用户已在别的设备登录", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        dialog.findViewById(R.id.btn_know).performClick();
        // Pressing btn_know is what leads to LoginActivity, which started() then picks up.
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        // one kick-off dialog on this home screen (earlier tests' screens may still listen)
        int shown = 0;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // A dialog's context wraps the activity, so it is unwrapped to its base context and
            // compared with this test's home.
            shown += ((android.content.ContextWrapper) d.getContext()).getBaseContext() == home ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    @Test
    public void permissionGroupAndDeviceNoticesReachTheTabsChatAndBadges() throws Exception {
        final TabLayout tabs = (TabLayout) home.findViewById(R.id.tab_layout_menu);
        // Three tabs at permission "1"; the fourth is expected only after the permission change
        // below.
        assertEquals(3, tabs.getTabCount());
        // Only the server side is changed here, and nothing is pushed by the test. The app must
        // learn of the new permission by itself before the tab count reaches 4.
        StandIn.call("/test/notice/permission", "user_id=" + user + "&permission=1,2");
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getTabCount() == 4;
            }
        });

        push(user, 31, "{\"id\":\"n-1\",\"chat_type\":\"group\",\"content_type\":\"notice\",\"notice_type\":\"userJoin\","
                + "\"from_user_id\":\"20002\",\"content\":\"妈妈加入了家庭\",\"family_id\":\"" + family + "\"}");
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test ends when the server's record of type 3 packets from this user contains
                // the id n-1 of the message pushed above.
                return StandIn.call("/test/tcp/received", "user_id=" + user + "&type=3").contains("n-1");
            }
        });

        // ext is a JSON string inside the JSON. After Java and JSON unescaping, it reads
        // {"baby_id":"30001"}, which is the id the badges below are keyed by.
        push(user, 34, "{\"chat_type\":\"group\",\"notice_type\":\"friend_request\",\"ext\":\"{\\\"baby_id\\\":\\\"30001\\\"}\"}");
        push(user, 34, notice("appUpdate", "\"user_id_of_device\":30001,\"app_id\":7"));
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both badges are polled together, since the two pushes may be handled in either
                // order for all this test checks.
                return RedPointUtils.isShowManger_friend_redPoint("30001") && RedPointUtils.getAppItemUpdateNum("30001") == 1;
            }
        });
    }

    @Test
    public void repeatedDealtAndWithdrawnNoticesAndLoginErrorsFollowTheirRules() throws Exception {
        String apply = notice("applyBind", "\"applybind_id\":\"a-2\",\"family_id\":\"" + family + "\",\"from_user_name\":\"奶奶\"");
        push(user, 34, apply);
        started();
        // The same applyBind is pushed again; the dialog starts a second time, but only one record
        // is kept for the family.
        push(user, 34, apply);
        started();
        final JoinFamilyApplyLocalSource applies = new JoinFamilyApplyLocalSource(home);
        // The family id is parsed to an Integer to count stored applies; a duplicate push must not
        // make the count 2.
        assertEquals(1, applies.getJoinFamilyCount(Integer.valueOf(family)));
        push(user, 34, notice("applyDealed", "\"applybind_id\":\"a-2\",\"family_id\":\"" + family + "\""));
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !applies.isApplyIdExists("a-2");
            }
        });

        // %s becomes "request" or "reject", giving friend_request and friend_reject, both for
        // device 30002.
        String friend = "{\"chat_type\":\"group\",\"notice_type\":\"friend_%s\",\"ext\":\"{\\\"baby_id\\\":\\\"30002\\\"}\"}";
        push(user, 34, String.format(friend, "request"));
        push(user, 34, String.format(friend, "reject"));
        // The appUpdate notice is pushed last and awaited. Provided notices are handled in the
        // order pushed, the reject that follows the request has then been handled, and the
        // assertFalse below can check it.
        push(user, 34, notice("appUpdate", "\"user_id_of_device\":30002,\"app_id\":8"));
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RedPointUtils.getAppItemUpdateNum("30002") == 1;
            }
        });
        assertFalse(RedPointUtils.isShowManger_friend_redPoint("30002"));

        relogin();
        // After the error-4 relogin, the new login must again succeed with status 1.
        assertEquals(1, tcp.login.status);

        // the account logs in on another phone (another udid): the server kicks this one off (402),
        // the home screen says so and goes to login
        BasicTcpSocket phone = new BasicTcpSocket();
        phone.connectTls("127.0.0.1", StandIn.tcpPort(), 5000);
        // A second client logs in with the same token and user but with "another-phone" in the
        // first argument. The server then has two logins for one account, and the kick-off dialog
        // awaited below is shown on this home screen.
        phone.write(DataWrapper.createPacket(new TcpLoginRequest("another-phone", LoginRepository.getInstance().getToken(),
                "android", "1.0", "" + System.currentTimeMillis(), user, "1").getTcpSendMessage().getDataWrapper()));
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertEquals("账号已经在其他设备上登录", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        dialog.findViewById(R.id.btn_know).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        // Going to login also clears the stored token, leaving an empty string.
        assertEquals("", LoginRepository.getInstance().getToken());
        phone.disconnect();
    }
}
