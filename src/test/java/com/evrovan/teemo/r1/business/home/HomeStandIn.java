/*
 * Shared set-up for the home tests. It fetches the server config and logs a phone number in, then
 * binds a device through /test/home/device and waits until the app's own repositories have loaded
 * the user, family and device. waitFor is the polling loop everything relies on: it alternates
 * advancing Robolectric's main-looper clock with real sleeps, so both posted UI work and
 * background requests make progress. member and waitForMember read the family straight from
 * StandIn, to check what the server holds rather than what the app shows, and answerDialog reads
 * and answers the latest dialog.
 */
package com.evrovan.teemo.r1.business.home;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.datasource.repository.ConfigRepository;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.repository.TeemoRepository;
import com.evrovan.teemo.r1.datasource.repository.UserRepository;
import com.evrovan.teemo.r1.manager.R1UserManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Set-up for the home tests: a logged-in account with a bound R1, and bounded waits. */
public final class HomeStandIn {

    private HomeStandIn() {
    }

    /**
     * Starts as the app does and logs `mobile` in, binds a new R1 into its family (`device` holds
     * extra query parameters of /test/home/device) and loads the user and the devices as the app
     * does after login. Returns the device's user id.
     */
    public static String loginWithDevice(String mobile, String device) throws Exception {
        // The app's start (the welcome screen) keeps the server's config, whose hosts later
        // requests and web pages use.
        ConfigRepository.getInstance().getConfigFromServer().toBlocking().first();
        // The config is fetched first so that requests made after login already use the hosts it
        // supplies.
        StandIn.login(mobile);
        return addDevice(device);
    }

    /** Binds one more R1 into the family and reloads the user. */
    public static String addDevice(String device) throws Exception {
        // The new device's id comes back from the server; the user reload and the status update
        // that follow are what make the app's R1UserManager know about it.
        final String id = new JSONObject(StandIn.call("/test/home/device", "token=" + token() + "&" + device))
                .getString("device_id");
        loadUser();
        TeemoRepository.getInstance().updateStatus();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The device shows up only after both asynchronous loads finish, which is why this
                // is polled rather than checked once.
                return R1UserManager.getInstance().findDeviceById(id) != null;
            }
        });
        return id;
    }

    public static String token() {
        return LoginRepository.getInstance().getToken();
    }

    /** Loads the user from the stand-in the way the app does after login. */
    public static void loadUser() throws Exception {
        // The id of the last member of the first family is read from the server before the reload;
        // the wait below treats that member appearing in the app's current family as the sign the
        // reload has finished. A family without members makes the index -1 and throws.
        JSONArray members = new JSONObject(StandIn.call("/user/info/get.do", "token=" + token()))
                .getJSONArray("families").getJSONObject(0).getJSONArray("members");
        final String last = members.getJSONObject(members.length() - 1).getString("user_id");
        UserRepository.getInstance().updateUserInfo();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return R1UserManager.getInstance().getCurrentFamily() != null
                        && R1UserManager.getInstance().getCurrentFamily().findMemberById(last) != null;
            }
        });
    }

    /** The member `userId` of the caller's family as the stand-in holds it, or null. */
    public static JSONObject member(String userId) throws Exception {
        // Only the first family is searched; the result is null when there is no family or no
        // member with this user_id.
        JSONArray families = new JSONObject(StandIn.call("/user/info/get.do", "token=" + token())).getJSONArray("families");
        if (families.length() == 0) {
            return null;
        }
        JSONArray members = families.getJSONObject(0).getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getString("user_id").equals(userId)) {
                return members.getJSONObject(i);
            }
        }
        return null;
    }

    /** Runs the main looper (its clock too, so views lay out) until `done` holds, for at most 10 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // The deadline is 20000 ms of wall-clock time, and a timeout fails the test through the
        // assertion.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advancing the looper's clock by 20 ms runs delayed posts such as layout passes, and
            // the real 20 ms sleep lets background threads deliver their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A final idle runs whatever was posted while the last check ran, so callers see a settled
        // main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a member of the caller's family on the stand-in to have `key` = `value`. */
    public static void waitForMember(final String userId, final String key, final String value) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Reads the member from the server again on every poll, with optString, so a
                // missing key compares as an empty string until it is set.
                JSONObject m = member(userId);
                return m != null && value.equals(m.optString(key));
            }
        });
    }

    /** The text of the latest dialog's message, after tapping its button `button` (0: none). */
    public static String answerDialog(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The text is read before any click, because the button may dismiss the dialog.
        String text = ((TextView) dialog.findViewById(R.id.content)).getText().toString();
        if (button != 0) {
            View b = dialog.findViewById(button);
            b.performClick();
            // Idling runs what the click posted, for example a started activity, before the caller
            // checks it.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return text;
    }
}
