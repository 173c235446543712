/*
 * Checks the "mine" tab of HomeActivity: after login it waits for the user's name to load, then
 * clicks each row and checks which activity the click starts and with which extras. Every click's
 * intent is popped straight away by open, so the checks run in click order.
 */
package com.evrovan.teemo.r1.business.home.mine;

import android.content.Intent;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.bean.datasource.SessionBean;
import com.evrovan.teemo.r1.business.chat.ChatActivity;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.business.home.mine.family.FamilyInfoActivity;
import com.evrovan.teemo.r1.business.home.mine.myinfo.MyInfoActivity;
import com.evrovan.teemo.r1.business.home.mine.setting.AppSettingActivity;
import com.evrovan.teemo.r1.business.webview.WebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static com.evrovan.teemo.r1.business.home.HomeStandIn.loginWithDevice;
import static com.evrovan.teemo.r1.business.home.HomeStandIn.token;
import static com.evrovan.teemo.r1.business.home.HomeStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Test
    public void showsTheUserAndOpensItsRows() throws Exception {
        // Logs in as an admin; no name is passed, and the tab then shows "parent".
        loginWithDevice("13900000021", "permission=1,2");
        // The TabType extra makes HomeActivity open on the mine tab.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("TabType", HomeActivity.MINE);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, start).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the name is loaded; the rows are clicked only after that.
                return "parent".equals(((TextView) home.findViewById(R.id.user_name_text)).getText().toString());
            }
        });

        ShadowActivity shadow = shadowOf(home);
        assertEquals(MyInfoActivity.class.getName(), open(home, R.id.user_name).getComponent().getClassName());
        assertEquals(FamilyInfoActivity.class.getName(), open(home, R.id.user_family).getComponent().getClassName());
        assertEquals(AppSettingActivity.class.getName(), open(home, R.id.app_setting).getComponent().getClassName());
        Intent assistant = open(home, R.id.teemo_assistant);
        assertEquals(ChatActivity.class.getName(), assistant.getComponent().getClassName());
        // The assistant row opens a chat whose SessionBean has chattype 5.
        assertEquals(5, ((SessionBean) assistant.getSerializableExtra("session")).chattype);
        Intent faq = open(home, R.id.help);
        assertEquals(WebviewActivity.class.getName(), faq.getComponent().getClassName());
        assertTrue(faq.getStringExtra("url").contains("faq"));
        String repair = open(home, R.id.repair_request).getStringExtra("url");
        // The repair URL must carry the login path, the current token and a sig parameter; the URL
        // is the failure message.
        assertTrue(repair, repair.contains("/u/as/login_app?") && repair.contains("token=" + token()) && repair.contains("sig="));
    }

    /**
     * Clicks a row and pops the intent it started; returns null if the click started nothing.
     */
    private static Intent open(HomeActivity home, int row) {
        home.findViewById(row).performClick();
        return shadowOf(home).getNextStartedActivity();
    }
}
