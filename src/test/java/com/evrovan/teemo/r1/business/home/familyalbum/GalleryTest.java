/*
 * Robolectric tests of the photo gallery that PublishActivity opens: swiping between photos,
 * double-tap zoom, saving by long press, deleting, and the result handed back to the publish
 * screen. photos() writes camera images into DCIM, and publishAndTapFirst opens the publish screen
 * with them and taps the first photo. Each test builds GalleryViewActivity from the intent the
 * publish screen started. swipeLeft and tap send hand-made touch events and then advance the main
 * looper so the resulting scroll or zoom completes.
 */
package com.evrovan.teemo.r1.business.home.familyalbum;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.business.home.familyalbum.gallery.ImageItem;
import com.evrovan.teemo.r1.business.home.familyalbum.imagezoom.ImageViewTouch;
import com.evrovan.teemo.r1.constants.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends AlbumTestBase {

    @Test
    public void thePhotosOfAPostAreSwipedZoomedSavedAndDeleted() throws Exception {
        ArrayList<String> paths = photos("a", "b", "c");
        PublishActivity publish = publishAndTapFirst(paths);
        GridView grid = (GridView) publish.findViewById(R.id.publish_iv_grid);
        // The intent is kept both to build the gallery and later to return the gallery's result to
        // the same request.
        ShadowActivity.IntentForResult open = shadowOf(publish).getNextStartedActivityForResult();

        GalleryViewActivity gallery = Robolectric.buildActivity(GalleryViewActivity.class, open.intent).setup().get();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.viewer);
        // Swiping from the first photo lands on page 1, the second photo.
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());

        // The page is found by the path in its tag, since the ViewPager's child order need not
        // match page positions.
        ImageViewTouch shown = page(pager, paths.get(1));
        waitFor(() -> shown.getDrawable() != null);
        tap(shown);
        tap(shown);
        // Two taps in a row make a double tap, which should zoom the photo beyond 1.5 times.
        waitFor(() -> shown.getScale() > 1.5f);

        // The count is taken before the save; a missing folder counts as 0.
        int saved = count(Constants.SAVEPICPATH);
        shown.performLongClick();
        // The dialog's content entry saves the shown photo, adding one file to the folder.
        ShadowDialog.getLatestDialog().findViewById(R.id.content).performClick();
        assertEquals(saved + 1, count(Constants.SAVEPICPATH));

        // Deleting the shown second photo after the OK leaves 2 pages out of 3.
        gallery.findViewById(R.id.iv_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(2, pager.getAdapter().getCount());
        // The title bar's back arrow sets ImageList as result, so with "b" deleted its index 1 is
        // "c".
        gallery.findViewById(R.id.activity_base_title_left_iv).performClick();
        ShadowActivity shadowGallery = shadowOf(gallery);
        ArrayList<ImageItem> left = (ArrayList<ImageItem>) shadowGallery.getResultIntent().getSerializableExtra("ImageList");
        assertEquals(paths.get(2), left.get(1).imagePath);

        // Returning that result to the publish screen leaves its grid with 3 items.
        shadowOf(publish).receiveResult(open.intent, Activity.RESULT_OK, shadowGallery.getResultIntent());
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void aPhotoDeletedInTheGalleryIsReportedOnBack() throws Exception {
        ArrayList<String> paths = photos("d", "e");
        PublishActivity publish = publishAndTapFirst(paths);
        GalleryViewActivity gallery = Robolectric.buildActivity(GalleryViewActivity.class,
                shadowOf(publish).getNextStartedActivityForResult().intent).setup().get();

        gallery.findViewById(R.id.iv_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Leaving by the back key sets deleteItems as result; the gallery opened on the first
        // photo, so that photo is the one deleted.
        gallery.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        List<ImageItem> deleted = (List<ImageItem>) shadowOf(gallery).getResultIntent().getSerializableExtra("deleteItems");
        assertEquals(1, deleted.size());
        assertEquals(paths.get(0), deleted.get(0).imagePath);
    }

    /** Ready storage with a camera photo in DCIM for each name; answers their paths. */
    private static ArrayList<String> photos(String... names) {
        // External storage is made ready before any photo is written into it.
        storageReady();
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            paths.add(Environment.getExternalStorageDirectory() + "/DCIM/" + name + ".jpg");
            // Writes an 800 by 600 photo at the path just added.
            photo(paths.get(paths.size() - 1), 800, 600);
        }
        return paths;
    }

    /** The publish screen with the photos at paths, its first photo tapped to open the gallery. */
    private static PublishActivity publishAndTapFirst(ArrayList<String> paths) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class)
                .putStringArrayListExtra("uri", paths).putExtra("Feed_Type", PublishActivity.FEED_PIC);
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
        GridView grid = (GridView) publish.findViewById(R.id.publish_iv_grid);
        // getView builds a cell for position 0 outside any layout pass, and clicking its image
        // starts the gallery for a result.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.image).performClick();
        return publish;
    }

    private static int count(String dir) {
        String[] names = new File(dir).list();
        // File.list() answers null for a missing folder, which counts as 0.
        return names == null ? 0 : names.length;
    }

    private static ImageViewTouch page(ViewPager pager, String path) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (path.equals(((ImageItem) page.getTag()).imagePath)) {
                return (ImageViewTouch) page.findViewById(R.id.iv_large);
            }
        }
        // Fails the test if no created page shows that path.
        throw new AssertionError("no page of " + path);
    }

    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        // A drag from x 400 to x 50: ten moves of 35 pixels, 10 ms apart (400 - 10 * 35 = 50),
        // with the up event at 110 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 400 - i * 35, 300, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 50, 300, 0));
        // Idles the main looper for a second so the pager's page-settle animation finishes.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 200, 0));
        // Only 100 ms pass after each tap, so a second tap right after stays within the double-tap
        // timeout.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
