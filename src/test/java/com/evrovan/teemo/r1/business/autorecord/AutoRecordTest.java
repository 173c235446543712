package com.evrovan.teemo.r1.business.autorecord;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.bean.datasource.DayVideo;
import com.evrovan.teemo.r1.bean.datasource.VideoItem;
import com.evrovan.teemo.r1.business.videoplay.VideoActivity;
import com.evrovan.teemo.r1.manager.R1UserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static com.evrovan.teemo.r1.business.home.HomeStandIn.loginWithDevice;
import static com.evrovan.teemo.r1.business.home.HomeStandIn.token;
import static com.evrovan.teemo.r1.business.home.HomeStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AutoRecordTest {

    @Test
    public void listsVideosByDayPlaysTheNewestAndDeletesIt() throws Exception {
        // The videos=3 argument matches the three list items waited for below; each test logs in
        // with a different number.
        final String device = loginWithDevice("13900000061", "videos=3");
        // Ids are read from the server in its list order before the page opens, giving the order
        // the page is expected to follow.
        final long[] ids = videoIds(device);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AutoRecordActivity.class)
                .putExtra("device", R1UserManager.getInstance().findDeviceById(device));
        final AutoRecordActivity page = Robolectric.buildActivity(AutoRecordActivity.class, open).setup().get();
        final RecyclerView days = (RecyclerView) page.findViewById(R.id.rc_videolist);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are polled together: the list holds its three items and the
                // fragment has picked a video to show.
                return days.getAdapter().getItemCount() == 3 && AutoRecordFragment.currentVideItem != null;
            }
        });
        // The page starts on the video the server lists first.
        assertEquals(ids[0], AutoRecordFragment.currentVideItem.id);

        page.findViewById(R.id.iv_more).performClick();
        // getLatestDialog is the menu that iv_more has just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each poll asks the server again, so the wait ends only when the deletion has
                // reached the server and the list has redrawn.
                return videoIds(device).length == 2 && days.getAdapter().getItemCount() == 2;
            }
        });
        // After the deletion, the selection moves to the video that was listed second.
        assertEquals(ids[1], AutoRecordFragment.currentVideItem.id);
    }

    @Test
    public void savesARemoteVideo() throws Exception {
        String device = loginWithDevice("13900000062", "videos=1");
        String url = new JSONObject(StandIn.call("/video/autorecord/list.do", "token=" + token() + "&device_id=" + device))
                .getJSONArray("videos").getJSONObject(0).getString("video_url");
        // This path is passed to the player as toSavePath and is checked below for the downloaded
        // bytes.
        final File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.mp4");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .setData(android.net.Uri.parse(url)).putExtra("toSavePath", saved.getPath());
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, open).setup().get();

        video.findViewById(R.id.tv_save).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends as soon as any bytes are in the file.
                return saved.length() > 0;
            }
        });
        // The toast must name exactly the path passed in toSavePath.
        assertEquals("视频已保存到" + saved.getPath(), ShadowToast.getTextOfLatestToast());
        // the saved file is a video (an MP4 names its "ftyp" box first)
        byte[] head = new byte[8];
        try (java.io.FileInputStream in = new java.io.FileInputStream(saved)) {
            // read must return all 8 bytes, so a shorter file fails here.
            assertEquals(8, in.read(head));
        }
        // The first 4 bytes of an MP4 box give its size, so its type name sits at offsets 4 to 7.
        assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));
    }

    @Test
    public void aFailedSaveToThePhoneTakesDownItsProgress() throws Exception {
        final String device = loginWithDevice("13900300061", "videos=1");
        // the phone has a storage card with room on it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The arguments are blockCount, freeBlocks and availableBlocks: all 100 blocks on that
        // path are free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AutoRecordActivity.class)
                .putExtra("device", R1UserManager.getInstance().findDeviceById(device));
        AutoRecordActivity page = Robolectric.buildActivity(AutoRecordActivity.class, open).setup().get();
        // Waits for a selected video, whose url the next line alters in place.
        waitFor(() -> AutoRecordFragment.currentVideItem != null);
        // the video's file is gone from the server: its download answers 404
        AutoRecordFragment.currentVideItem.video_url = AutoRecordFragment.currentVideItem.video_url.replace("video.mp4", "gone.mp4");

        page.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_to_local).performClick();
        // After save_to_local, the latest dialog is the save progress rather than the menu.
        final android.app.Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // On failure the progress must close by itself before the failure toast is checked.
        waitFor(() -> !progress.isShowing());
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videosOfTheSameStampSortAsEqual() {
        VideoItem a = new VideoItem();
        VideoItem b = new VideoItem();
        // The chained assignment gives both the same stamp; compare must return 0 in both orders,
        // so neither sorts ahead of the other.
        a.stamp = b.stamp = 1700000000000L;
        assertEquals(0, new DayVideo.MyComparator().compare(a, b));
        assertEquals(0, new DayVideo.MyComparator().compare(b, a));
    }

    @Test
    public void sendsAVideoToTheFamilyAlbumWithTheServersUrl() throws Exception {
        final String device = loginWithDevice("13900000063", "videos=1");
        String url = new JSONObject(StandIn.call("/video/autorecord/list.do", "token=" + token() + "&device_id=" + device))
                .getJSONArray("videos").getJSONObject(0).getString("video_url");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AutoRecordActivity.class)
                .putExtra("device", R1UserManager.getInstance().findDeviceById(device));
        AutoRecordActivity page = Robolectric.buildActivity(AutoRecordActivity.class, open).setup().get();
        waitFor(() -> AutoRecordFragment.currentVideItem != null);

        page.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.to_family).performClick();
        waitFor(() -> albumFeeds().length() > 0);
        // the other members play the video from the server, not from a path on the sender's phone
        assertEquals(url, new org.json.JSONArray(albumFeeds().getJSONObject(0).getString("imgs")).getJSONObject(0).getString("video_url"));
    }

    private static org.json.JSONArray albumFeeds() throws Exception {
        return new JSONObject(StandIn.call("/test/album/feeds", "token=" + token())).getJSONArray("feeds");
    }

    private static long[] videoIds(String device) throws Exception {
        org.json.JSONArray videos = new JSONObject(StandIn.call("/video/autorecord/list.do", "token=" + token() + "&device_id=" + device))
                .getJSONArray("videos");
        // The ids keep the server's list order.
        long[] ids = new long[videos.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = videos.getJSONObject(i).getLong("id");
        }
        return ids;
    }
}
