/*
 * Checks the album list's paging and pull gestures against twelve server feeds and one unsent feed
 * stored only on the phone. The first page shows the local feed on top plus ten server feeds, so
 * the two oldest are missing. A pull down refreshes and picks up a thirteenth feed, and a pull up
 * from the last row loads the older page. drag gives the list a full down, move and up touch
 * sequence, and the test draws frames so the list's scroller runs.
 */
package com.evrovan.teemo.r1.business.home.familyalbum;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemBean;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.datasource.source.local.social.TimeLineDao;
import com.evrovan.teemo.r1.view.waterfall.PullLoadListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedListTest extends AlbumTestBase {

    @Test
    public void showsServerPagesAndUnsentFeedsAndLoadsMoreOnPullUp() {
        loginInFamily("13900000001");
        for (int i = 1; i <= 12; i++) {
            // Feed times rise with i, so feed 12 is the newest and feed 1 the oldest.
            postFeed("feed " + i, i * 1000L);
        }
        // a feed that failed to send stays on the phone
        FeedItemBean local = new FeedItemBean();
        // Stored only in TimeLineDao, with the current user's id, one empty picture and feed_time
        // 20000, later than every server feed.
        local.id = 77;
        local.feed_type = 1;
        local.desc = "unsent";
        local.feed_time = 20000;
        local.user.user_id = userId;
        local.upload_num = 3;
        TimeLineDao.getInstance().insertFeed(local);
        TimeLineDao.getInstance().insertPics(local.id, Collections.singletonList(new FeedItemBean.Imgs()));

        // a person's finger puts the screen in touch mode
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        final HomeActivity home = openAlbum();
        final PullLoadListView list = (PullLoadListView) home.findViewById(R.id.lv_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownDescs(list).contains("feed 12");
            }
        });
        // shown.get(0) is the local feed, so 11 rows mean ten server feeds, feed 12 down to feed
        // 3; feed 2 is not loaded yet.
        List<String> shown = shownDescs(list);
        assertEquals("unsent", shown.get(0));
        assertEquals(11, shown.size());
        assertTrue(!shown.contains("feed 2"));

        // The pull-to-refresh header takes no room at rest; a pull down refreshes, and then it is
        // gone again.
        final View header = list.getAdapter().getView(0, null, list);
        // Position 0 of the adapter is the header view itself, whose height is zero at rest.
        assertEquals(0, header.getHeight());
        // Posted after the first page loaded, so only a refresh can bring it in.
        postFeed("feed 13", 13000L);
        // A 300-pixel downward drag from y 100 to y 400.
        drag(list, 100, 400);
        // each frame drawn runs the list's scroller, which slides the header away
        final Canvas frame = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            home.getWindow().getDecorView().draw(frame);
            return shownDescs(list).contains("feed 13") && header.getHeight() == 0;
        });

        // Selecting the last row and laying the list out at 480 x 800 puts its end on screen, so
        // the drag from 500 up to 300 is a pull up at the bottom.
        list.setSelection(list.getCount() - 1);
        ShadowLooper.idleMainLooper();
        list.layout(0, 0, 480, 800);
        drag(list, 500, 300);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownDescs(list).contains("feed 1");
            }
        });
        // Thirteen server feeds plus the local one.
        assertEquals(14, shownDescs(list).size());
    }

    /** A finger put down at fromY, moved to toY in steps and lifted. */
    private static void drag(PullLoadListView list, int fromY, int toY) {
        // All events share the down time t, moves come 10 ms apart and the up at t + 110; for
        // fromY 100 and toY 400 the moves pass 130, 160 and so on up to 400, by integer division
        // of (toY - fromY) * i / 10.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, toY, 0));
    }
}
