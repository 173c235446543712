package com.evrovan.teemo.r1.business.chat;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.bean.datasource.MediaItem;
import com.evrovan.teemo.r1.bean.datasource.SessionBean;
import com.evrovan.teemo.r1.business.imagechoose.ImageChooseActivity;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.repository.SessionRepository;
import com.evrovan.teemo.r1.datasource.repository.UserRepository;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.service.SimpleMusicService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Set-up and gestures for the chat tests: a logged-in parent in a family with an R1, the chat
 * screen opened as the chat tab opens it, and a bounded wait.
 */
public final class ChatStandIn {

    public final long me;
    public final String familyId;
    public final String deviceId;
    public final String parentId;

    private ChatStandIn(long me, JSONObject family) throws Exception {
        this.me = me;
        // getString throws if the family answer lacks a key, so a malformed answer fails the
        // set-up instead of leaving null ids.
        familyId = family.getString("family_id");
        deviceId = family.getString("device_id");
        parentId = family.getString("parent_id");
    }

    /** Logs `mobile` in, puts it in a new family with an R1 (and `parent`, if not null), loads the user. */
    public static ChatStandIn family(String mobile, String parent) throws Exception {
        long me = StandIn.login(mobile);
        // The parent field is appended only when a second parent is asked for; a null parent sends
        // just the token.
        JSONObject family = new JSONObject(StandIn.call("/test/chat/family",
                "token=" + LoginRepository.getInstance().getToken() + (parent == null ? "" : "&parent=" + parent)));
        final ChatStandIn chat = new ChatStandIn(me, family);
        UserRepository.getInstance().updateUserInfo();
        // The user-info refresh completes asynchronously, so this waits up to 10 s until
        // findMemberById sees deviceId, ensuring the R1 is known before a test opens a chat with
        // it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return R1UserManager.getInstance().findMemberById(chat.deviceId) != null;
            }
        });
        return chat;
    }

    /** `from` (the R1 or the other parent) sends this user a chat over TCP; returns it. */
    JSONObject say(String from, String what) throws Exception {
        // `what` is appended unencoded after the from and to fields, so callers pass it already in
        // query form.
        return new JSONObject(StandIn.call("/test/chat/say", "from=" + from + "&to=" + me + "&" + what));
    }

    /** The body of the last packet of `type` this user's app sent over TCP. */
    String lastSent(int type) throws Exception {
        JSONArray sent = new JSONArray(StandIn.call("/test/tcp/received", "user_id=" + me + "&type=" + type));
        // The last element is taken as the newest packet; an empty list makes getJSONObject(-1)
        // throw a JSONException.
        return sent.getJSONObject(sent.length() - 1).getString("body");
    }

    /** Idles the main looper until `done` holds, for at most 10 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each round, so one already true returns at once;
        // otherwise each round asserts the deadline, idles the main looper and sleeps 20 ms so
        // background threads can post their results.
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Opens the chat of the given type as the chat tab does, with the session the server lists. */
    static ChatActivity open(int chattype) throws Exception {
        return openController(chattype).get();
    }

    static ActivityController<ChatActivity> openController(int chattype) throws Exception {
        SessionBean session = null;
        // toBlocking().first() waits for the repository's first emission; every session is scanned
        // and the last one with a matching chattype wins, and if none matches the activity is
        // started with a null session extra.
        for (SessionBean s : SessionRepository.getInstance().getRemoteSessions().toBlocking().first()) {
            if (s.chattype == chattype) {
                session = s;
            }
        }
        return openController(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("session", session));
    }

    static ActivityController<ChatActivity> openController(Intent intent) {
        // Robolectric binds a service only to the binder it is handed: the chat's music service
        Application app = RuntimeEnvironment.getApplication();
        // A real SimpleMusicService is created and its binder registered for the component before
        // setup(), so the activity's bindService connects to it while it is being created.
        SimpleMusicService music = Robolectric.buildService(SimpleMusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SimpleMusicService.class), music.onBind(null));
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    static View row(ChatActivity chat, int position) {
        // Idling first lets pending adapter updates lay out; a position with no view holder yet
        // makes findViewHolderForAdapterPosition return null and itemView throw.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.listview);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void waitRows(ChatActivity chat, final int count) throws Exception {
        final RecyclerView list = (RecyclerView) chat.findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Requires both the adapter count and a bound holder for the last row, so row()
                // can read every position afterwards; a count of zero is satisfied by the count
                // alone.
                return list.getAdapter().getItemCount() == count && (count == 0 || list.findViewHolderForAdapterPosition(count - 1) != null);
            }
        });
    }

    /** Waits until the row shows neither the spinner nor the warning: sent and acked. */
    static void waitSent(final ChatActivity chat, final int position) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View row = row(chat, position);
                // Both indicators must be GONE; a row still showing either keeps the wait polling
                // until the 10 s limit.
                return row.findViewById(R.id.loading).getVisibility() == View.GONE
                        && row.findViewById(R.id.warning).getVisibility() == View.GONE;
            }
        });
    }

    /** Types `text` and sends it with the keyboard's send key. */
    static void type(ChatActivity chat, String text) {
        // The keyboard/voice toggle is clicked before the text field is filled.
        chat.findViewById(R.id.tb_change_keyboard_voice).performClick();
        EditText field = (EditText) chat.findViewById(R.id.et_text);
        field.setText(text);
        // onEditorAction with IME_ACTION_SEND takes the same path as the keyboard's send key.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    /** Clicks the view with the given id, or else the text, in the dialog shown last. */
    static void click(int id, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An id of 0 selects the search by text, otherwise the text is ignored; a view that is not
        // found makes performClick throw a NullPointerException.
        View view = id != 0 ? dialog.getWindow().findViewById(id) : withText(dialog.getWindow().getDecorView(), text);
        view.performClick();
        // Idling after the click lets the dialog's handlers run, so a following dialog exists
        // before the next getLatestDialog().
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View withText(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text matches as well.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth-first pre-order: the view itself, then each child in order; the first match wins
        // and null means nothing in the tree shows the text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A 64 x 48 photo in the phone's gallery. */
    static File photo() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
        file.getParentFile().mkdirs();
        // A new TYPE_INT_RGB image has all pixels zero, so the file is a plain black 64 by 48 PNG;
        // mkdirs creates DCIM when it is absent.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Picks `file` in the album that the chat's image button leads to. */
    static void pickFromAlbum(ChatActivity chat, int button, File file) {
        chat.findViewById(button).performClick();
        // The image button opens a dialog whose media entry leads to a second dialog with the
        // add-picture entry; each click() idles the looper so the next dialog is there.
        click(R.id.tv_choose_media, null);
        click(R.id.tv_add_pic, null);
        Intent picker = shadowOf(chat).getNextStartedActivity();
        // The picker must be ImageChooseActivity started with choose_type 1, otherwise the button
        // led elsewhere and the test fails here.
        assertEquals(ImageChooseActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(1, picker.getIntExtra("choose_type", 0));
        MediaItem item = new MediaItem();
        item.url = file.getPath();
        item.type = 1;
        ArrayList<MediaItem> items = new ArrayList<>();
        items.add(item);
        // The picker never runs; its answer is fed straight to the chat as RESULT_OK with one
        // MediaItem of type 1 whose url is the file path.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", items));
    }
}
