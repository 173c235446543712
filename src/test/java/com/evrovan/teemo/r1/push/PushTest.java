/*
 * Exercises the push path against the StandIn server. It checks which push service each ROM
 * selects and that the token reaches the server with its device type. It also checks that a
 * message is acked on arrival and again on click, and that clicks route to pages. Tests log in
 * through StandIn or save a token, trigger the push SDK, then poll StandIn's push state for what
 * the app reported. Because the app's singletons carry over between tests, logOut clears the login
 * after each one.
 */
package com.evrovan.teemo.r1.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evrovan.teemo.pushlibrary.PushActionManager.PushType;
import com.evrovan.teemo.pushlibrary.PushActionManager;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.bean.datasource.Family;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.datasource.SessionBean;
import com.evrovan.teemo.r1.business.chat.ChatActivity;
import com.evrovan.teemo.r1.business.devmanager.friend.FriendActivity;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.business.home.mine.family.FamilyInfoActivity;
import com.evrovan.teemo.r1.business.inital.welcome.WelcomeActivity;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.tcp.TcpHost;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.PushReceiver;
import com.umeng.message.PushAgent;
import com.umeng.pushlibrary.UmengPushHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The Robolectric application that all tests broadcast to and read started activities from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The app's singletons outlive a test: the next test's start must not see this login. */
    @After
    public void logOut() {
        LoginRepository.getInstance().clear();
    }

    /**
     * Reads the server's record for the user: a token object that stays null until one is
     * registered, and an acks array.
     */
    private static JSONObject pushState(long user) throws Exception {
        return new JSONObject(StandIn.call("/test/push/state", "user_id=" + user));
    }

    /** Waits for the stand-in to hold a token, or acks of the given count, for user. */
    private static JSONObject awaitState(final long user, final String key, final int acks) {
        // An anonymous Callable can only capture final locals, so the last state read is passed
        // out through this one-element array.
        final JSONObject[] state = new JSONObject[1];
        TcpHost.until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                state[0] = pushState(user);
                // For key "token" this waits for a non-null token and ignores acks. For any other
                // key it waits until at least acks entries exist.
                return "token".equals(key) ? !state[0].isNull("token") : state[0].getJSONArray("acks").length() >= acks;
            }
        });
        return state[0];
    }

    @Test
    public void onAPlainPhoneTheUmengTokenReachesTheServer() throws Exception {
        long user = StandIn.login("13800110101");
        // The token is set before init so the registration reports this value.
        PushAgent.token = "umeng-token-1";
        PushActionManager.getInstance().init(app);   // as at the app's start and after a login

        JSONObject token = awaitState(user, "token", 0).getJSONObject("token");
        assertEquals("umeng-token-1", token.getString("device_token"));
        // The Umeng path reports device_type 5; the Huawei test below expects 8.
        assertEquals(5, token.getInt("device_type"));
        // The Umeng helper's init may finish after the token has arrived, so it is polled too.
        TcpHost.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UmengPushHelper.isInit(app);
            }
        });
    }

    @Test
    public void onAHuaweiPhoneEveryScreenConnectsHmsWhoseTokenReachesTheServer() throws Exception {
        // The EMUI property selects Huawei push, and setting up a plain BaseActivity is enough to
        // connect HMS.
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_5.0");
        long user = StandIn.login("13800110102");
        HuaweiPush.token = "hms-token-1";
        Robolectric.buildActivity(BaseActivity.class).setup();

        JSONObject token = awaitState(user, "token", 0).getJSONObject("token");
        assertEquals("hms-token-1", token.getString("device_token"));
        assertEquals(8, token.getInt("device_type"));
    }

    @Test
    public void pushServiceFollowsTheRom() {
        // Exactly one type is accepted each time: umeng with no ROM property, xiaomi with a MIUI
        // version, and huawei once the MIUI value is emptied and EMUI is set. An empty MIUI name
        // therefore counts as not MIUI.
        assertEquals(Arrays.asList(PushType.umeng), accepted());
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        assertEquals(Arrays.asList(PushType.xiaomi), accepted());
        ShadowSystemProperties.override("ro.miui.ui.version.name", "");
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_5.0");
        assertEquals(Arrays.asList(PushType.huawei), accepted());
    }

    /**
     * Collects every PushType whose accept() holds, in enum order.
     */
    private static ArrayList<PushType> accepted() {
        ArrayList<PushType> result = new ArrayList<>();
        for (PushType type : PushType.values()) {
            if (type.accept()) {
                result.add(type);
            }
        }
        return result;
    }

    @Test
    public void aMessageIsAckedShownAndItsClickAckedAndRouted() throws Exception {
        long user = StandIn.login("13800110103");
        // The user gets a current family before the message arrives.
        joinFamily();
        String payload = "{\"msg_id\":\"m-1\",\"notify_id\":7,\"title\":\"新消息\",\"content\":\"你好\",\"page\":\"chat\"}";
        // Sends the message as the HMS PushReceiver broadcast, with the JSON payload as UTF-8
        // bytes. Idling the main looper then runs the receiver.
        app.sendBroadcast(new Intent(PushReceiver.ACTION_PUSH_MSG).setPackage(app.getPackageName())
                .putExtra(PushReceiver.EXTRA_MSG, payload.getBytes("UTF-8")));
        shadowOf(Looper.getMainLooper()).idle();

        JSONArray acks = awaitState(user, "acks", 1).getJSONArray("acks");
        assertEquals("m-1", acks.getJSONObject(0).getString("msg_id"));
        // Arrival is acked with ack_type 1 and push_type 8, and the payload's notify_id 7 becomes
        // the notification id.
        assertEquals(1, acks.getJSONObject(0).getInt("ack_type"));
        assertEquals(8, acks.getJSONObject(0).getInt("push_type"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(7);
        assertEquals("新消息", shadowOf(shown).getContentTitle().toString());

        // Sending the notification's intent plays the user's tap. It adds a second ack with type
        // 2, opens HomeActivity on tab 1 for page chat, and clears the notification.
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        acks = awaitState(user, "acks", 2).getJSONArray("acks");
        assertEquals(2, acks.getJSONObject(1).getInt("ack_type"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("TabType", -1));
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void aClickOpensThePageItNamesOnlyWhileTheAppIsInTheBackground() throws Exception {
        // A saved token counts as logged in, and with no activity started the app counts as in the
        // background.
        LoginRepository.getInstance().saveToken("token");
        joinFamily();
        PushHelper push = PushHelper.getInstance();

        // Each page name starts its own screen. friend opens FriendActivity with a DeviceBean
        // holding user_id. home opens HomeActivity on tab 0, and members opens FamilyInfoActivity.
        // feedback opens ChatActivity with a session of chattype 5, and an unknown page opens
        // WelcomeActivity.
        push.clickCustomAction(app, "{\"page\":\"friend\",\"user_id\":\"42\"}");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(FriendActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("42", ((DeviceBean) opened.getSerializableExtra("device")).user_id);
        push.clickCustomAction(app, "{\"page\":\"home\"}");
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("TabType", -1));
        push.clickCustomAction(app, "{\"page\":\"members\"}");
        assertEquals(FamilyInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        push.clickCustomAction(app, "{\"page\":\"feedback\"}");
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(5, ((SessionBean) opened.getSerializableExtra("session")).chattype);
        push.clickCustomAction(app, "{\"page\":\"unknown\"}");
        assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A payload that is not JSON still opens HomeActivity.
        push.clickCustomAction(app, "not json");
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With an empty token the named page is skipped, and HomeActivity opens instead.
        LoginRepository.getInstance().saveToken("");
        push.clickCustomAction(app, "{\"page\":\"members\"}");
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        LoginRepository.getInstance().saveToken("token");
        // A set-up activity puts the app in the foreground, and clearing drops what setup
        // recorded. A click then starts nothing.
        Robolectric.buildActivity(BaseActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        push.clickCustomAction(app, "{\"page\":\"members\"}");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The app's user state after /user/info/get.do: a current family with a member. */
    private static void joinFamily() {
        Family family = new Family();
        family.id = "9";
        family.members = new ArrayList<>();
        family.members.add(new Member());
        R1UserManager.getInstance().familys.add(family);
        R1UserManager.getInstance().currentUser.familyId = "9";
    }
}
