package com.evrovan.teemo.r1.business.home.familyalbum;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemBean;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.datasource.source.local.social.TimeLineDao;
import com.evrovan.teemo.r1.view.waterfall.PullLoadListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
            postFeed("feed " + i, i * 1000L);
        }
        // a feed that failed to send stays on the phone
        FeedItemBean local = new FeedItemBean();
        local.id = 77;
        local.feed_type = 1;
        local.desc = "unsent";
        local.feed_time = 20000;
        local.user.user_id = userId;
        local.upload_num = 3;
        TimeLineDao.getInstance().insertFeed(local);
        TimeLineDao.getInstance().insertPics(local.id, Collections.singletonList(new FeedItemBean.Imgs()));

        HomeActivity home = openAlbum();
        final PullLoadListView list = (PullLoadListView) home.findViewById(R.id.lv_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownDescs(list).contains("feed 12");
            }
        });
        List<String> shown = shownDescs(list);
        assertEquals("unsent", shown.get(0));
        assertEquals(11, shown.size());
        assertTrue(!shown.contains("feed 2"));

        list.setSelection(list.getCount() - 1);
        list.layout(0, 0, 480, 800);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300, 0));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownDescs(list).contains("feed 1");
            }
        });
        assertEquals(13, shownDescs(list).size());
    }
}
