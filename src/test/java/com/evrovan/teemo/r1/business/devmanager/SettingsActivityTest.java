/*
 * Drives SettingsActivity under Robolectric for a logged-in account with one bound device, and
 * checks both what the screen shows and what reaches the server through StandIn. Each test logs in
 * with loginWithDevice, whose query string sets device attributes such as house_number, online or
 * name. It then starts the activity with start and polls with waitUntil until the asynchronous
 * loads have landed. A switch's state is read from the resource its drawable was created from, and
 * saved values are read back with config(device), so a test passes only when the view and the
 * device config agree.
 */
package com.evrovan.teemo.r1.business.devmanager;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.bean.datasource.DeviceConfig;
import com.evrovan.teemo.r1.business.devmanager.appstore.StoreActivity;
import com.evrovan.teemo.r1.business.devmanager.childsafe.ChildSafeActivity;
import com.evrovan.teemo.r1.business.devmanager.friend.FriendActivity;
import com.evrovan.teemo.r1.business.devmanager.settings.SettingsActivity;
import com.evrovan.teemo.r1.business.devmanager.settings.SettingsFragment;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.evrovan.teemo.r1.business.devmanager.DevManagerTests.config;
import static com.evrovan.teemo.r1.business.devmanager.DevManagerTests.loginWithDevice;
import static com.evrovan.teemo.r1.business.devmanager.DevManagerTests.start;
import static com.evrovan.teemo.r1.business.devmanager.DevManagerTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Returns the drawable resource id the ImageView's current drawable was created from, or 0
     * when it has no drawable yet, so callers can poll for a switch state before the config has
     * loaded.
     */
    private static int switchImage(SettingsActivity activity, int id) {
        ImageView view = (ImageView) activity.findViewById(id);
        // Robolectric's shadow records the resource a drawable came from; a switch showing
        // btn_switch_open therefore yields R.drawable.btn_switch_open here.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheDeviceAndSavesASwitchOnTheDevice() throws Exception {
        final DeviceBean device = loginWithDevice("house_number=8801234");
        final SettingsActivity activity = start(SettingsActivity.class, device);
        // Waits for two independent loads: the config that sets the home-remind switch to closed,
        // and the QR code image, which is accepted only once it is a BitmapDrawable.
        waitUntil(() -> switchImage(activity, R.id.sw_home_remind) == R.drawable.btn_switch_close
                && ((ImageView) activity.findViewById(R.id.iv_qrcode)).getDrawable() instanceof BitmapDrawable);

        assertEquals("糖猫号：8801234", ((TextView) activity.findViewById(R.id.tv_homenumber)).getText().toString());
        assertEquals("设备SN: " + device.deviceId, ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("绑定时间: " + device.bindDate, ((TextView) activity.findViewById(R.id.tv_bind_time)).getText().toString());
        assertEquals(device.version, ((TextView) activity.findViewById(R.id.tv_firmware_version)).getText().toString());
        // A long press on the SN line copies its full text, prefix included, to the clipboard; the
        // next assertion reads it back from the system ClipboardManager.
        activity.findViewById(R.id.tv_version).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("设备SN: " + device.deviceId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The image flips to open at once, before the save has gone through; the wait below then
        // checks that home_alert became 1 in the device config.
        activity.findViewById(R.id.sw_home_remind).performClick();
        assertEquals(R.drawable.btn_switch_open, switchImage(activity, R.id.sw_home_remind));
        waitUntil(() -> config(device).getInt("home_alert") == 1);
    }

    @Test
    public void linksOpenTheirScreensAndAFriendRequestLightsTheFriendsDot() throws Exception {
        final DeviceBean device = loginWithDevice("");
        final SettingsActivity activity = start(SettingsActivity.class, device);
        final View dot = activity.findViewById(R.id.iv_redpoint_friend);
        assertEquals(View.GONE, dot.getVisibility());

        // A second account with its own device sends a friend request to this device, so the red
        // dot can only come from a delivered report and not from local state.
        String other = new JSONObject(StandIn.call("/test/user/add", "mobile=" + DevManagerTests.newPhone())).getString("token");
        DeviceBean lily = DevManagerTests.device(other, "name=Lily");
        StandIn.call("/friendship/addfriend/request.do", "baby_id=" + lily.user_id + "&friend_id=" + device.user_id + "&token=" + other);
        // The dot stays GONE until the queued reports reach this device's session, which is why
        // the visibility is polled rather than asserted directly.
        DevManagerTests.deliverReports(device);
        waitUntil(() -> dot.getVisibility() == View.VISIBLE);

        // The links and screens arrays pair up by index, and every started intent must carry the
        // same device in its "device" extra.
        int[] links = {R.id.rl_set_friend, R.id.rl_appstore, R.id.rl_childsafe};
        Class<?>[] screens = {FriendActivity.class, StoreActivity.class, ChildSafeActivity.class};
        for (int i = 0; i < links.length; i++) {
            activity.findViewById(links[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(device.user_id, ((DeviceBean) intent.getSerializableExtra("device")).user_id);
        }
    }

    @Test
    public void aSwitchTheDeviceRefusesRollsBack() throws Exception {
        // online=0 makes the device refuse the save, so the switch must first show open and then
        // roll back to closed.
        final DeviceBean device = loginWithDevice("online=0");
        final SettingsActivity activity = start(SettingsActivity.class, device);
        waitUntil(() -> switchImage(activity, R.id.sw_autorecord) == R.drawable.btn_switch_close);

        activity.findViewById(R.id.sw_autorecord).performClick();
        // The optimistic flip happens before the request answers, so this check can run straight
        // after the click.
        assertEquals(R.drawable.btn_switch_open, switchImage(activity, R.id.sw_autorecord));
        waitUntil(() -> switchImage(activity, R.id.sw_autorecord) == R.drawable.btn_switch_close);
        assertEquals("糖猫不在线，请稍后再试", ShadowToast.getTextOfLatestToast());
        // After the rollback the device config still holds 0 for auto_record, which shows the
        // refused value was never stored.
        assertEquals(0, config(device).getInt("auto_record"));
    }

    @Test
    public void screenSaverTimeIsSavedOnTheDevice() throws Exception {
        final DeviceBean device = loginWithDevice("");
        final SettingsActivity activity = start(SettingsActivity.class, device);
        // The picker is opened directly with an empty DeviceConfig, so the test does not depend on
        // a config load first; its radio buttons appear only once the dialog has been laid out.
        activity.showSafeTime(device.user_id, new DeviceConfig());
        waitUntil(() -> activity.findViewById(R.id.time_5) != null);

        ((RadioButton) activity.findViewById(R.id.time_5)).performClick();
        waitUntil(() -> config(device).getInt("screen_saver_time") == 5);
    }

    @Test
    public void switchesAndUnbindBeforeTheConfigAndMemberArriveDoNotCrash() throws Exception {
        // The logged-in account and the token in other belong to different users, so the device
        // passed to the activity is one this account cannot read.
        StandIn.login(DevManagerTests.newPhone());
        // another family's R1: the stand-in refuses this account its config and member entry, so every tap
        // comes before they have arrived
        String other = new JSONObject(StandIn.call("/test/user/add", "mobile=" + DevManagerTests.newPhone())).getString("token");
        final SettingsActivity activity = start(SettingsActivity.class, DevManagerTests.device(other, "name=Tom"));

        activity.findViewById(R.id.sw_home_remind).performClick();
        activity.findViewById(R.id.sw_autorecord).performClick();
        activity.findViewById(R.id.unbind).performClick();
        // The only expectation is that the taps do not throw and that unbind still shows its
        // confirmation dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unbindAfterConfirmingRemovesTheDevice() throws Exception {
        final DeviceBean device = loginWithDevice("name=Tom");
        final SettingsActivity activity = start(SettingsActivity.class, device);
        // the confirmation names the device, so it waits for the device's member entry
        final Field member = SettingsFragment.class.getDeclaredField("mMember");
        member.setAccessible(true);
        final Object fragment = activity.getSupportFragmentManager().findFragmentByTag("settings");
        waitUntil(() -> member.get(fragment) != null);

        activity.findViewById(R.id.unbind).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.content)).getText().toString().contains("Tom"));
        dialog.findViewById(R.id.btn_ok).performClick();
        // Confirming the unbind finishes the activity; after that the config lookup for this
        // user_id answers the literal text "null".
        waitUntil(activity::isFinishing);
        assertEquals("null", StandIn.call("/device/config/get.do",
                "user_id=" + device.user_id + "&token=" + LoginRepository.getInstance().getToken()));
    }
}
