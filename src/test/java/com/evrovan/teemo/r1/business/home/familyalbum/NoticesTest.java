/*
 * Covers comment notices, which reach the app as TCP messages of type 59. In the first test
 * StandIn pushes a real notice over a TcpHost connection after grandma comments, and the test
 * follows the notice list into the feed detail. The second test hands a built notice straight to
 * TcpMessageProcessor and deletes it with a long press. In the notice list one row comes before
 * the notices, so the first notice is at position 1.
 */
package com.evrovan.teemo.r1.business.home.familyalbum;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.tcp.DataWrapper;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.business.home.familyalbum.commentlist.FeedCommentListActivity;
import com.evrovan.teemo.r1.business.home.familyalbum.commentlist.FeedItemDetailActivity;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.datasource.source.local.social.TimeLineDao;
import com.evrovan.teemo.r1.tcp.TcpHost;
import com.evrovan.teemo.r1.tcp.business.TcpMessageProcessor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest extends AlbumTestBase {

    @Test
    public void aCommentNoticeIsListedAndOpensTheFeedWithItsComments() throws Exception {
        List<String> grandma = loginInFamily("13900000031", "13900000032");
        long feedId = postFeed("picnic", 1000);
        MyApplication.getInstance().initData();
        TcpHost tcp = TcpHost.connect();
        // grandma comments through the stand-in, which tells the family over TCP (type 59)
        comment(grandma.get(0), feedId, "so cute");
        // The pushed notice is handled away from the test thread, so TimeLineDao is polled until
        // it holds a comment list for the user.
        waitFor(() -> TimeLineDao.getInstance().getCommentList(userId + "") != null);

        HomeActivity home = openAlbum();
        // The one comment notice gives a red-point count of 1.
        assertEquals("1", ((TextView) home.findViewById(R.id.layout_bg).findViewById(R.id.tv_redpoint_num)).getText().toString());
        home.findViewById(R.id.iv_leftBtn).performClick();
        // The click only records the started intent, and the list activity is built from it here.
        FeedCommentListActivity notices = Robolectric.buildActivity(FeedCommentListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = (ListView) notices.findViewById(R.id.listview);
        // Position 1 is the first notice; its row shows the sender's role name and the comment
        // text.
        String row = texts(list.getAdapter().getView(1, null, list));
        assertTrue(row, row.contains("奶奶") && row.contains("so cute"));

        // Clicking position 1 starts the detail of that notice's feed, built the same way below.
        list.performItemClick(null, 1, 0);
        FeedItemDetailActivity detail = Robolectric.buildActivity(FeedItemDetailActivity.class,
                shadowOf(notices).getNextStartedActivity()).setup().get();
        TextView desc = (TextView) detail.findViewById(R.id.tv_content);
        // The detail loads its feed asynchronously, so its text is polled.
        waitFor(() -> "picnic".equals(desc.getText().toString()));
        // my own feed: the detail's pop-up offers 删除
        detail.findViewById(R.id.feed_more_btn).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.widget.PopupWindow pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(View.VISIBLE, pop.getContentView().findViewById(R.id.feed_delete_text).getVisibility());
        pop.dismiss();
        ListView comments = (ListView) detail.findViewById(R.id.listview);
        assertTrue(texts(laidOut(comments)).contains("so cute"));

        // grandma's like reaches the open detail over TCP 59: the feed's first like shows
        View likes = detail.findViewById(R.id.feed_like_lay);
        // With no likes yet, the like area starts hidden.
        assertEquals(View.GONE, likes.getVisibility());
        HashMap<String, String> like = new HashMap<>();
        like.put("feed_id", feedId + "");
        like.put("token", grandma.get(0));
        // The like goes out over HTTP, and the open detail learns of it only through the TCP push,
        // so its like area is polled.
        HttpManager.getSimpleDefaultService().likeFeeds(like).toBlocking().first();
        waitFor(() -> likes.getVisibility() == View.VISIBLE);
        // Closes the connection this test opened.
        tcp.close();
    }

    @Test
    public void aLongPressedNoticeIsDeletedByItsOkButton() throws Exception {
        loginInFamily("13900000033");
        // No server push here: the notice goes straight to the message handler, with feed 5 and
        // comment 6 given only as numbers in the message.
        notice("n2", 5, 6, "old news");
        FeedCommentListActivity notices = Robolectric.buildActivity(FeedCommentListActivity.class).setup().get();
        ListView list = (ListView) notices.findViewById(R.id.listview);
        // Footers are subtracted, leaving the notice and the one row before it.
        assertEquals(2, list.getCount() - list.getFooterViewsCount());

        // The listener is called directly, with a null view and position 1, the notice row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        TextView ok = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok);
        assertEquals("确定", ok.getText().toString());
        ok.performClick();
        // Only the notice row is gone; the row before it stays.
        assertEquals(1, list.getCount() - list.getFooterViewsCount());
    }

    /** What the server pushes over the TCP connection when grandma comments on a feed. */
    private void notice(String id, long feedId, long commentId, String text) throws Exception {
        // The sender takes the id after the father's, with the role name that notice rows show.
        JSONObject sender = new JSONObject().put("user_id", userId + 1).put("name", "grandma").put("role_name", "奶奶");
        JSONObject notice = new JSONObject().put("notice_id", id).put("notice_type", "comment").put("feed_id", feedId)
                .put("comment_id", commentId).put("content", text).put("stamp", System.currentTimeMillis())
                .put("user_id", LoginRepository.getInstance().getUserId()).put("sender", sender).put("feed_type", 1);
        DataWrapper dw = new DataWrapper();
        dw.type = 59;
        // The notice travels as UTF-8 JSON bytes, which keeps the Chinese role name intact.
        dw.bytes = notice.toString().getBytes("UTF-8");
        // The type 59 is passed twice, inside the wrapper and as the argument.
        TcpMessageProcessor.HandlerWithTcpMessage(dw, 59);
    }
}
