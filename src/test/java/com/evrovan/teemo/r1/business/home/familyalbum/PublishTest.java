/*
 * Drives the family album's publishing flows end to end under Robolectric: camera photos, gallery
 * photos grouped by day, recorded and picked videos, the nine-photo limit, upload retry,
 * compression and trimming. Each test logs in and builds the activities in the order the app
 * starts them. It reads each next intent from the shadow of the previous activity and passes it to
 * the next build. At the end it hands the publish intent back to HomeActivity with newIntent.
 * Assertions then read the server's stored feeds and videos, waiting on them because uploads
 * finish in the background.
 */
package com.evrovan.teemo.r1.business.home.familyalbum;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.business.home.familyalbum.publishfeed.MutiImagePublishActivity;
import com.evrovan.teemo.r1.business.imagechoose.ImageChooseActivity;
import com.evrovan.teemo.r1.view.FeedDataView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublishTest extends AlbumTestBase {

    /**
     * Controller for the HomeActivity a test builds, kept in a field so that publishCameraPhoto
     * and the test bodies can both hand it later intents through newIntent.
     */
    private ActivityController<HomeActivity> home;

    @Test
    public void aCameraPhotoWithTextIsPostedAndShown() throws Exception {
        loginInFamily("13900000021");
        ListView list = publishCameraPhoto("at the zoo");

        // The upload runs after publish returns, so the server's feed list is polled before
        // anything is read from it.
        waitFor(() -> server().getJSONArray("feeds").length() == 1);
        JSONObject feed = server().getJSONArray("feeds").getJSONObject(0);
        assertEquals("at the zoo", feed.getString("desc"));
        // The feed stores its images as a JSON array encoded inside a string, so that string is
        // parsed a second time.
        JSONArray imgs = new JSONArray(feed.getString("imgs"));
        // 800 by 600 are the dimensions of the photo that publishCameraPhoto writes at the
        // camera's output path.
        assertEquals(800, imgs.getJSONObject(0).getInt("width"));
        assertEquals(600, imgs.getJSONObject(0).getInt("height"));
        // The new feed must also appear in the album list, not only on the server.
        assertEquals(1, shownDescs(list).size());
    }

    @Test
    public void aFeedWhosePhotoFailsThreeTimesIsMarkedAndSentAgainOnRetry() throws Exception {
        loginInFamily("13900000022");
        // Makes the photo upload path fail its next three calls, so every try for this feed fails
        // and the feed is never stored.
        StandIn.call("/test/album/fail", "path=/social/feed/photo/upload.do&times=3");
        ListView list = publishCameraPhoto("rainy day");

        // Once the tries run out, the head row shows the caution mark; the zero count below
        // confirms that nothing reached the server.
        waitFor(() -> row(list, FeedDataView.HeadView.class, "").findViewById(R.id.feed_caution).isShown());
        assertEquals(0, server().getJSONArray("feeds").length());

        // Tapping the mark opens a dialog whose retry row sends the same feed again; the failures
        // are used up, so this upload succeeds with the original text.
        row(list, FeedDataView.HeadView.class, "").findViewById(R.id.feed_caution).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.retry_layout).performClick();
        waitFor(() -> server().getJSONArray("feeds").length() == 1);
        assertEquals("rainy day", server().getJSONArray("feeds").getJSONObject(0).getString("desc"));
    }

    @Test
    public void aPostHoldsAtMostNinePhotos() {
        // Exactly nine paths, the limit, so the grid is already full when its add cell is pressed.
        ArrayList<String> nine = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            nine.add("/sdcard/p" + i + ".jpg");
        }
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PublishActivity.class)
                .putStringArrayListExtra("uri", nine).putExtra("Feed_Type", PublishActivity.FEED_PIC);
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
        GridView grid = (GridView) publish.findViewById(R.id.publish_iv_grid);
        // Nine photo cells plus one add cell at index 9 make ten.
        assertEquals(10, grid.getAdapter().getCount());

        // With nine photos, pressing the add cell only shows the limit toast; no chooser dialog
        // opens.
        grid.getAdapter().getView(9, null, grid).findViewById(R.id.image).performClick();
        assertEquals(publish.getString(R.string.max_choose_9), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // the picker of a post's photos stops at nine too
        FakeMediaStore.install();
        // Ten entries, one more than the limit, so the last click in the picker must be refused.
        for (int i = 0; i < 10; i++) {
            FakeMediaStore.add("/sdcard/q" + i + ".jpg", 4, 3, 1000 + i, 0);
        }
        ImageChooseActivity picker = Robolectric.buildActivity(ImageChooseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageChooseActivity.class).putExtra("jump_type", 1)).setup().get();
        RecyclerView photos = (RecyclerView) picker.findViewById(R.id.choose_list);
        // The picker loads the media store in the background; its list is complete once all ten
        // items are in the adapter.
        waitFor(() -> photos.getAdapter().getItemCount() == 10);
        for (int i = 0; i < 10; i++) {
            // Layout is refreshed before each click so the i-th child exists; clicking all ten
            // tries to go past the cap.
            laidOut(photos).getChildAt(i).findViewById(R.id.rl_choose).performClick();
        }
        picker.findViewById(R.id.activity_base_title_right_tv).performClick();
        // Only nine of the ten clicks count, so the title button forwards nine paths in the uri
        // extra.
        assertEquals(9, shadowOf(picker).getNextStartedActivity().getStringArrayListExtra("uri").size());
    }

    @Test
    public void photosPickedByDayBecomeOneFeedPerDay() throws Exception {
        loginInFamily("13900000023");
        FakeMediaStore.install();
        String dir = Environment.getExternalStorageDirectory() + "/DCIM/";
        long day1 = new GregorianCalendar(2026, 0, 10, 10, 0).getTimeInMillis();
        long day2 = new GregorianCalendar(2026, 0, 11, 9, 0).getTimeInMillis();
        // Real image files whose sizes match what the media store entries below report.
        photo(dir + "a.jpg", 400, 300);
        photo(dir + "b.jpg", 400, 300);
        photo(dir + "c.jpg", 300, 400);
        // Two photos on the first day, an hour (3600000 ms) apart, and one on the next day, so the
        // picker should form two day sections.
        FakeMediaStore.add(dir + "a.jpg", 400, 300, day1, 0);
        FakeMediaStore.add(dir + "b.jpg", 400, 300, day1 + 3600000, 0);
        FakeMediaStore.add(dir + "c.jpg", 300, 400, day2, 0);

        home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                HomeActivity.class).putExtra("TabType", HomeActivity.SOCIAL));
        // storageReady runs before setup, the same order every HomeActivity flow in this class
        // uses.
        storageReady();
        home.setup();
        home.get().findViewById(R.id.iv_upload).performClick();
        // The choose row leads to a second dialog whose camera_layout row starts the picker for a
        // result; that intent is replayed into a real ImageChooseActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_layout).performClick();
        Intent pick = shadowOf(home.get()).getNextStartedActivityForResult().intent;

        ImageChooseActivity picker = Robolectric.buildActivity(ImageChooseActivity.class, pick).setup().get();
        RecyclerView days = (RecyclerView) picker.findViewById(R.id.rc_imagechoose);
        // Two adapter items, one per day: a and b share the first day and c is alone on the
        // second.
        waitFor(() -> days.getAdapter().getItemCount() == 2);
        laidOut(days);
        // Select all in each day section; layout is redone before reaching the second section's
        // row.
        days.getChildAt(0).findViewById(R.id.tv_select_all).performClick();
        laidOut(days).getChildAt(1).findViewById(R.id.tv_select_all).performClick();
        // The confirm label counts the three photos selected across both days.
        assertEquals("(3/99)确定", ((TextView) picker.findViewById(R.id.tv_ok_send)).getText().toString());
        picker.findViewById(R.id.tv_ok_send).performClick();

        MutiImagePublishActivity multi = Robolectric.buildActivity(MutiImagePublishActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        RecyclerView feeds = (RecyclerView) multi.findViewById(R.id.rc_view_publish);
        // One publish item per day, so three photos make two feeds; child 1 is the earlier day, as
        // the stored feeds below confirm: feed 1 holds a and b and carries this text.
        assertEquals(2, feeds.getAdapter().getItemCount());
        ((EditText) laidOut(feeds).getChildAt(1).findViewById(R.id.ed_photo_desc)).setText("first day");
        // Publishes both feeds at once; the intent this starts goes back to home through
        // newIntent.
        multi.findViewById(R.id.activity_base_title_right_tv).performClick();
        home.newIntent(shadowOf(multi).getNextStartedActivity());
        ListView list = (ListView) home.get().findViewById(R.id.lv_list);
        // Right after publishing, the album list shows only one description, the text given to the
        // earlier day.
        assertEquals(java.util.Collections.singletonList("first day"), shownDescs(list));

        // Both feeds reach the server; the later day's one-photo feed is stored first and keeps
        // that day's time as feed_time.
        waitFor(() -> server().getJSONArray("feeds").length() == 2);
        JSONArray stored = server().getJSONArray("feeds");
        assertEquals(1, new JSONArray(stored.getJSONObject(0).getString("imgs")).length());
        assertEquals(day2, stored.getJSONObject(0).getLong("feed_time"));
        assertEquals(2, new JSONArray(stored.getJSONObject(1).getString("imgs")).length());
        assertEquals("first day", stored.getJSONObject(1).getString("desc"));
    }

    @Test
    public void aRecordedVideoIsSentInChunksAndPosted() throws Exception {
        loginInFamily("13900000024");
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                HomeActivity.class).putExtra("TabType", HomeActivity.SOCIAL));
        storageReady();
        home.setup();
        // the phone has a camera app that records videos
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new android.content.pm.ActivityInfo();
        cameraApp.activityInfo.packageName = "com.android.camera";
        cameraApp.activityInfo.name = "com.android.camera.VideoCamera";
        cameraApp.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        cameraApp.activityInfo.applicationInfo.packageName = "com.android.camera";
        // Registering the resolve info with the shadow package manager lets a query for
        // ACTION_VIDEO_CAPTURE find this activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(MediaStore.ACTION_VIDEO_CAPTURE), cameraApp);
        home.get().findViewById(R.id.iv_upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_video).performClick();
        // The video row starts RecordActivity, which in turn starts the capture intent for a
        // result with an EXTRA_OUTPUT file uri.
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        Intent camera = shadowOf(record).getNextStartedActivityForResult().intent;
        String video = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // 2,500,000 bytes from a seeded Random form the recorded file, so its content is the same
        // on every run; the server's stored length is checked against it at the end.
        byte[] bytes = new byte[2500000];
        new java.util.Random(1).nextBytes(bytes);
        java.nio.file.Files.write(new java.io.File(video).toPath(), bytes);
        // The shadow retriever only answers what is registered, so a 5000 ms duration and a
        // 640x480 frame at time 1 are added for this path.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addFrame(video, 1, Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        // RESULT_OK is delivered only after the file exists, and RecordActivity then goes on to
        // start PublishActivity.
        shadowOf(record).receiveResult(camera, Activity.RESULT_OK, new Intent());

        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class,
                shadowOf(record).getNextStartedActivity()).setup().get();
        ImageView cover = (ImageView) publish.findViewById(R.id.iv_video_bg);
        // the video's frame, not the layout's placeholder: its PNG is written by then
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 640);
        ((EditText) publish.findViewById(R.id.publish_et)).setText("first steps");
        // Publishes once the cover frame is in place; home then receives the publish intent, which
        // starts the upload.
        publish.findViewById(R.id.activity_base_title_right_tv).performClick();
        home.newIntent(shadowOf(publish).getNextStartedActivity());

        waitFor(() -> server().getJSONArray("feeds").length() == 1);
        JSONObject feed = server().getJSONArray("feeds").getJSONObject(0);
        // Video feeds are stored with feed_type 3; length is the 5000 ms duration in whole
        // seconds, 5, and the width comes from the 640-pixel frame.
        assertEquals(3, feed.getInt("feed_type"));
        JSONObject img = new JSONArray(feed.getString("imgs")).getJSONObject(0);
        assertEquals(5, img.getInt("length"));
        assertEquals(640, img.getInt("width"));
        // The videos object maps each video_url to its stored byte count, so equality with the
        // file's 2,500,000 bytes shows that all of it arrived.
        assertEquals(bytes.length, server().getJSONObject("videos").getInt(img.getString("video_url")));
    }

    @Test
    public void aShortVideoOfWholeKilobytesIsSentAndPosted() throws Exception {
        loginInFamily("13900000026");
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                HomeActivity.class).putExtra("TabType", HomeActivity.SOCIAL));
        storageReady();
        home.setup();
        // The file already sits on storage, so PublishActivity is opened directly with its path
        // and FEED_VIDEO rather than through recording.
        String video = Environment.getExternalStorageDirectory() + "/DCIM/short.mp4";
        new java.io.File(video).getParentFile().mkdirs();
        // 10240 bytes is exactly 10 x 1024, a whole number of kilobytes with no partial last one,
        // which is the case this test covers.
        byte[] bytes = new byte[10240];
        new java.util.Random(2).nextBytes(bytes);
        java.nio.file.Files.write(new java.io.File(video).toPath(), bytes);
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addFrame(video, 1, Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));

        ArrayList<String> uri = new ArrayList<>(java.util.Collections.singletonList(video));
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PublishActivity.class).putStringArrayListExtra("uri", uri).putExtra("Feed_Type", PublishActivity.FEED_VIDEO)).setup().get();
        ImageView cover = (ImageView) publish.findViewById(R.id.iv_video_bg);
        // Waiting for the 640-wide frame makes sure the cover has loaded before publishing.
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 640);
        publish.findViewById(R.id.activity_base_title_right_tv).performClick();
        home.newIntent(shadowOf(publish).getNextStartedActivity());

        waitFor(() -> server().getJSONArray("feeds").length() == 1);
        JSONObject img = new JSONArray(server().getJSONArray("feeds").getJSONObject(0).getString("imgs")).getJSONObject(0);
        assertEquals(bytes.length, server().getJSONObject("videos").getInt(img.getString("video_url")));
    }

    @Test
    public void aGalleryVideoOver10MbIsCompressedBeforePublishingAndASmallerOneIsNot() throws Exception {
        loginInFamily("13900000025");
        HomeActivity album = openAlbum();
        // The album fragment is looked up by tag so that activity results can be delivered to it
        // directly.
        SocialFragment fragment = (SocialFragment) album.getSupportFragmentManager().findFragmentByTag("fragment_family");
        String dir = Environment.getExternalStorageDirectory() + "/DCIM/";
        new java.io.File(dir).mkdirs();
        // Each raw 1280x720 yuv420p frame is 1280*720*1.5 = 1,382,400 bytes, so 8 frames give
        // about 11.06 MB, over 10 MiB (10,485,760), while 2 frames give about 2.76 MB.
        String big = video(dir + "big.avi", 8);
        String small = video(dir + "small.avi", 2);

        // Request code 22 with a file uri delivers a gallery video pick; the small file is
        // forwarded under its own path, and the intent is there without any wait.
        fragment.onActivityResult(22, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new java.io.File(small))));
        assertEquals(small, shadowOf(album).getNextStartedActivity().getStringArrayListExtra("uri").get(0));

        fragment.onActivityResult(22, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new java.io.File(big))));
        // The big file is compressed first, so its publish intent shows up only later.
        waitFor(() -> shadowOf(album).peekNextStartedActivity() != null);
        Intent publish = shadowOf(album).getNextStartedActivity();
        String sent = publish.getStringArrayListExtra("uri").get(0);
        assertEquals(PublishActivity.FEED_VIDEO, publish.getIntExtra("Feed_Type", 0));
        // The forwarded path is the compressed copy, which must be non-empty and under 10 MiB.
        assertTrue(sent.endsWith("_compress.mp4"));
        assertTrue(new java.io.File(sent).length() > 0 && new java.io.File(sent).length() < 10 * 1024 * 1024);
    }

    @Test
    public void aPickedVideoIsTrimmedBeforePublishing() throws Exception {
        // Storage and the fake media store are set up before the picker reads them.
        storageReady();
        FakeMediaStore.install();
        String path = Environment.getExternalStorageDirectory() + "/DCIM/clip.mp4";
        new java.io.File(path).getParentFile().mkdirs();
        // ffmpeg renders a 3-second 640x480 test pattern at 10 frames per second as MPEG-4; a
        // non-zero exit code fails the test right here.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=640x480:rate=10",
                "-t", "3", "-c:v", "mpeg4", path).inheritIO().start();
        assertEquals(0, p.waitFor());
        // The media store entry and the retriever metadata repeat the clip's size and its 3000 ms
        // duration, because the shadow retriever knows only what is registered.
        FakeMediaStore.add(path, 640, 480, System.currentTimeMillis(), 3000);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        ShadowMediaMetadataRetriever.addFrame(path, -1, Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));

        Intent pick = new Intent(RuntimeEnvironment.getApplication(), ImageChooseActivity.class)
                .putExtra("choose_type", 2).putExtra("jump_type", 1);
        ImageChooseActivity picker = Robolectric.buildActivity(ImageChooseActivity.class, pick).setup().get();
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.choose_list);
        // The picker lists the single clip once its background load finishes.
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        laidOut(grid).getChildAt(0).findViewById(R.id.rl_choose).performClick();
        picker.findViewById(R.id.activity_base_title_right_tv).performClick();

        ActivityController<com.evrovan.teemo.r1.cut.VideoCutActivity> cut = Robolectric.buildActivity(
                com.evrovan.teemo.r1.cut.VideoCutActivity.class, shadowOf(picker).getNextStartedActivity()).setup();
        android.widget.VideoView player = (android.widget.VideoView) cut.get().findViewById(R.id.vv);
        // The shadow VideoView never prepares by itself, so its prepared listener is called by
        // hand and the window is given focus before ok starts the cut.
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        cut.windowFocusChanged(true);
        cut.get().findViewById(R.id.tv_ok).performClick();

        // Cutting runs in the background, so the test waits for the publish intent; the output it
        // names must end with cut_video.mp4 and be non-empty.
        waitFor(() -> shadowOf(cut.get()).peekNextStartedActivity() != null);
        Intent publish = shadowOf(cut.get()).getNextStartedActivity();
        assertEquals(PublishActivity.FEED_VIDEO, publish.getIntExtra("Feed_Type", 0));
        java.io.File trimmed = new java.io.File(publish.getStringArrayListExtra("uri").get(0));
        assertTrue(trimmed.getName().endsWith("cut_video.mp4") && trimmed.length() > 0);
    }

    /** A 1280x720 video of the given frame count, about 1.4 MB per frame, made by ffmpeg. */
    private static String video(String path, int frames) throws Exception {
        // Raw, uncompressed frames make the file size follow from the frame count alone, since
        // size and pixel format fix each frame's bytes.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=1280x720:rate=8",
                "-frames:v", "" + frames, "-c:v", "rawvideo", "-pix_fmt", "yuv420p", path).inheritIO().start();
        assertEquals(0, p.waitFor());
        // Width and height are registered for the shadow retriever, which does not read them from
        // the file.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        return path;
    }

    /** From the album: "+", camera, a 800x600 photo, then text and "publish"; back on the album. */
    private ListView publishCameraPhoto(String text) throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                HomeActivity.class).putExtra("TabType", HomeActivity.SOCIAL));
        storageReady();
        home.setup();
        home.get().findViewById(R.id.iv_upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_layout).performClick();
        ShadowActivity shadow = shadowOf(home.get());
        // The camera is started for a result, and its EXTRA_OUTPUT uri names where the photo has
        // to be written.
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        // The photo is written before RESULT_OK is delivered, because the result handler goes on
        // to open PublishActivity for that file.
        photo(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 800, 600);
        shadow.receiveResult(camera, Activity.RESULT_OK, new Intent());

        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, shadow.getNextStartedActivity()).setup().get();
        ((EditText) publish.findViewById(R.id.publish_et)).setText(text);
        publish.findViewById(R.id.activity_base_title_right_tv).performClick();
        // Handing the publish intent back to home through newIntent matches the return to the
        // album; the album list is returned for the caller's checks.
        home.newIntent(shadowOf(publish).getNextStartedActivity());
        return (ListView) home.get().findViewById(R.id.lv_list);
    }
}
