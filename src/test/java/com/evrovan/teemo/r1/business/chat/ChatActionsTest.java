package com.evrovan.teemo.r1.business.chat;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.bean.datasource.ChatMsgBean;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.datasource.SessionBean;
import com.evrovan.teemo.r1.business.chat.sharevoice.ShareVoiceActivity;
import com.evrovan.teemo.r1.business.home.mine.baby.BabyInfoActivity;
import com.evrovan.teemo.r1.business.home.mine.family.FamilyInfoActivity;
import com.evrovan.teemo.r1.business.home.mine.myinfo.MyInfoActivity;
import com.evrovan.teemo.r1.business.imagegallery.ImageActivity;
import com.evrovan.teemo.r1.business.videocall.VideoCallActivity;
import com.evrovan.teemo.r1.business.videoplay.VideoActivity;
import com.evrovan.teemo.r1.tcp.TcpHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static com.evrovan.teemo.r1.business.chat.ChatActivityTest.open;
import static com.evrovan.teemo.r1.business.chat.ChatActivityTest.row;
import static com.evrovan.teemo.r1.business.chat.ChatActivityTest.waitRows;
import static com.evrovan.teemo.r1.business.chat.ChatMediaTest.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActionsTest {

    private static String title(ChatActivity chat) {
        return ((TextView) chat.findViewById(R.id.activity_base_title_tv)).getText().toString();
    }

    private static Intent started(ChatActivity chat, Class<?> activity) {
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void longPressCopiesDeletesAndSharesVoices() throws Exception {
        ChatStandIn me = ChatStandIn.family("13700000031", null);
        TcpHost tcp = TcpHost.connect();
        ChatActivity chat = open(SessionBean.SINGLE_CHAT);
        StandIn.call("/test/chat/say", "from=" + me.deviceId + "&to=" + me.me + "&text=copy%20me");
        StandIn.call("/test/chat/say", "from=" + me.deviceId + "&to=" + me.me + "&voice=2");
        waitRows(chat, 2);

        row(chat, 0).performLongClick();
        click(R.id.rl_copy, null);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row(chat, 1).findViewById(R.id.voice_left).performLongClick();
        click(R.id.sharemorelayout, null);
        assertEquals("已选择1条语音", title(chat));
        chat.findViewById(R.id.tv_share_btn).performClick();
        ArrayList<?> shared = (ArrayList<?>) started(chat, ShareVoiceActivity.class).getSerializableExtra("shareMsgList");
        assertEquals(ChatMsgBean.ContentType.VOICE.getValue(), ((ChatMsgBean) shared.get(0)).getContent_type());
        chat.findViewById(R.id.activity_base_title_right_iv).performClick();
        assertEquals("baby", title(chat));

        row(chat, 0).performLongClick();
        click(R.id.layout_delete, null);
        waitRows(chat, 1);
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.voice_left).getVisibility());
        tcp.close();
    }

    @Test
    public void tappingAPhotoOrAVideoOpensItsPreview() throws Exception {
        ChatStandIn me = ChatStandIn.family("13700000032", null);
        TcpHost tcp = TcpHost.connect();
        ChatActivity chat = open(SessionBean.SINGLE_CHAT);
        StandIn.call("/test/chat/say", "from=" + me.deviceId + "&to=" + me.me + "&image=http://img.example/p.jpg");
        StandIn.call("/test/chat/say", "from=" + me.deviceId + "&to=" + me.me + "&video=http://video.example/v.mp4");
        waitRows(chat, 2);

        row(chat, 0).findViewById(R.id.image_left).performClick();
        assertEquals("http://img.example/p.jpg", started(chat, ImageActivity.class).getData().toString());
        row(chat, 1).findViewById(R.id.play_left).performClick();
        assertEquals("http://video.example/v.mp4", started(chat, VideoActivity.class).getData().toString());
        tcp.close();
    }

    @Test
    public void tappingAnAvatarOpensThatPersonsProfile() throws Exception {
        ChatStandIn me = ChatStandIn.family("13700000033", "13700000034");
        TcpHost tcp = TcpHost.connect();
        ChatActivity group = open(SessionBean.FAMILY_CHAT);
        StandIn.call("/test/chat/say", "from=" + me.parentId + "&to=" + me.me + "&text=dinner");
        waitRows(group, 1);
        row(group, 0).findViewById(R.id.icon_left).performClick();
        assertEquals(me.parentId, ((Member) started(group, FamilyInfoActivity.class).getSerializableExtra("member")).user_id);

        ChatActivity single = open(SessionBean.SINGLE_CHAT);
        StandIn.call("/test/chat/say", "from=" + me.deviceId + "&to=" + me.me + "&text=hi");
        waitRows(single, 1);
        row(single, 0).findViewById(R.id.icon_left).performClick();
        assertEquals(me.deviceId, ((Member) started(single, BabyInfoActivity.class).getSerializableExtra("member")).user_id);
        tcp.close();
    }

    @Test
    public void theVideoButtonCallsTheDevice() throws Exception {
        ChatStandIn me = ChatStandIn.family("13700000035", null);
        TcpHost tcp = TcpHost.connect();
        ChatActivity chat = open(SessionBean.SINGLE_CHAT);

        chat.findViewById(R.id.iv_video).performClick();
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            click(R.id.btn_ok, null); // not on Wi-Fi: the user goes on
        }
        Bundle call = started(chat, VideoCallActivity.class).getBundleExtra("arguments");
        assertEquals(me.deviceId, call.getStringArrayList("callMembers").get(0));
        assertEquals(2, call.getInt("CallType"));
        assertEquals(String.valueOf(me.me), call.getString("LocalUserId"));
        tcp.close();
    }
}
