/*
 * Checks the update flow from the settings screen against releases published through a test
 * endpoint. Setup fakes Wi-Fi, mounted external storage with block stats and a logged-in account,
 * then opens AppSettingActivity. check() taps the button and returns the newest dialog. The first
 * test follows an offer through the DownloadManager request, the completion broadcast and the
 * install intent. The second shows that an apk already on disk is offered for install only when
 * its MD5 matches the release, and that an older release gets the already-new message.
 */
package com.evrovan.teemo.r1.update;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.business.home.mine.setting.AppSettingActivity;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.MD5Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static com.evrovan.teemo.r1.tcp.TcpHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    /**
     * The download URL that the release carries and that the DownloadManager request must use
     * unchanged.
     */
    private static final String URL = "https://127.0.0.1/apk/r1_9.apk";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The path where the app is expected to save the apk for versionCode 9. The second test writes
     * this file itself.
     */
    private final File apk = new File(Constants.SAVEAPKPATH, "9_x1.apk");
    private AppSettingActivity settings;

    /** A phone on Wi-Fi with a card, logged in, on the settings screen. */
    @Before
    public void openSettings() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives the app an active, connected Wi-Fi network for the download.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // StatFs on external storage then reports 1000 total, free and available blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        StandIn.login("13800110301");
        settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
    }

    private static void release(String md5) {
        // Publishes versionCode 9, version "9.0" and feature "new", which make up the dialog
        // texts. An empty md5 means the test has placed no file.
        StandIn.call("/test/update/release", "versionCode=9&version=9.0&feature=new&url=" + URL + "&fileMD5=" + md5);
    }

    /** Taps "check for updates" and returns the dialog that answers. */
    private View check(final AlertDialog before) {
        settings.findViewById(R.id.check_update).performClick();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the latest dialog is a different object from before. Passing null
                // waits for any dialog; passing the current one skips the dialog still showing
                // from an earlier check.
                return ShadowAlertDialog.getLatestAlertDialog() != before;
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
    }

    private static String text(View dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewReleaseIsOfferedDownloadedAndInstalled() throws Exception {
        release("");
        View offer = check(null);
        // The title is built from the version name: "9.0" appears as V9.0.
        assertEquals("新版本V9.0已上线", text(offer, R.id.tv_title));
        assertEquals("new", text(offer, R.id.content));
        offer.findViewById(R.id.btn_ok).performClick();

        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Pressing OK must queue exactly one download, whose id is then looked up under the
        // version code "9".
        assertEquals(1, shadowOf(dm).getRequestCount());
        long id = CacheVariableUtils.getInstance().getApkDownloadId("9");
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        assertEquals(URL, shadowOf(request).getUri().toString());
        assertEquals(apk.getAbsolutePath(), shadowOf(request).getDestination().getPath());

        // The completion broadcast carries the same id. The app then replaces the offer with the
        // install dialog, which the wait detects as a new latest dialog.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        final AlertDialog offerDialog = ShadowAlertDialog.getLatestAlertDialog();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != offerDialog;
            }
        });
        View install = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertEquals("新版本V9.0已完成下载", text(install, R.id.content));
        install.findViewById(R.id.btn_ok).performClick();
        Intent installer = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer is pointed at the same file the download was saved to.
        assertEquals(apk.getAbsolutePath(), installer.getData().getPath());
    }

    @Test
    public void aDownloadedFileIsOfferedForInstallOnlyIfItsMd5MatchesTheRelease() throws Exception {
        // A file already at the apk path stands for a previous download; its MD5 decides what the
        // check offers.
        apk.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(apk);
        out.write("apk bytes".getBytes("UTF-8"));
        out.close();

        // The release MD5 equals the file's, so the check offers install at once, with no new
        // download.
        release(MD5Utils.getFileMD5String(apk));
        View dialog = check(null);
        assertEquals("新版本V9.0已完成下载", text(dialog, R.id.content));

        // A different MD5 makes the app drop the file on disk and offer the release as new again.
        release("0123456789abcdef0123456789abcdef");
        dialog = check(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("新版本V9.0已上线", text(dialog, R.id.tv_title));
        assertFalse(apk.exists());

        // Only versionCode is given. With versionCode 1, the app answers with its already_new
        // text.
        StandIn.call("/test/update/release", "versionCode=1");
        dialog = check(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(settings.getString(R.string.already_new), text(dialog, R.id.content));
    }
}
