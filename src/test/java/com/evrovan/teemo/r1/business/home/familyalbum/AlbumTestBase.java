/*
 * Sets up the family-album Robolectric tests and gives them shared steps. Accounts and a family
 * are built through StandIn calls, feeds and comments go through the app's own HTTP service,
 * HomeActivity opens on its social tab, and helpers read what the album list shows. loginInFamily
 * must run first, because it sets userId and the login token that postFeed, server and the
 * subclasses' like tasks use. The view helpers run the main looper before reading views. waitFor
 * is the common way to poll both the UI and StandIn's stored state until a condition holds or ten
 * seconds pass.
 */
package com.evrovan.teemo.r1.business.home.familyalbum;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemBean;
import com.evrovan.teemo.r1.bean.social.bean.PostTimeLineResult;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.repository.UserRepository;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.manager.R1UserManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared set-up of the family-album tests: a logged-in parent in a family of the server stand-in.
 */
public abstract class AlbumTestBase {

    /**
     * Set by loginInFamily from StandIn.login and zero until then; subclasses use it as the
     * logged-in member's id, for example on local feeds and like tasks.
     */
    protected long userId;

    /**
     * Logs a new account in as the family's father; each other mobile joins as grandma, and its
     * token is returned in order. The app then loads its user info.
     */
    protected List<String> loginInFamily(String mobile, String... others) {
        List<String> tokens = new ArrayList<>();
        // Every exception from StandIn or JSON parsing is rethrown unchecked, so a failed setup
        // ends the test at once instead of leaving a half-built family.
        try {
            userId = StandIn.login(mobile);
            // The father's call carries only his token, and StandIn replies with the new family's
            // id, which every later member joins.
            String familyId = new JSONObject(StandIn.call("/test/album/family",
                    "token=" + LoginRepository.getInstance().getToken())).getString("family_id");
            for (String other : others) {
                // Each extra mobile gets its own account with the name grandma; its token is what
                // the join call and the caller use.
                String token = new JSONObject(StandIn.call("/test/user/add", "name=grandma&mobile=" + other)).getString("token");
                // The returned tokens keep the order of others, so tokens.get(0) belongs to the
                // first extra mobile.
                StandIn.call("/test/album/family", "role_name=%E5%A5%B6%E5%A5%B6&family_id=" + familyId + "&token=" + token);
                tokens.add(token);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The user info loads asynchronously, so waitFor polls until both the current family and
        // the father's own member record are present before any screen is opened.
        UserRepository.getInstance().updateUserInfo();
        waitFor(() -> R1UserManager.getInstance().getCurrentFamily() != null
                && R1UserManager.getInstance().findMemberById(userId + "") != null);
        return tokens;
    }

    /** Posts a one-photo feed as the logged-in user through the app's request service. */
    protected long postFeed(String desc, long feedTime) {
        // The single picture has fixed photo keys and a 4 x 3 size; only feed_id is kept from the
        // server's reply.
        return post(LoginRepository.getInstance().getToken(), desc, feedTime,
                "[{\"photos\":{\"tiny\":\"t\",\"small\":\"s\",\"large\":\"l\",\"original\":\"o\"},\"width\":4,\"height\":3}]").feed_id;
    }

    /** Posts a feed with the given pictures (JSON) as the token's user. */
    protected static PostTimeLineResult post(String token, String desc, long feedTime, String content) {
        HashMap<String, String> params = new HashMap<>();
        params.put("desc", desc);
        params.put("feed_type", "1");
        params.put("feed_time", feedTime + "");
        params.put("token", token);
        params.put("content", content);
        // toBlocking().first() waits on the test thread for the request's first result, so the
        // feed exists on the server before this returns; a failed request throws here.
        return HttpManager.getSimpleDefaultService().postTimeLineNew(params).toBlocking().first().getData();
    }

    /** Comments on a feed as the token's user; returns the comment's id. */
    protected static long comment(String token, long feedId, String text) {
        HashMap<String, String> params = new HashMap<>();
        params.put("feed_id", feedId + "");
        params.put("comment", text);
        params.put("token", token);
        // The reply carries the feed's whole comment list, and the new comment is taken as its
        // last entry; an empty list would throw on get(-1).
        List<FeedItemBean.Comments> all = HttpManager.getSimpleDefaultService().replyFeedItem(params).toBlocking().first().getData().comments;
        return all.get(all.size() - 1).id;
    }

    /** Writes a JPEG photo of the given size, as a camera would. */
    protected static void photo(String path, int width, int height) {
        try {
            // Parent folders are created first so paths under a fresh DCIM or files folder can be
            // written; mkdirs' result is not checked, and a folder that still is missing surfaces
            // as the IOException below.
            new java.io.File(path).getParentFile().mkdirs();
            java.io.FileOutputStream out = new java.io.FileOutputStream(path);
            // A blank ARGB_8888 bitmap compressed at quality 80 gives a real JPEG file whose pixel
            // size is width x height.
            android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the stand-in stored for the user's family. */
    protected JSONObject server() {
        try {
            // The token picks the family; the reply's keys, such as feeds, banner, reports and
            // failed, are read by the subclasses.
            return new JSONObject(StandIn.call("/test/album/feeds", "token=" + LoginRepository.getInstance().getToken()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The phone's storage is mounted and has room. */
    protected static void storageReady() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // StatFs queries on the external storage folder then report 100000 blocks in total, all
        // free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /**
     * Builds HomeActivity on its SOCIAL tab through setup(), which runs create, start, resume and
     * visible; storage is made ready first because the activity is created inside this call.
     */
    protected HomeActivity openAlbum() {
        storageReady();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("TabType", HomeActivity.SOCIAL);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /** The feed texts the album list shows, top to bottom. */
    protected static List<String> shownDescs(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is bound fresh with no recycled view, so this reads what the adapter holds
            // regardless of what is on screen; rows with no visible feed_text_desc, such as a
            // header, add nothing.
            View row = adapter.getView(i, null, list);
            TextView desc = row == null ? null : (TextView) row.findViewById(R.id.feed_text_desc);
            if (desc != null && desc.getVisibility() == View.VISIBLE) {
                out.add(desc.getText().toString());
            }
        }
        return out;
    }

    /** The first row on screen of the given type whose texts contain text. */
    protected static <T extends View> T row(ListView list, Class<T> type, String text) {
        // Unlike shownDescs this searches the laid-out child views, so it returns a real row whose
        // clicks reach the activity; the 4000-pixel-tall layout makes every row within that height
        // a child.
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // texts ends every text with a newline, so contains matches any part of any text; an
            // empty text matches every row of the type, and the first one wins.
            if (type.isInstance(child) && texts(child).contains(text)) {
                return type.cast(child);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " with " + text);
    }

    /** The list after pending work ran, laid out tall enough to show every row. */
    protected static <T extends View> T laidOut(T list) {
        // Pending main-thread work such as adapter updates runs before measuring; the exact 480 x
        // 4000 size forces a full layout pass.
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** All texts of a view and its descendants. */
    protected static String texts(View view) {
        if (view instanceof TextView) {
            // A TextView ends the walk: its text plus a newline separator.
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(texts(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Runs the main looper (its clock too) until the condition holds, for at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) {
        // The deadline is wall-clock time, so the ten seconds count real time spent, not the
        // looper's clock.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                // Each round moves the main looper's clock forward 20 ms, running timed messages
                // that come due, then sleeps 20 ms so work on other threads, such as HTTP replies,
                // can progress.
                ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        } catch (AssertionError | RuntimeException e) {
            // Assertion failures and unchecked exceptions from the condition pass through as they
            // are; only checked ones are wrapped.
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
