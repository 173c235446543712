/*
 * Checks the family banner from two sides. In the UI test, a tap on the banner leads to the
 * camera, then a crop with aspectX 16, then an upload that StandIn records. In the queue test,
 * tasks go straight into SingleTaskPublic's queue while StandIn is told to fail banner uploads.
 * answer plays the external camera and crop screens by writing a JPEG to the requested output URI
 * and returning RESULT_OK, so the app reads a real file.
 */
package com.evrovan.teemo.r1.business.home.familyalbum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemBean;
import com.evrovan.teemo.r1.bean.social.httptmp.SingleTaskPublic;
import com.evrovan.teemo.r1.business.home.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerTest extends AlbumTestBase {

    @Test
    public void aCroppedCameraPhotoBecomesTheFamilyBanner() throws Exception {
        loginInFamily("13900000011");
        // A posted feed gives the album a row to wait for, which shows the page has loaded before
        // the banner is clicked.
        postFeed("first", 1000);
        HomeActivity home = openAlbum();
        waitFor(() -> shownDescs(home.findViewById(R.id.lv_list)).contains("first"));

        home.findViewById(R.id.feed_banner_image).performClick();
        // The latest dialog is the chooser the banner click opened; its camera entry starts the
        // capture request checked next.
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_layout).performClick();
        ShadowActivity shadow = shadowOf(home);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture result carries an empty intent; the photo itself goes to the capture
        // request's EXTRA_OUTPUT.
        answer(shadow, camera, 800, 600, new Intent());

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(16, crop.getIntExtra("aspectX", 0));
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 1280 x 720 JPEG, 16:9, is written to the crop's output, and the result's data extra
        // points back at that same URI.
        answer(shadow, crop, 1280, 720, new Intent().putExtra("data", cropped));

        // The upload runs in the background, so StandIn is polled until a banner list exists; then
        // its width and the banner path in its large URL are checked.
        waitFor(() -> server().optJSONArray("banner") != null);
        JSONObject banner = server().getJSONArray("banner").getJSONObject(0);
        assertEquals(1280, banner.getInt("width"));
        assertTrue(banner.getJSONObject("photos").getString("large").contains("%2Falbum%2Fbanner%2F"));
    }

    @Test
    public void failedBannerUploadsAreRetriedInTurnAndTasksAfterABannerStillRun() throws Exception {
        loginInFamily("13900000012");
        long feedId = postFeed("first", 1000);
        // StandIn fails the banner upload path three times, and its failed map counts those
        // failures.
        StandIn.call("/test/album/fail", "path=/social/banner/upload.do&times=3");
        SingleTaskPublic.getInstance().addTask(banner(1280, 720));
        SingleTaskPublic.getInstance().addTask(like(feedId, 1));
        // Both must hold together: the like queued after the banner was applied and all three
        // banner failures were used up, so a failing banner did not stop the task behind it.
        waitFor(() -> server().getJSONArray("feeds").getJSONObject(0).getInt("like_count") == 1
                && server().getJSONObject("failed").optInt("/social/banner/upload.do") == 3);

        // With no failures left, a second banner and a second like are queued; the like count back
        // at 0 shows that like ran, and the first banner entry is then the 640-wide one.
        SingleTaskPublic.getInstance().addTask(banner(640, 360));
        SingleTaskPublic.getInstance().addTask(like(feedId, 2));
        waitFor(() -> server().getJSONArray("feeds").getJSONObject(0).getInt("like_count") == 0);
        assertEquals(640, server().getJSONArray("banner").getJSONObject(0).getInt("width"));
    }

    /**
     * Builds a queued like on feedId by the logged-in user; userId must already be set by
     * loginInFamily, and likeId tells the two like tasks apart.
     */
    private SingleTaskPublic.LikeTask like(long feedId, long likeId) {
        SingleTaskPublic.LikeTask like = new SingleTaskPublic.LikeTask();
        like.feedId = feedId;
        like.user_id = userId;
        like.like_id = likeId;
        return like;
    }

    /**
     * Writes a width x height JPEG under the app's files folder, named by width so the two banners
     * are different files, and wraps its path and width in a banner task; the height is kept only
     * in the file.
     */
    private static SingleTaskPublic.BannerPublicTask banner(int width, int height) {
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/banner" + width + ".jpg";
        photo(path, width, height);
        SingleTaskPublic.BannerPublicTask banner = new SingleTaskPublic.BannerPublicTask();
        banner.imgs = new FeedItemBean.Imgs();
        banner.imgs.localPath = path;
        banner.imgs.width = width;
        return banner;
    }

    /** Plays the camera or crop screen: writes a photo where it was asked to, then answers. */
    private static void answer(ShadowActivity shadow, Intent request, int width, int height, Intent result) throws Exception {
        Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a file URI whose path is opened directly, so the request must carry
        // EXTRA_OUTPUT.
        FileOutputStream stream = new FileOutputStream(out.getPath());
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, stream);
        stream.close();
        // Delivers the answer to the activity's onActivityResult as if the external screen had
        // returned.
        shadow.receiveResult(request, Activity.RESULT_OK, result);
    }
}
