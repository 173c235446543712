/*
 * Builds the shared setup for video-call tests in a fixed order. It logs in, adds the other family
 * accounts, seeds the family and device on the server, loads the user so the app knows its family,
 * registers the ring tone with ShadowMediaPlayer and opens the TCP long connection. Tests then
 * open call screens through callOut, callIn or startedScreen, which all go through open, so
 * close() can destroy every screen. close() tears down the screens, the home screen, the
 * connection (unless dropConnection already closed it) and the call SDK login, in that order.
 */
package com.evrovan.teemo.r1.business.videocall;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.business.home.teemohome.TeemoItemFragment;
import com.evrovan.teemo.r1.datasource.repository.TeemoRepository;
import com.evrovan.teemo.r1.datasource.repository.UserRepository;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.evrovan.teemo.r1.tcp.TcpHost;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.callsdk.ILVIncomingNotification;
import com.tencent.ilivesdk.ILiveFunc;
import com.tencent.ilivesdk.core.ILiveLoginManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test host for calls: an account logged in, in a family with an R1 device (seeded on the server
 * stand-in), the family loaded the app's way, the TCP long connection up, the ring tone known.
 */
final class CallHost {
    /**
     * The logged-in user's id as StandIn.login returns it; it is sent as a string wherever the
     * call arguments and notices take user ids.
     */
    final long me;
    final String device;
    final JSONObject family;
    final TcpHost tcp;
    /**
     * The id the SDK gave the last incoming call that callIn delivered.
     */
    int callId;
    ActivityController<BaseActivity> home;
    /**
     * Set by dropConnection, so close() does not close the connection a second time.
     */
    private boolean tcpClosed;
    private final List<ActivityController<VideoCallActivity>> screens = new ArrayList<>();

    /** mobile logs in; parents are further accounts of the family (mobiles, comma-separated). */
    CallHost(String mobile, String parents) throws Exception {
        me = StandIn.login(mobile);
        // Splitting an empty string yields one empty entry, so parents "" adds no accounts, and
        // "a,,b" adds a and b.
        for (String parent : parents.split(",")) {
            if (!parent.isEmpty()) {
                StandIn.call("/test/user/add", "mobile=" + parent);
            }
        }
        // The parents string is passed on unchanged, even when it is empty.
        family = new JSONObject(StandIn.call("/test/call/family", "mobile=" + mobile + "&parents=" + parents));
        device = family.getString("device_id");
        // Subscribing starts the load; both handlers are empty, so a failure shows only through
        // the wait below.
        UserRepository.getInstance().getUser().subscribe(user -> { }, error -> { });
        until(() -> R1UserManager.getInstance().getCurrentFamily() != null);
        Application app = RuntimeEnvironment.getApplication();
        Uri ring = Uri.parse("android.resource://" + app.getPackageName() + "/raw/video_call_ring");
        // Robolectric's media player shadow needs info registered for a data source before the app
        // can play it; this gives the ring tone a 1000 ms duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ring), new ShadowMediaPlayer.MediaInfo(1000, -1));
        tcp = TcpHost.connect();
    }

    /** The device's R1 home tab (its status loaded the app's way), in a home screen of its own. */
    View homeTab() {
        TeemoRepository.getInstance().updateStatus();
        // The status arrives later, so the device bean is read only once the manager can find it.
        until(() -> R1UserManager.getInstance().findDeviceById(device) != null);
        DeviceBean bean = R1UserManager.getInstance().findDeviceById(device);
        home = Robolectric.buildActivity(BaseActivity.class).setup();
        // commitNow adds the fragment at once, so its views exist before the wait below.
        home.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, TeemoItemFragment.newInstance(bean)).commitNow();
        // Advances the looper clock by 1 s, so the tab's posted and delayed work runs.
        wait(1);
        return home.get().findViewById(android.R.id.content);
    }

    /** The call screen with the arguments the chat and home screens give for a call to the device. */
    VideoCallActivity callOut() {
        Bundle bundle = new Bundle();
        // me is passed as a string; the call members are the device alone, and the userId extra
        // names the device too.
        bundle.putString("LocalUserId", "" + me);
        bundle.putString("userName", "R1");
        bundle.putStringArrayList("callMembers", new ArrayList<>(Arrays.asList(device)));
        bundle.putInt("CallType", 2);
        bundle.putInt("type", 2);
        return open(new Intent(RuntimeEnvironment.getApplication(), VideoCallActivity.class)
                .putExtra("userId", device).putExtra("arguments", bundle));
    }

    /**
     * The device calls this user: its "apply" over TCP, then (once the app has logged in to the
     * call SDK and answered "online") its SDK call. Returns the call screen that opens.
     */
    VideoCallActivity callIn() throws Exception {
        StandIn.call("/test/call/apply", "user_id=" + me + "&from=" + device);
        // Waits until the app has an SDK user id and has sent exactly one "online" message; a
        // second message would keep the condition false.
        until(() -> ILiveLoginManager.getInstance().getMyUserId() != null && sent("online").length() == 1);
        // The returned call id is kept in callId for the tests.
        callId = ILVCallManager.deliverIncomingCall(0, 2, from(device));
        return startedScreen();
    }

    /** The SDK's notice of a call from sponsor to this user. */
    ILVIncomingNotification from(String sponsor) {
        ILVIncomingNotification notification = new ILVIncomingNotification();
        // The sender and sponsor are the same account, the targets are only this user, and the
        // members are both.
        notification.setNotifId(0x81);
        notification.setSender(sponsor);
        notification.setSponsorId(sponsor);
        notification.setTargets(new ArrayList<>(Arrays.asList("" + me)));
        notification.setMembers(new ArrayList<>(Arrays.asList(sponsor, "" + me)));
        notification.setTimeStamp(ILiveFunc.getCurrentSec());
        return notification;
    }

    /** The call screen the app started last. */
    VideoCallActivity startedScreen() {
        // Consumes the application's next started activity, whatever its class, and builds it as a
        // VideoCallActivity.
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private VideoCallActivity open(Intent intent) {
        ActivityController<VideoCallActivity> screen = Robolectric.buildActivity(VideoCallActivity.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The call messages this user's app sent over TCP, of one type. */
    JSONArray sent(String type) throws Exception {
        return new JSONArray(StandIn.call("/test/call/sent", "user_id=" + me + "&type=" + type));
    }

    /** The long connection goes down (and stays down). */
    void dropConnection() {
        tcp.close();
        tcpClosed = true;
    }

    /** Closes the screens the way Android does, then the long connection and the SDK login. */
    void close() {
        for (ActivityController<VideoCallActivity> screen : screens) {
            // pause, stop, destroy is the order Android uses when it closes a visible activity.
            screen.pause().stop().destroy();
        }
        if (home != null) {
            home.pause().stop().destroy();
        }
        if (!tcpClosed) {
            tcp.close();
        }
        R1VideoCallManager.getInstance().logoutSDK();
    }

    /** Confirms the prompt the app shows before a video over mobile data (not on Wi-Fi). */
    static void confirmMobileData() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    static void until(Callable<Boolean> condition) {
        TcpHost.until(condition);
    }

    /** The text of the latest toast, once the toasts posted so far are shown. */
    static String toast() {
        // Runs the looper once but does not wait, unlike toasted, which polls through until.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Some results come from a thread of the call manager's own: waits for their toast. */
    static void toasted(String text) {
        until(() -> ShadowToast.showedToast(text));
    }

    /** Lets the app's timers run for the given time. */
    static void wait(int seconds) {
        // Advances the looper's clock, not real time, so it returns at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static boolean shown(View view) {
        // INVISIBLE and GONE both count as not shown.
        return view.getVisibility() == View.VISIBLE;
    }
}
