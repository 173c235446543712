/*
 * Exercises the settings screen against the server: toggles and rows, the hidden environment
 * switch, chat volume, logout, clearing the cache and the update check. Each test logs in with a
 * device and builds AppSettingActivity. Results are read from the setting repository, from started
 * intents and dialogs, and from files on storage. latestDialogSays builds a waitFor condition on
 * the text of the newest dialog.
 */
package com.evrovan.teemo.r1.business.home.mine;

import android.view.View;
import android.widget.SeekBar;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.bean.datasource.ChatMsgBean;
import com.evrovan.teemo.r1.bean.datasource.SessionBean;
import com.evrovan.teemo.r1.business.diagnostic.DiagnosticInfoActivity;
import com.evrovan.teemo.r1.business.home.mine.setting.AppSettingActivity;
import com.evrovan.teemo.r1.business.inital.login.LoginActivity;
import com.evrovan.teemo.r1.business.webview.WebviewActivity;
import com.evrovan.teemo.r1.datasource.repository.AppSettingRepository;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.source.local.ChatLocalDataSource;
import com.evrovan.teemo.r1.utils.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.concurrent.Callable;

import static com.evrovan.teemo.r1.business.home.HomeStandIn.answerDialog;
import static com.evrovan.teemo.r1.business.home.HomeStandIn.loginWithDevice;
import static com.evrovan.teemo.r1.business.home.HomeStandIn.token;
import static com.evrovan.teemo.r1.business.home.HomeStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppSettingTest {

    @Test
    public void settingsRowsWorkAndLogoutEndsTheSession() throws Exception {
        loginWithDevice("13900000051", "permission=1,2");
        final AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(settings);

        // The handset setting is read first and clicked twice, so it flips and then returns to its
        // starting value.
        boolean handset = AppSettingRepository.getInstance().getHandset();
        settings.findViewById(R.id.hand_set).performClick();
        assertEquals(!handset, AppSettingRepository.getInstance().getHandset());
        settings.findViewById(R.id.hand_set).performClick();
        assertEquals(handset, AppSettingRepository.getInstance().getHandset());
        settings.findViewById(R.id.tv_private_protocol).performClick();
        assertEquals(WebviewActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // A long click, not a tap, opens the diagnostics screen.
        settings.findViewById(R.id.lp_view).performLongClick();
        assertEquals(DiagnosticInfoActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Eleven taps on the title reveal the environment switch row.
        for (int i = 0; i < 11; i++) {
            settings.findViewById(R.id.activity_base_title_tv).performClick();
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return settings.findViewById(R.id.rl_switch_environment).getVisibility() == View.VISIBLE;
            }
        });

        // The volume row brings up a seek bar whose progress 3 is saved at once; back then returns
        // to the rows that hold logout.
        settings.findViewById(R.id.chat_volume).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return settings.findViewById(R.id.sb_volume) != null;
            }
        });
        ((SeekBar) settings.findViewById(R.id.sb_volume)).setProgress(3);
        assertEquals(3, AppSettingRepository.getInstance().getProgress());
        settings.onBackPressed();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return settings.findViewById(R.id.logout) != null;
            }
        });

        // The token is read before logout because logout clears it to an empty string; the server
        // then answers "null" for that old token, so the session ended on the server too.
        String token = token();
        settings.findViewById(R.id.logout).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadow.peekNextStartedActivity() != null;
            }
        });
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals("", LoginRepository.getInstance().getToken());
        assertEquals("null", StandIn.call("/user/info/get.do", "token=" + token));
    }

    @Test
    public void clearingTheCacheDeletesChatsAndMediaFiles() throws Exception {
        loginWithDevice("13900000052", "permission=1,2");
        ChatLocalDataSource chats = new ChatLocalDataSource(org.robolectric.RuntimeEnvironment.getApplication());
        ChatMsgBean msg = new ChatMsgBean();
        // A message to id 42 with chat type 1 matches the session built below (chattype 1, chat_id
        // "42"), so the query finds exactly one.
        msg.setId("m1");
        msg.setChat_type(1);
        msg.setTo_id(42);
        msg.setLoginUserId(LoginRepository.getInstance().getUserId());
        chats.saveChatMsg(msg);
        SessionBean session = new SessionBean();
        session.chattype = 1;
        session.chat_id = "42";
        assertEquals(1, chats.getChatMsgData(session).size());
        // Empty voice and image files in the app's media folders; createNewFile returns false if a
        // file already exists, which would fail the assert.
        File voice = new File(Files.getVoicePath(), "a.amr");
        File image = new File(Files.getImagePath(), "b.jpg");
        assertTrue(voice.createNewFile() && image.createNewFile());

        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        settings.findViewById(R.id.clear_cache).performClick();
        // Cancel leaves the message and the files in place; only ok clears them.
        answerDialog(R.id.btn_cancel);
        assertTrue(voice.exists());
        settings.findViewById(R.id.clear_cache).performClick();
        answerDialog(R.id.btn_ok);
        // After clearing, the query for the session returns null rather than an empty list, and
        // both files are gone.
        assertNull(chats.getChatMsgData(session));
        assertFalse(voice.exists() || image.exists());
    }

    @Test
    public void updateCheckOffersOnlyANewerVersion() throws Exception {
        loginWithDevice("13900000053", "permission=1,2");
        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();

        // The server reports version code 1, so the check says the app is already up to date; code
        // 5 with feature text then brings an update dialog with that text and a title naming V2.0.
        StandIn.call("/test/home/version", "version_code=1&version=1.0");
        settings.findViewById(R.id.check_update).performClick();
        waitFor(latestDialogSays(settings.getString(R.string.already_new)));
        answerDialog(R.id.btn_know);

        StandIn.call("/test/home/version", "version_code=5&version=2.0&feature=faster");
        settings.findViewById(R.id.check_update).performClick();
        waitFor(latestDialogSays("faster"));
        assertEquals("新版本V2.0已上线", ((android.widget.TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(R.id.tv_title)).getText().toString());
    }

    /**
     * Matches only a dialog that exists, is showing and whose content view reads exactly the given
     * text, so a dismissed earlier dialog never satisfies the wait.
     */
    private static Callable<Boolean> latestDialogSays(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && text.equals(((android.widget.TextView) d.findViewById(R.id.content)).getText().toString());
            }
        };
    }
}
