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
import com.evrovan.teemo.r1.bean.datasource.UserInfo;
import com.evrovan.teemo.r1.business.home.teemohome.TeemoItemFragment;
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
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import rx.functions.Action1;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test host for calls: an account logged in, in a family with an R1 device (seeded on the server
 * stand-in), the family loaded the app's way, the TCP long connection up, and the ring tone
 * playable.
 */
final class CallHost {
    final long me;
    final String device;
    final JSONObject family;
    final TcpHost tcp;
    int callId;
    private boolean tcpClosed;
    private final List<ActivityController<VideoCallActivity>> screens = new ArrayList<>();
    ActivityController<BaseActivity> home;

    /** mobile logs in; parents are further accounts of the family (mobiles, comma-separated). */
    CallHost(String mobile, String parents) throws Exception {
        me = StandIn.login(mobile);
        for (String parent : parents.split(",")) {
            if (!parent.isEmpty()) {
                StandIn.call("/test/user/add", "mobile=" + parent);
            }
        }
        family = new JSONObject(StandIn.call("/test/call/family", "mobile=" + mobile + "&parents=" + parents));
        device = family.getString("device_id");
        UserRepository.getInstance().getUser().subscribe(new Action1<UserInfo>() {
            @Override
            public void call(UserInfo userInfo) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
        TcpHost.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return R1UserManager.getInstance().getCurrentFamily() != null;
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        Uri ring = Uri.parse("android.resource://" + app.getPackageName() + "/raw/video_call_ring");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ring), new ShadowMediaPlayer.MediaInfo(1000, -1));
        tcp = TcpHost.connect();
    }

    /** The call screen as the chat and home screens open it for an outgoing call to userId. */
    VideoCallActivity callOut(String userId, String name) {
        ArrayList<String> members = new ArrayList<>();
        members.add(userId);
        Bundle bundle = new Bundle();
        bundle.putString("LocalUserId", "" + R1UserManager.getInstance().currentUser.userId);
        bundle.putString("userName", name);
        bundle.putString("userHeadImage", "");
        bundle.putStringArrayList("callMembers", members);
        bundle.putInt("CallType", 2);
        bundle.putInt("type", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCallActivity.class)
                .putExtra("userId", userId).putExtra("arguments", bundle);
        return open(intent);
    }

    /** Opens the call screen the intent names; close() destroys it. */
    VideoCallActivity open(Intent intent) {
        ActivityController<VideoCallActivity> screen = Robolectric.buildActivity(VideoCallActivity.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The device's R1 home tab, in a home screen (home) of its own. */
    View homeTab() {
        DeviceBean bean = new DeviceBean();
        bean.user_id = device;
        bean.deviceId = "udid" + device;
        home = Robolectric.buildActivity(BaseActivity.class).setup();
        home.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, TeemoItemFragment.newInstance(bean)).commitNow();
        wait(1);
        return home.get().findViewById(android.R.id.content);
    }

    /** Confirms the prompt the app shows before a video over mobile data (not on Wi-Fi). */
    static void confirmMobileData() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    /** The call screen the app started last. */
    VideoCallActivity startedScreen() {
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Closes the screens the way Android does, then the long connection and the SDK login. */
    void close() {
        for (ActivityController<VideoCallActivity> screen : screens) {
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

    /** The long connection goes down (and stays down). */
    void dropConnection() {
        tcp.close();
        tcpClosed = true;
    }

    /**
     * The device calls this user: its "apply" over TCP, then (once the app has logged in to the
     * call SDK and answered "online") its SDK call. Returns the call screen that opens.
     */
    VideoCallActivity callIn() throws Exception {
        StandIn.call("/test/call/apply", "user_id=" + me + "&from=" + device);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ILiveLoginManager.getInstance().getMyUserId() != null && sent("online").length() == 1;
            }
        });
        callId = ILVCallManager.deliverIncomingCall(0, 2, from(device));
        return startedScreen();
    }

    /** The SDK's notice of a call from sponsor to this user. */
    ILVIncomingNotification from(String sponsor) {
        ILVIncomingNotification notification = new ILVIncomingNotification();
        notification.setNotifId(0x81);
        notification.setSender(sponsor);
        notification.setSponsorId(sponsor);
        notification.setTargets(new ArrayList<>(Collections.singletonList("" + me)));
        notification.setMembers(new ArrayList<>(Arrays.asList(sponsor, "" + me)));
        notification.setTimeStamp(ILiveFunc.getCurrentSec());
        return notification;
    }

    /** The call messages this user's app sent over TCP, of one type. */
    JSONArray sent(String type) throws Exception {
        return new JSONArray(StandIn.call("/test/call/sent", "user_id=" + me + "&type=" + type));
    }

    static void until(Callable<Boolean> condition) {
        TcpHost.until(condition);
    }

    /** The text of the latest toast, once the toasts posted so far are shown. */
    static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The call manager tells some results from a thread of its own: waits for the toast. */
    static void toasted(final String text) {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** Lets the app's timers run for the given time. */
    static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
