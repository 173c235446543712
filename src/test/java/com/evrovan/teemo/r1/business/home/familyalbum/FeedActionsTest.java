/*
 * Robolectric tests of the family album in HomeActivity: liking, commenting and replying to feeds,
 * deleting one's own comments and feeds, reporting another member's feed, releasing a
 * FeedsHttpManager listener, and measuring the likers row. AlbumTestBase helpers seed feeds and
 * comments on the server, open the album and find rows. feed() and popup() here read back the
 * first server feed and the latest pop-up window. Most UI actions are checked twice: once in the
 * list on screen and once in the server state read through server().
 */
package com.evrovan.teemo.r1.business.home.familyalbum;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.bean.social.httptmp.FeedsHttpManager;
import com.evrovan.teemo.r1.bean.social.httptmp.HttpListener;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.view.AutoWrapLinearlayout;
import com.evrovan.teemo.r1.view.FeedDataView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedActionsTest extends AlbumTestBase {

    @Test
    public void likesCommentsAndRepliesAreShownAndSent() throws Exception {
        // Element 0 of loginInFamily's answer is passed as the second family member's token when
        // commenting.
        List<String> grandma = loginInFamily("13900000002", "13900000003");
        // The other member comments on the logged-in user's new feed, so the feed already has one
        // comment when the album opens.
        comment(grandma.get(0), postFeed("walk", 1000), "nice");

        HomeActivity home = openAlbum();
        final ListView list = (ListView) home.findViewById(R.id.lv_list);
        // The album loads asynchronously, so the test waits until the feed "walk" is shown.
        waitFor(() -> shownDescs(list).contains("walk"));

        row(list, FeedDataView.TagImageView.class, "walk").findViewById(R.id.feed_more_btn).performClick();
        // my own feed: its pop-up deletes, it does not report
        assertEquals(View.GONE, popup().getContentView().findViewById(R.id.feed_report_text).getVisibility());
        assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.feed_delete_text).getVisibility());
        popup().getContentView().findViewById(R.id.feed_like).performClick();
        // The more button is clicked again to get a fresh pop-up for the comment action.
        row(list, FeedDataView.TagImageView.class, "walk").findViewById(R.id.feed_more_btn).performClick();
        popup().getContentView().findViewById(R.id.feed_comment).performClick();
        send(home, "hi");
        // Waiting for the second comment before replying keeps the server order as nice, hi, then
        // thanks, which the check on comment index 2 relies on.
        waitFor(() -> feed().getJSONArray("comments").length() == 2);
        // Tapping another member's comment starts a reply to its author, sent through the same
        // input box.
        row(list, FeedDataView.CommentView.class, "nice").findViewById(R.id.feed_comment_lay).performClick();
        send(home, "thanks");

        // The wait covers both the reply and the like, which reach the server independently.
        waitFor(() -> feed().getJSONArray("comments").length() == 3 && feed().getInt("like_count") == 1);
        JSONObject reply = feed().getJSONArray("comments").getJSONObject(2);
        assertEquals("thanks", reply.getString("comment"));
        assertEquals("grandma", reply.getJSONObject("reply_to").getString("name"));
        assertTrue(texts(row(list, FeedDataView.LikeView.class, "")).contains("爸爸"));
        // The reply line joins the replier's and the author's display names around the reply text.
        assertTrue(texts(row(list, FeedDataView.CommentView.class, "thanks")).contains("爸爸 回复 奶奶: thanks"));
    }

    @Test
    public void deletingOwnCommentAndFeedRemovesThemHereAndOnTheServer() throws Exception {
        loginInFamily("13900000004");
        comment(LoginRepository.getInstance().getToken(), postFeed("old", 1000), "oops");

        HomeActivity home = openAlbum();
        final ListView list = (ListView) home.findViewById(R.id.lv_list);
        waitFor(() -> shownDescs(list).contains("old"));

        // Tapping one's own comment opens a dialog with a delete entry instead of starting a
        // reply.
        row(list, FeedDataView.CommentView.class, "oops").findViewById(R.id.feed_comment_lay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.del_layout).performClick();
        // The comment is gone from the list at once, before the server delete is checked.
        assertTrue(!texts(laidOut(list)).contains("oops"));
        waitFor(() -> feed().getJSONArray("comments").length() == 0);

        // On one's own feed, feed_del deletes after the dialog's OK, and the list empties before
        // the server does.
        row(list, FeedDataView.TagImageView.class, "old").findViewById(R.id.feed_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(0, shownDescs(list).size());
        waitFor(() -> server().getJSONArray("feeds").length() == 0);
    }

    @Test
    public void deletingOwnTextOnlyFeedFromItsPopMenuRemovesItHereAndOnTheServer() throws Exception {
        loginInFamily("13900000007");
        // The "[]" argument posts a feed with no pictures.
        post(LoginRepository.getInstance().getToken(), "words only", 1000, "[]");

        HomeActivity home = openAlbum();
        final ListView list = (ListView) home.findViewById(R.id.lv_list);
        waitFor(() -> shownDescs(list).contains("words only"));

        row(list, FeedDataView.TagImageView.class, "words only").findViewById(R.id.feed_more_btn).performClick();
        // A text-only feed is deleted from the pop-up's delete entry and the same confirmation
        // dialog.
        popup().getContentView().findViewById(R.id.feed_delete_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(0, shownDescs(list).size());
        waitFor(() -> server().getJSONArray("feeds").length() == 0);
    }

    @Test
    public void reportingAFamilyMembersFeedReachesTheServer() throws Exception {
        List<String> grandma = loginInFamily("13900000005", "13900000006");
        // The feed id is kept so the report stored on the server can be matched to this feed.
        long feedId = post(grandma.get(0), "hers", 1000, "[]").feed_id;

        HomeActivity home = openAlbum();
        final ListView list = (ListView) home.findViewById(R.id.lv_list);
        waitFor(() -> shownDescs(list).contains("hers"));
        // another member's feed: its pop-up reports, it does not delete
        row(list, FeedDataView.TagImageView.class, "hers").findViewById(R.id.feed_more_btn).performClick();
        assertEquals(View.GONE, popup().getContentView().findViewById(R.id.feed_delete_text).getVisibility());
        assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.feed_report_text).getVisibility());
        // The pop-up is closed before the row's own button is used.
        popup().dismiss();
        // On another member's feed, the feed_del button is labelled as report.
        TextView report = (TextView) row(list, FeedDataView.TagImageView.class, "hers").findViewById(R.id.feed_del);
        assertEquals(home.getString(R.string.reportbtn), report.getText().toString());
        report.performClick();

        waitFor(() -> home.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()));
        // The server's first report carries the reported feed's id.
        assertEquals(feedId, server().getJSONArray("reports").getJSONObject(0).getLong("id"));
    }

    @Test
    public void aFinishedRequestLetsGoOfItsListener() throws Exception {
        loginInFamily("13900000008");
        long feedId = postFeed("mine", 1000);
        // A one-element array lets the anonymous listener set a flag the test can read.
        final boolean[] answered = {false};
        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                answered[0] = true;
            }

            @Override
            public void onFailure(Object... objects) {
                answered[0] = true;
            }
        };
        // A weak reference does not keep the listener alive, so it tells whether anything else
        // still holds it.
        final WeakReference<HttpListener> held = new WeakReference<>(listener);
        FeedsHttpManager.likeFeeds(feedId, userId, listener);
        // Drops the test's only strong reference; without this the listener could never be
        // collected.
        listener = null;
        waitFor(() -> answered[0]);
        // The garbage collector is called on every check, since a single call need not clear the
        // reference.
        waitFor(() -> {
            System.gc();
            return held.get() == null;
        });
    }

    @Test
    public void theLikersRowMeasuresToTheSpaceItIsGiven() {
        AutoWrapLinearlayout likers = new AutoWrapLinearlayout(RuntimeEnvironment.getApplication(), null);
        for (int i = 0; i < 12; i++) {
            likers.addView(new TextView(RuntimeEnvironment.getApplication()));
        }
        // Twelve children are offered an exact width of 300 and at most 40 of height.
        likers.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.AT_MOST));
        // The AndState values include MEASURED_STATE_TOO_SMALL, so equality with 300 and 40 means
        // the row took exactly the space given, with no too-small flag set.
        assertEquals(300, likers.getMeasuredWidthAndState());
        assertEquals(40, likers.getMeasuredHeightAndState());
    }

    private JSONObject feed() throws Exception {
        // Tests that call this post a single feed, so index 0 is that feed.
        return server().getJSONArray("feeds").getJSONObject(0);
    }

    private static PopupWindow popup() {
        // The main looper is idled first so a pop-up posted by the last click is shown before it
        // is fetched.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void send(HomeActivity home, String text) {
        ((EditText) home.findViewById(R.id.et_sendmessage)).setText(text);
        home.findViewById(R.id.btn_send).performClick();
    }
}
