/*
 * Runs phone login against the StandIn server through LoginActivity, PasswordActivity and
 * RegisterActivity. Accounts are created with /test/user/add, and extra parameters on that call
 * shape where a login routes. Ui.started checks which screen a click started and returns its
 * intent. The route helper chains account creation, the password page and that check, so each
 * routing case needs only a phone string with flags and the expected screen.
 */
package com.evrovan.teemo.r1.business.inital;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.business.inital.adddevice.AddDeviceActivity;
import com.evrovan.teemo.r1.business.inital.invitecode.InviteCodeActivity;
import com.evrovan.teemo.r1.business.inital.login.LoginActivity;
import com.evrovan.teemo.r1.business.inital.password.PasswordActivity;
import com.evrovan.teemo.r1.business.inital.profile.InitProfileActivity;
import com.evrovan.teemo.r1.business.inital.register.RegisterActivity;
import com.evrovan.teemo.r1.business.webview.WebviewActivity;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login by phone: the phone check, the password, registration, and the route after login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** MD5 of "secret1": the stand-in keeps the password as the app sends it. */
    private static final String SECRET1_MD5 = "e5e86212b9af265ceaa0d65f329d0f32";

    @Test
    public void aKnownPhoneGoesToThePasswordScreenAndANewOneToRegister() {
        // Only 13811110001 is created, so the second number is unknown and goes to registration.
        StandIn.call("/test/user/add", "mobile=13811110001");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        text(login, R.id.page_input_phone_number_et, "13811110001");
        login.findViewById(R.id.Phone_btn).performClick();
        assertEquals("13811110001", Ui.started(login, PasswordActivity.class).getStringExtra("PhoneNumber"));

        text(login, R.id.page_input_phone_number_et, "13811110002");
        login.findViewById(R.id.Phone_btn).performClick();
        assertEquals("13811110002", Ui.started(login, RegisterActivity.class).getStringExtra("PhoneNumber"));
    }

    @Test
    public void anEmptyOrShortPhoneOrNoNetworkIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.findViewById(R.id.Phone_btn).isEnabled());

        // Ten digits keep the button disabled. The keyboard action below still submits, so the
        // phone check runs there and shows its toast.
        text(login, R.id.page_input_phone_number_et, "1381111000");
        assertFalse(login.findViewById(R.id.Phone_btn).isEnabled());
        // the keyboard's Done sends whatever is typed
        ((EditText) login.findViewById(R.id.page_input_phone_number_et)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("请输入正确的手机号", Ui.toast());

        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes a valid eleven-digit number fail with the network
        // toast, and no screen starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        text(login, R.id.page_input_phone_number_et, "13811110003");
        login.findViewById(R.id.Phone_btn).performClick();
        assertEquals("网络异常", Ui.toast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void thePasswordLogsInWithItsMd5StoresTheTokenAndRoutes() throws Exception {
        StandIn.call("/test/user/add", "mobile=13811110004&password=" + SECRET1_MD5);
        PasswordActivity page = passwordPage("13811110004");

        page.findViewById(R.id.page_input_psw_forget_tv).performClick();
        // The forgotten-password link opens the web view with a url containing findpwd.
        assertTrue(Ui.started(page, WebviewActivity.class).getStringExtra("url").contains("findpwd"));

        // the button stays off below 6 characters
        text(page, R.id.page_input_psw_et, "secr2");
        assertFalse(page.findViewById(R.id.page_input_psw_btn).isEnabled());
        // secret2 has seven characters, enough to enable the button, but its hash differs from the
        // stored one, so the login is refused.
        text(page, R.id.page_input_psw_et, "secret2");
        page.findViewById(R.id.page_input_psw_btn).performClick();
        assertEquals("密码不正确,请重新输入", Ui.toast());

        text(page, R.id.page_input_psw_et, "secret1");
        page.findViewById(R.id.page_input_psw_btn).performClick();
        // An account with no device and no invite goes to the add-device screen. The token and
        // user id the app saved must match what the server returns for that token.
        Ui.started(page, AddDeviceActivity.class);
        JSONObject info = new JSONObject(StandIn.call("/user/info/get.do", "token=" + LoginRepository.getInstance().getToken()));
        assertEquals("13811110004", info.getString("phone"));
        assertEquals(info.getJSONObject("profile").getLong("user_id"), LoginRepository.getInstance().getUserId());
    }

    @Test
    public void afterLoginTheRouteFollowsProfileThenInviteThenBinding() {
        // profile_completed=0, carried on the mobile string, routes the login to the profile
        // screen with JumpType 1.
        Intent profile = route("13811110005&profile_completed=0", InitProfileActivity.class);
        assertEquals(1, profile.getIntExtra("JumpType", 0));

        // A cached invite code routes a completed profile to the invite screen with that code, and
        // the cached invite info is left empty.
        CacheVariableUtils.getInstance().setInviteCode("INV7");
        assertEquals("INV7", route("13811110006", InviteCodeActivity.class).getStringExtra("InvitationCode"));
        assertEquals("", CacheVariableUtils.getInstance().getInviteInfo());

        // timo_binded=1 with no invite cached goes straight to home. Together, the three accounts
        // fix the order of checks: profile, then invite, then binding.
        route("13811110007&timo_binded=1", HomeActivity.class);
    }

    @Test
    public void registeringWithTheCaptchaItWasSentLogsInAndOpensTheProfile() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("PhoneNumber", "13811110008");
        RegisterActivity page = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();

        page.findViewById(R.id.page_register_captcha_btn).performClick();
        // The captcha button's label is polled until it starts with the retry text, for at most
        // 500 idle rounds.
        for (int i = 0; i < 500 && !((TextView) page.findViewById(R.id.page_register_captcha_btn)).getText().toString().startsWith("重新获取"); i++) {
            Ui.idle();
        }
        // Five characters are refused with the 6-16 length toast, even though the captcha is
        // right.
        text(page, R.id.page_register_psw_et, "secr1");
        // what the SMS would have carried
        text(page, R.id.page_register_captcha_et, StandIn.call("/test/captcha", "mobile=13811110008"));
        page.findViewById(R.id.page_register_btn).performClick();
        assertEquals("密码为6-16位", Ui.toast());

        text(page, R.id.page_register_psw_et, "secret1");
        page.findViewById(R.id.page_register_btn).performClick();

        // Registering logs the account in and opens the profile screen. The stored token then
        // reads back the new phone from the server.
        Ui.started(page, InitProfileActivity.class);
        JSONObject info = new JSONObject(StandIn.call("/user/info/get.do", "token=" + LoginRepository.getInstance().getToken()));
        assertEquals("13811110008", info.getString("phone"));
    }

    /** Logs `mobile` (with more /test/user/add parameters after it) in with its password. */
    private static Intent route(String mobile, Class<?> target) {
        StandIn.call("/test/user/add", "mobile=" + mobile + "&password=" + SECRET1_MD5);
        // Only the part before the first & is the phone. The rest are extra account flags for
        // /test/user/add, such as timo_binded=1.
        PasswordActivity page = passwordPage(mobile.split("&")[0]);
        text(page, R.id.page_input_psw_et, "secret1");
        page.findViewById(R.id.page_input_psw_btn).performClick();
        return Ui.started(page, target);
    }

    private static PasswordActivity passwordPage(String mobile) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordActivity.class).putExtra("PhoneNumber", mobile);
        return Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
    }

    static void text(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
