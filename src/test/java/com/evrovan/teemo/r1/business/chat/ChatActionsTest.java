package com.evrovan.teemo.r1.business.chat;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.bean.datasource.ChatMsgBean;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.datasource.SessionBean;
import com.evrovan.teemo.r1.business.chat.memberinfo.ChatMemberActivity;
import com.evrovan.teemo.r1.business.chat.memberinfo.ChatTwoMemberActivity;
import com.evrovan.teemo.r1.business.chat.sharevoice.ShareVoiceActivity;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.business.home.mine.baby.BabyInfoActivity;
import com.evrovan.teemo.r1.business.home.mine.family.FamilyInfoActivity;
import com.evrovan.teemo.r1.business.imagegallery.ImageActivity;
import com.evrovan.teemo.r1.business.videocall.VideoCallActivity;
import com.evrovan.teemo.r1.business.videoplay.VideoActivity;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.tcp.TcpHost;
import com.evrovan.teemo.r1.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static com.evrovan.teemo.r1.business.chat.ChatStandIn.click;
import static com.evrovan.teemo.r1.business.chat.ChatStandIn.open;
import static com.evrovan.teemo.r1.business.chat.ChatStandIn.openController;
import static com.evrovan.teemo.r1.business.chat.ChatStandIn.photo;
import static com.evrovan.teemo.r1.business.chat.ChatStandIn.pickFromAlbum;
import static com.evrovan.teemo.r1.business.chat.ChatStandIn.row;
import static com.evrovan.teemo.r1.business.chat.ChatStandIn.text;
import static com.evrovan.teemo.r1.business.chat.ChatStandIn.type;
import static com.evrovan.teemo.r1.business.chat.ChatStandIn.waitFor;
import static com.evrovan.teemo.r1.business.chat.ChatStandIn.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the chat screen leads to: long-press menu, previews, profiles, calls, members, sharing, the assistant. */
@RunWith(RobolectricTestRunner.class)
public class ChatActionsTest {

    /**
     * Set only by connect; close() uses it without a null check, so every test must call connect
     * before any step that can fail.
     */
    private TcpHost tcp;

    private ChatStandIn connect(String mobile, String parent) throws Exception {
        ChatStandIn me = ChatStandIn.family(mobile, parent);
        // Opened after the family exists and before any chat screen is built.
        tcp = TcpHost.connect();
        Microphone.install();
        return me;
    }

    @After
    public void close() {
        tcp.close();
    }

    private static Intent started(Activity from, Class<?> activity) {
        // getNextStartedActivity takes the next started intent off Robolectric's queue, so each
        // call consumes one; with none queued it returns null and the class check throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The family as the server lists it in the chat sessions. */
    private static JSONObject familySession() throws Exception {
        // The first entry of the server's chat list is taken as the family session.
        return new JSONObject(StandIn.call("/chat/session/get.do", "token=" + LoginRepository.getInstance().getToken()))
                .getJSONArray("chat").getJSONObject(0);
    }

    private static View familyRow(Activity members) {
        RecyclerView grid = (RecyclerView) members.findViewById(R.id.grid);
        // The grid's last item carries the family controls used below (name, icon, clear);
        // findViewHolderForAdapterPosition returns null if that item is not laid out.
        return grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView;
    }

    @Test
    public void longPressCopiesDeletesAndSharesVoices() throws Exception {
        ChatStandIn me = connect("13700000031", null);
        ChatActivity chat = open(SessionBean.SINGLE_CHAT);
        // say sends a message from the given member; %20 is an encoded space, so the text arrives
        // as "copy me".
        me.say(me.deviceId, "text=copy%20me");
        me.say(me.deviceId, "voice=2");
        waitRows(chat, 2);

        row(chat, 0).performLongClick();
        // The long press opens a menu whose copy item puts the row's text on the clipboard.
        click(R.id.rl_copy, null);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row(chat, 1).findViewById(R.id.voice_left).performLongClick();
        // Enters multi-select with the pressed voice already counted, hence a title counting one
        // voice.
        click(R.id.sharemorelayout, null);
        assertEquals("已选择1条语音", text(chat.getWindow().getDecorView(), R.id.activity_base_title_tv));
        chat.findViewById(R.id.tv_share_btn).performClick();
        // The share screen receives the chosen messages as a serialized list.
        ArrayList<?> shared = (ArrayList<?>) started(chat, ShareVoiceActivity.class).getSerializableExtra("shareMsgList");
        assertEquals(ChatMsgBean.ContentType.VOICE.getValue(), ((ChatMsgBean) shared.get(0)).getContent_type());
        // The title's right icon leaves selection mode, and the title returns to the chat's name.
        chat.findViewById(R.id.activity_base_title_right_iv).performClick();
        assertEquals("baby", text(chat.getWindow().getDecorView(), R.id.activity_base_title_tv));

        row(chat, 0).performLongClick();
        // Deleting the text row leaves the voice as the only row, now at index 0.
        click(R.id.layout_delete, null);
        waitRows(chat, 1);
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.voice_left).getVisibility());
    }

    @Test
    public void tappingAPhotoOrAVideoOpensItsPreview() throws Exception {
        ChatStandIn me = connect("13700000032", null);
        ChatActivity chat = open(SessionBean.SINGLE_CHAT);
        // These addresses are only handed to the preview intents below; nothing here checks that
        // they load.
        me.say(me.deviceId, "image=http://img.example/p.jpg");
        me.say(me.deviceId, "video=http://video.example/v.mp4");
        waitRows(chat, 2);
        row(chat, 0).findViewById(R.id.image_left).performClick();
        assertEquals("http://img.example/p.jpg", started(chat, ImageActivity.class).getData().toString());
        row(chat, 1).findViewById(R.id.play_left).performClick();
        assertEquals("http://video.example/v.mp4", started(chat, VideoActivity.class).getData().toString());
    }

    @Test
    public void tappingAnAvatarOpensThatPersonsProfile() throws Exception {
        // The second number adds another parent, who speaks in the family chat below.
        ChatStandIn me = connect("13700000033", "13700000034");
        ChatActivity group = open(SessionBean.FAMILY_CHAT);
        me.say(me.parentId, "text=dinner");
        waitRows(group, 1);
        row(group, 0).findViewById(R.id.icon_left).performClick();
        // In the family chat an avatar opens FamilyInfoActivity with that member; in the single
        // chat below it opens BabyInfoActivity with the device.
        assertEquals(me.parentId, ((Member) started(group, FamilyInfoActivity.class).getSerializableExtra("member")).user_id);

        ChatActivity single = open(SessionBean.SINGLE_CHAT);
        me.say(me.deviceId, "text=hi");
        waitRows(single, 1);
        row(single, 0).findViewById(R.id.icon_left).performClick();
        assertEquals(me.deviceId, ((Member) started(single, BabyInfoActivity.class).getSerializableExtra("member")).user_id);
    }

    @Test
    public void theVideoButtonCallsTheDevice() throws Exception {
        ChatStandIn me = connect("13700000035", null);
        ChatActivity chat = open(SessionBean.SINGLE_CHAT);
        chat.findViewById(R.id.iv_video).performClick();
        // A confirmation may show, depending on the network type; confirming it lets the call
        // start.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            click(R.id.btn_ok, null); // not on Wi-Fi: the user goes on
        }
        Bundle call = started(chat, VideoCallActivity.class).getBundleExtra("arguments");
        // The first call member is the device, and LocalUserId carries the own user id as a
        // string.
        assertEquals(me.deviceId, call.getStringArrayList("callMembers").get(0));
        assertEquals(2, call.getInt("CallType"));
        assertEquals(String.valueOf(me.me), call.getString("LocalUserId"));
    }

    @Test
    public void membersRenameTheFamilyAndSetItsIcon() throws Exception {
        connect("13700000041", null);
        ActivityController<ChatActivity> controller = openController(SessionBean.FAMILY_CHAT);
        ChatActivity chat = controller.get();
        chat.findViewById(R.id.activity_base_title_right_iv).performClick();
        Intent toMembers = started(chat, ChatMemberActivity.class);
        // The chat is paused while the members screen is in front and resumed at the end, after it
        // has received the result.
        controller.pause();
        final Activity members = Robolectric.buildActivity(ChatMemberActivity.class, toMembers).setup().get();
        // The grid shows four items, the last being the family row that familyRow returns.
        assertEquals(4, ((RecyclerView) members.findViewById(R.id.grid)).getAdapter().getItemCount());

        // rename: the rename screen comes over the members, saves on the server and comes back
        familyRow(members).findViewById(R.id.family_name).performClick();
        // Lets the rename screen's pending work run so its field can be found.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) members.findViewById(R.id.nickname_text)).setText("our home");
        members.findViewById(R.id.nickname_save).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // grid must be found again, meaning the members list is back after the rename
                // screen closed.
                return members.findViewById(R.id.grid) != null && text(familyRow(members), R.id.family_name).equals("our home");
            }
        });
        assertEquals("our home", familySession().getString("name"));

        // icon: a photo from the camera, cropped, uploaded and set as the family's photo
        familyRow(members).findViewById(R.id.icon_lay).performClick();
        click(R.id.camera_take, null);
        Intent camera = shadowOf(members).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test photo is moved to the path the app asked the camera to write, as a camera app
        // would, and the result is then sent back.
        photo().renameTo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(members).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(members).getNextStartedActivity();
        // After the picture is taken, the app asks for a crop with its own output path.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        photo().renameTo(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(members).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Polls the server until the family photo address contains 200x200.
                return familySession().getString("photo").contains("200x200");
            }
        });
        assertEquals(members.getString(R.string.change_success), ShadowToast.getTextOfLatestToast());

        // back: the chat takes the new name
        members.findViewById(R.id.activity_base_title_left_iv).performClick();
        // The members screen's result code and intent are handed to the chat by hand; resuming
        // then lets the chat show the new name.
        shadowOf(chat).receiveResult(toMembers, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        controller.resume();
        assertEquals("our home", text(chat.getWindow().getDecorView(), R.id.activity_base_title_tv));
    }

    @Test
    public void membersClearTheChatOfTheFamilyAndOfTheDevice() throws Exception {
        connect("13700000042", null);
        // Runs the same clear flow for the family chat and for the device chat; only the members
        // screen differs.
        for (int chattype : new int[]{SessionBean.FAMILY_CHAT, SessionBean.SINGLE_CHAT}) {
            ChatActivity chat = open(chattype);
            type(chat, "to be cleared");
            waitRows(chat, 1);
            chat.findViewById(R.id.activity_base_title_right_iv).performClick();
            Intent toMembers = started(chat, chattype == SessionBean.FAMILY_CHAT ? ChatMemberActivity.class : ChatTwoMemberActivity.class);
            // The members activity is built from the intent's class name, which depends on the
            // chat type.
            Activity members = Robolectric.buildActivity(Class.forName(toMembers.getComponent().getClassName())
                    .asSubclass(Activity.class), toMembers).setup().get();
            familyRow(members).findViewById(R.id.clear).performClick();
            click(0, members.getString(R.string.clear_chat_toast));
            // The open chat must drop to no rows once the clear is confirmed.
            waitRows(chat, 0);
        }
    }

    @Test
    public void sharesAVoiceToAWeChatFriendAndClosesWhenWeChatIsDone() throws Exception {
        ChatStandIn me = connect("13700000051", null);
        ChatActivity chat = open(SessionBean.SINGLE_CHAT);
        me.say(me.deviceId, "voice=3");
        waitRows(chat, 1);
        row(chat, 0).findViewById(R.id.voice_left).performLongClick();
        click(R.id.sharelayout, null);
        final Activity share = Robolectric.buildActivity(ShareVoiceActivity.class, started(chat, ShareVoiceActivity.class)).setup().get();

        WXAPIFactory.wxAppInstalled = true; // the phone has WeChat
        share.findViewById(R.id.tv_share_btn).performClick();
        click(R.id.wxhylayout, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // lastRequest is set once the app hands a request to the API.
                return WXAPIFactory.lastRequest != null;
            }
        });
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
        // The share must go to a single chat, not to the friends' timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        String page = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
        // The address doubles as the failure message, so a failing run shows it.
        assertTrue(page, page.contains("/files/share/share"));

        // WeChat reports the share done through the app's WXEntryActivity
        SendMessageToWX.Resp done = new SendMessageToWX.Resp();
        done.errCode = BaseResp.ErrCode.ERR_OK;
        // Set before WXEntryActivity is built, so the reply is already waiting when that screen
        // starts.
        WXAPIFactory.pendingResponse = done;
        Robolectric.buildActivity(WXEntryActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The share screen must finish once the success reply arrives.
                return share.isFinishing();
            }
        });
    }

    @Test
    public void theAssistantChatFromTheMeTabSendsTextAndPhotosOverTcp35AndShowsTheAnswer() throws Exception {
        final ChatStandIn me = connect("13700000061", null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tab_layout_menu)).getTabAt(3).select();
        // Idling lets the selected tab's content attach before its view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.teemo_assistant).performClick();
        Intent toAssistant = started(home, ChatActivity.class);
        // The session extra must carry the assistant chat type.
        assertEquals(SessionBean.ASSISTANT_CHAT, ((SessionBean) toAssistant.getSerializableExtra("session")).chattype);
        ChatActivity chat = openController(toAssistant).get();
        assertEquals("糖猫小助手", text(chat.getWindow().getDecorView(), R.id.activity_base_title_tv));

        EditText field = (EditText) chat.findViewById(R.id.assistant_edittext);
        field.setText("the R1 won't charge");
        // The keyboard's send action sends the text; no button is pressed.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Two rows: the sent text on the right and the answer on the left.
        waitRows(chat, 2);
        assertEquals("the R1 won't charge", text(row(chat, 0), R.id.text_right));
        // The sent row's loading view must be hidden once the answer is shown.
        assertEquals(View.GONE, row(chat, 0).findViewById(R.id.loading).getVisibility());
        assertEquals("received, we will answer soon", text(row(chat, 1), R.id.text_left));

        chat.findViewById(R.id.iv_image_assistant).performClick();
        click(R.id.tv_choose_media, null);
        // The media chooser in the assistant chat must not offer video.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_video).getVisibility());
        click(R.id.cancel, null);
        // After cancelling, a photo is picked from the album through the image button.
        pickFromAlbum(chat, R.id.iv_image_assistant, photo());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return me.lastSent(35).contains("\"content_type\":\"image\"");
            }
        });
        // The message must carry an img_url whose name includes "feedback_", the own user id and
        // "_".
        assertTrue(me.lastSent(35).contains("\"img_url\"") && me.lastSent(35).contains("feedback_" + me.me + "_"));
    }
}
