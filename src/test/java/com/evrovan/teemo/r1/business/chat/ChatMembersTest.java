package com.evrovan.teemo.r1.business.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.bean.datasource.SessionBean;
import com.evrovan.teemo.r1.business.chat.memberinfo.ChatMemberActivity;
import com.evrovan.teemo.r1.business.chat.memberinfo.ChatTwoMemberActivity;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static com.evrovan.teemo.r1.business.chat.ChatActivityTest.open;
import static com.evrovan.teemo.r1.business.chat.ChatActivityTest.openController;
import static com.evrovan.teemo.r1.business.chat.ChatActivityTest.waitRows;
import static com.evrovan.teemo.r1.business.chat.ChatMediaTest.click;
import static com.evrovan.teemo.r1.business.chat.ChatMediaTest.photo;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatMembersTest {

    /** The family as the server lists it in the chat sessions. */
    private static JSONObject familySession() throws Exception {
        return new JSONObject(StandIn.call("/chat/session/get.do", "token=" + LoginRepository.getInstance().getToken()))
                .getJSONArray("chat").getJSONObject(0);
    }

    private static View familyRow(Activity members) {
        RecyclerView grid = (RecyclerView) members.findViewById(R.id.grid);
        return grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView;
    }

    @Test
    public void renamesTheFamilyAndSetsItsIcon() throws Exception {
        ChatStandIn.family("13700000041", null);
        Microphone.install();
        ActivityController<ChatActivity> controller = openController(SessionBean.FAMILY_CHAT);
        ChatActivity chat = controller.get();
        chat.findViewById(R.id.activity_base_title_right_iv).performClick();
        Intent toMembers = shadowOf(chat).getNextStartedActivity();
        controller.pause();
        final Activity members = Robolectric.buildActivity(ChatMemberActivity.class, toMembers).setup().get();
        assertEquals(4, ((RecyclerView) members.findViewById(R.id.grid)).getAdapter().getItemCount());

        // rename: the rename screen comes over the members, saves on the server and comes back
        familyRow(members).findViewById(R.id.family_name).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) members.findViewById(R.id.nickname_text)).setText("our home");
        members.findViewById(R.id.nickname_save).performClick();
        ChatStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return members.findViewById(R.id.grid) != null
                        && ((TextView) familyRow(members).findViewById(R.id.family_name)).getText().toString().equals("our home");
            }
        });
        assertEquals("our home", familySession().getString("name"));

        // icon: a photo from the camera, cropped, uploaded and set as the family's photo
        familyRow(members).findViewById(R.id.icon_lay).performClick();
        click(R.id.camera_take, null);
        Intent camera = shadowOf(members).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        photo().renameTo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(members).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(members).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        photo().renameTo(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(members).receiveResult(crop, Activity.RESULT_OK, new Intent());
        ChatStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return familySession().getString("photo").contains("200x200");
            }
        });
        assertEquals(members.getString(R.string.change_success), ShadowToast.getTextOfLatestToast());

        // back: the chat takes the new name
        members.findViewById(R.id.activity_base_title_left_iv).performClick();
        shadowOf(chat).receiveResult(toMembers, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        controller.resume();
        assertEquals("our home", ((TextView) chat.findViewById(R.id.activity_base_title_tv)).getText().toString().replace("(未连接)", ""));
    }

    @Test
    public void clearsTheChatOfTheFamilyAndOfTheDevice() throws Exception {
        ChatStandIn.family("13700000042", null);
        for (int chattype : new int[]{SessionBean.FAMILY_CHAT, SessionBean.SINGLE_CHAT}) {
            ChatActivity chat = open(chattype);
            chat.findViewById(R.id.tb_change_keyboard_voice).performClick();
            EditText text = (EditText) chat.findViewById(R.id.et_text);
            text.setText("to be cleared");
            text.onEditorAction(EditorInfo.IME_ACTION_SEND);
            waitRows(chat, 1);

            chat.findViewById(R.id.activity_base_title_right_iv).performClick();
            Intent toMembers = shadowOf(chat).getNextStartedActivity();
            assertEquals(chattype == SessionBean.FAMILY_CHAT ? ChatMemberActivity.class.getName()
                    : ChatTwoMemberActivity.class.getName(), toMembers.getComponent().getClassName());
            Activity members = Robolectric.buildActivity(Class.forName(toMembers.getComponent().getClassName())
                    .asSubclass(Activity.class), toMembers).setup().get();
            familyRow(members).findViewById(R.id.clear).performClick();
            click(0, members.getString(R.string.clear_chat_toast));
            waitRows(chat, 0);
        }
    }
}
