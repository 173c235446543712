/*
 * Robolectric tests of the friend screens for a logged-in family's R1: the pending-request list,
 * the request screen, device search, and the friend info screen with rename and delete. Before
 * each test, twoFamilies makes a second account with its own R1 "Lily" through StandIn calls, then
 * logs the app in with the parent's R1 "Tom". Each test drives activities by clicks and checks
 * both the screen and the friendship state read back through call. Steps the UI does not take,
 * such as sending or confirming a request, go straight to the server with the right token:
 * lilyToken for Lily's side, token() for the logged-in parent.
 */
package com.evrovan.teemo.r1.business.devmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.business.devmanager.friend.FriendActivity;
import com.evrovan.teemo.r1.business.devmanager.friend.friendapply.FriendApplyActivity;
import com.evrovan.teemo.r1.business.devmanager.friend.friendinfo.ChangeNickNameActivity;
import com.evrovan.teemo.r1.business.devmanager.friend.friendinfo.FriendInfoActivity;
import com.evrovan.teemo.r1.business.devmanager.friend.friendsearch.FriendSearchActivity;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.evrovan.teemo.r1.business.devmanager.DevManagerTests.deliverReports;
import static com.evrovan.teemo.r1.business.devmanager.DevManagerTests.device;
import static com.evrovan.teemo.r1.business.devmanager.DevManagerTests.loginWithDevice;
import static com.evrovan.teemo.r1.business.devmanager.DevManagerTests.newPhone;
import static com.evrovan.teemo.r1.business.devmanager.DevManagerTests.start;
import static com.evrovan.teemo.r1.business.devmanager.DevManagerTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * The parent's R1 from loginWithDevice; its user_id is the friend_id in every request sent to
     * this family.
     */
    private DeviceBean mine;
    /**
     * Lily's R1, created under lilyToken; its house_number is the value the search test types in.
     */
    private DeviceBean lily;
    /**
     * The second family's token, separate from the one LoginRepository holds; every call made as
     * Lily's side passes it.
     */
    private String lilyToken;

    /** The parent's R1, and another family's R1 "Lily" (house number lilyNumber). */
    @Before
    public void twoFamilies() throws Exception {
        // Only the token is kept from the /test/user/add answer; this account is never logged into
        // the app.
        lilyToken = new JSONObject(StandIn.call("/test/user/add", "mobile=" + newPhone())).getString("token");
        // The house number is another newPhone() value, and aFoundDeviceIsAskedToBeFriends expects
        // exactly one search hit for it.
        lily = device(lilyToken, "name=Lily&house_number=" + newPhone());
        // Runs last so that LoginRepository holds the parent's login by the time any test calls
        // token().
        mine = loginWithDevice("name=Tom");
    }

    /**
     * The token is appended as the last query parameter, after whatever query the caller built.
     */
    private static String call(String path, String query, String token) {
        return StandIn.call(path, query + "&token=" + token);
    }

    private String token() {
        // Read at call time, so after twoFamilies it is the parent's token, not Lily's.
        return LoginRepository.getInstance().getToken();
    }

    /** Lily's R1 asks to be friends with the parent's R1; answers the request id. */
    private long lilyAsks() throws Exception {
        // Sent as Lily (baby_id is Lily, friend_id is the parent's R1) with Lily's token; the
        // nick_name is the name the list row later shows.
        call("/friendship/addfriend/request.do", "baby_id=" + lily.user_id + "&friend_id=" + mine.user_id + "&nick_name=Lily", lilyToken);
        // Takes the first pending entry, so each test calls this before sending any other request
        // to the parent's R1.
        return new JSONObject(call("/friendship/pendings.do", "user_id=" + mine.user_id, token()))
                .getJSONArray("pending").getJSONObject(0).getLong("request_id");
    }

    private JSONArray friends(DeviceBean device, String token) throws Exception {
        // Reads the list as seen from device's side with that side's token; tests read both sides
        // to check a friendship is mutual.
        return new JSONObject(call("/friendship/getfriends.do", "user_id=" + device.user_id, token)).getJSONArray("friends");
    }

    /** The row of the list whose tv_name shows name and which holds the view id, or null. */
    private static View row(Activity activity, String name, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // Only child views that are laid out are scanned, so a row scrolled out of the list is not
        // found; a missing list also yields null.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView tv = (TextView) row.findViewById(R.id.tv_name);
            // The id check tells a pending row (with iv_aggree_btn) apart from a friend row (with
            // iv_friendtype) that shows the same name.
            if (tv != null && name.contentEquals(tv.getText()) && row.findViewById(id) != null) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void aPendingRequestIsAcceptedIntoTheFriendList() throws Exception {
        lilyAsks();
        final FriendActivity activity = start(FriendActivity.class, mine);
        // The pending list loads asynchronously, so the test waits for Lily's request row before
        // clicking.
        waitUntil(() -> row(activity, "Lily", R.id.iv_aggree_btn) != null);

        row(activity, "Lily", R.id.iv_aggree_btn).findViewById(R.id.iv_aggree_btn).performClick();
        // Both conditions must hold, so the wait ends only once Lily's row has changed from a
        // request row to a friend row, not merely when a friend row also appears.
        waitUntil(() -> row(activity, "Lily", R.id.iv_friendtype) != null && row(activity, "Lily", R.id.iv_aggree_btn) == null);
        // DeviceBean ids are strings and the server answers numbers, hence the parse; both sides
        // must list the other.
        assertEquals(Long.parseLong(lily.user_id), friends(mine, token()).getJSONObject(0).getLong("user_id"));
        assertEquals(Long.parseLong(mine.user_id), friends(lily, lilyToken).getJSONObject(0).getLong("user_id"));
    }

    @Test
    public void aRequestOpenedFromTheListIsIgnored() throws Exception {
        lilyAsks();
        final FriendActivity list = start(FriendActivity.class, mine);
        waitUntil(() -> row(list, "Lily", R.id.iv_aggree_btn) != null);
        // Clicking the row itself, not its accept button, starts FriendApplyActivity; the shadow
        // only records the intent, so the test builds that activity from it.
        row(list, "Lily", R.id.iv_aggree_btn).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(FriendApplyActivity.class.getName(), intent.getComponent().getClassName());

        final FriendApplyActivity apply = Robolectric.buildActivity(FriendApplyActivity.class, intent).setup().get();
        assertEquals("Lily", ((TextView) apply.findViewById(R.id.nickname)).getText().toString());
        apply.findViewById(R.id.btn_friend_ignore).performClick();
        // Ignoring the request closes the screen.
        waitUntil(apply::isFinishing);
        assertEquals("已忽略好友申请", ShadowToast.getTextOfLatestToast());
        // After ignoring, the request is gone from the pending list and no friendship was made.
        assertEquals(0, new JSONObject(call("/friendship/pendings.do", "user_id=" + mine.user_id, token())).getJSONArray("pending").length());
        assertEquals(0, friends(mine, token()).length());
    }

    @Test
    public void anOpenRequestClosesOnlyOnNewsForItsOwnR1() throws Exception {
        lilyAsks();
        // A second R1 in the parent's own family, created with the parent's token.
        DeviceBean sam = device(token(), "name=Sam");
        final FriendActivity list = start(FriendActivity.class, mine);
        waitUntil(() -> row(list, "Lily", R.id.iv_aggree_btn) != null);
        row(list, "Lily", R.id.iv_aggree_btn).performClick();
        final FriendApplyActivity apply = Robolectric.buildActivity(FriendApplyActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();

        // the family's other R1 is asked too: its notice leaves this request open
        call("/friendship/addfriend/request.do", "baby_id=" + lily.user_id + "&friend_id=" + sam.user_id + "&nick_name=Lily", lilyToken);
        deliverReports(sam);
        // Running everything queued on the main looper first means the assertFalse below cannot
        // pass just because Sam's notice had not been handled yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(apply.isFinishing());
        deliverReports(mine);
        // A notice for the R1 the request was sent to closes the open request screen.
        waitUntil(apply::isFinishing);
    }

    @Test
    public void aFoundDeviceIsAskedToBeFriends() throws Exception {
        final FriendSearchActivity search = start(FriendSearchActivity.class, mine);
        final RecyclerView results = (RecyclerView) search.findViewById(R.id.list);
        ((EditText) search.findViewById(R.id.activity_base_title_tv)).setText(lily.house_number);
        search.findViewById(R.id.activity_base_title_right_tv).performClick();
        // Exactly one result is expected for Lily's house number.
        waitUntil(() -> results.getChildCount() == 1);
        assertEquals("Lily", ((TextView) results.getChildAt(0).findViewById(R.id.friend_name)).getText().toString());

        // Opening a result shows friend_action within the same search activity instead of starting
        // a new one.
        results.getChildAt(0).performClick();
        waitUntil(() -> search.findViewById(R.id.friend_action) != null);
        TextView add = (TextView) search.findViewById(R.id.friend_action);
        assertEquals("添加好友", add.getText().toString());
        add.performClick();
        // Sending the request finishes the search screen; Lily's pending list then holds the
        // parent's R1 as asker.
        waitUntil(search::isFinishing);
        JSONArray asked = new JSONObject(call("/friendship/pendings.do", "user_id=" + lily.user_id, lilyToken)).getJSONArray("pending");
        assertEquals(Long.parseLong(mine.user_id), asked.getJSONObject(0).getLong("user_id"));
    }

    @Test
    public void anEmptySearchIsNotSent() throws Exception {
        final FriendSearchActivity search = start(FriendSearchActivity.class, mine);
        EditText phone = (EditText) search.findViewById(R.id.activity_base_title_tv);
        // A blank search of spaces only, which is not to be sent.
        phone.setText("   ");
        search.findViewById(R.id.activity_base_title_right_tv).performClick();
        // a search that matches nothing: its answer shows the empty page after any earlier one
        phone.setText("100");
        search.findViewById(R.id.activity_base_title_right_tv).performClick();
        // The result list turning GONE marks the empty page of the "100" search.
        waitUntil(() -> search.findViewById(R.id.list).getVisibility() == View.GONE);
        // No toast appeared for either search.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFriendIsRenamedAndDeleted() throws Exception {
        long request = lilyAsks();
        // The request is confirmed straight on the server with the parent's token
        // (confirm_result=1), so Lily is a friend before the info screen opens.
        call("/friendship/addfriend/confirm.do", "friend_id=" + mine.user_id + "&baby_id=" + lily.user_id
                + "&request_id=" + request + "&confirm_result=1&nick_name=Lily", token());
        // The info screen needs the parent's device and Lily's id as a long extra.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FriendInfoActivity.class)
                .putExtra("device", mine).putExtra("friend_id", Long.parseLong(lily.user_id));
        final FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class, intent).setup().get();
        final TextView nickname = (TextView) info.findViewById(R.id.nickname);
        // The nickname loads asynchronously.
        waitUntil(() -> "Lily".contentEquals(nickname.getText()));
        // The phone-number field shows Lily's house number.
        assertEquals(lily.house_number, ((TextView) info.findViewById(R.id.tv_phone_number)).getText().toString());

        info.findViewById(R.id.nickname_lay).performClick();
        ChangeNickNameActivity change = Robolectric.buildActivity(ChangeNickNameActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        ((EditText) change.findViewById(R.id.nickname_text)).setText("Lulu");
        change.findViewById(R.id.nickname_save).performClick();
        // The wait ends only when the rename screen has closed and the still-open info screen
        // shows the new name.
        waitUntil(() -> change.isFinishing() && "Lulu".contentEquals(nickname.getText()));
        assertEquals("Lulu", friends(mine, token()).getJSONObject(0).getString("name"));

        // friend_action on the info screen deletes the friend after the dialog's OK.
        info.findViewById(R.id.friend_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitUntil(info::isFinishing);
        // After the delete, neither side lists the other.
        assertEquals(0, friends(mine, token()).length());
        assertEquals(0, friends(lily, lilyToken).length());
    }
}
