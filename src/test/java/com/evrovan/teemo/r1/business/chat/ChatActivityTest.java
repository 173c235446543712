package com.evrovan.teemo.r1.business.chat;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.bean.datasource.SessionBean;
import com.evrovan.teemo.r1.datasource.repository.SessionRepository;
import com.evrovan.teemo.r1.service.SimpleMusicService;
import com.evrovan.teemo.r1.tcp.TcpHost;
import com.evrovan.teemo.r1.utils.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /** Opens the chat of the given type as the chat tab does, with the session the server lists. */
    static ChatActivity open(int chattype) throws Exception {
        return openController(chattype).get();
    }

    static ActivityController<ChatActivity> openController(int chattype) throws Exception {
        SessionBean session = null;
        for (SessionBean s : SessionRepository.getInstance().getRemoteSessions().toBlocking().first()) {
            if (s.chattype == chattype) {
                session = s;
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("session", session);
        return openController(intent);
    }

    static ActivityController<ChatActivity> openController(Intent intent) {
        // Robolectric binds a service only to the binder it is handed: the chat's music service
        Application app = RuntimeEnvironment.getApplication();
        SimpleMusicService music = Robolectric.buildService(SimpleMusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SimpleMusicService.class), music.onBind(null));
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    static View row(ChatActivity chat, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.listview);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void waitRows(ChatActivity chat, final int count) throws Exception {
        final RecyclerView list = (RecyclerView) chat.findViewById(R.id.listview);
        ChatStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count && (count == 0 || list.findViewHolderForAdapterPosition(count - 1) != null);
            }
        });
    }

    @Test
    public void sendsATextOverTcpAndShowsItSentOnTheAck() throws Exception {
        ChatStandIn me = ChatStandIn.family("13700000011", null);
        TcpHost tcp = TcpHost.connect();
        final ChatActivity chat = open(SessionBean.FAMILY_CHAT);

        chat.findViewById(R.id.tb_change_keyboard_voice).performClick();
        EditText text = (EditText) chat.findViewById(R.id.et_text);
        text.setText("hello R1");
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitRows(chat, 1);
        final View row = row(chat, 0);
        assertEquals("hello R1", ((TextView) row.findViewById(R.id.text_right)).getText().toString());
        ChatStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(chat, 0).findViewById(R.id.loading).getVisibility() == View.GONE;
            }
        });
        assertEquals(View.GONE, row(chat, 0).findViewById(R.id.warning).getVisibility());
        String sent = new JSONArray(StandIn.call("/test/tcp/received", "user_id=" + me.me + "&type=122"))
                .getJSONObject(0).getString("body");
        assertTrue(sent, sent.contains("\"content\":{\"text\":\"hello R1\"}"));
        tcp.close();
    }

    @Test
    public void pressToTalkRecordsAnAmrVoiceAndSendsIt() throws Exception {
        ChatStandIn me = ChatStandIn.family("13700000012", null);
        TcpHost tcp = TcpHost.connect();
        Microphone.install();
        final ChatActivity chat = open(SessionBean.FAMILY_CHAT);

        Microphone.holdRecordButton(chat, 1300);
        waitRows(chat, 1);
        // the length is the whole seconds the button was held (at least 1)
        String length = ((TextView) row(chat, 0).findViewById(R.id.voice_right)).getText().toString().replace("\u2033", "");
        assertTrue(length, Integer.parseInt(length) >= 1);
        ChatStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(chat, 0).findViewById(R.id.loading).getVisibility() == View.GONE;
            }
        });
        String sent = new JSONArray(StandIn.call("/test/tcp/received", "user_id=" + me.me + "&type=122"))
                .getJSONObject(0).getString("body");
        assertTrue(sent, sent.contains("\"content\":{\"voice_length\":" + length + "}}#!AMR\n"));
        tcp.close();
    }

    @Test
    public void receivesTheDevicesMessagesOverTcpIntoTheList() throws Exception {
        ChatStandIn me = ChatStandIn.family("13700000013", null);
        TcpHost tcp = TcpHost.connect();
        ChatActivity chat = open(SessionBean.SINGLE_CHAT);

        StandIn.call("/test/chat/say", "from=" + me.deviceId + "&to=" + me.me + "&text=hi%20mum");
        waitRows(chat, 1);
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.left).getVisibility());
        assertEquals("hi mum", ((TextView) row(chat, 0).findViewById(R.id.text_left)).getText().toString());
        tcp.close();
    }

    @Test
    public void playsAReceivedVoiceAndMarksItHeard() throws Exception {
        ChatStandIn me = ChatStandIn.family("13700000014", null);
        TcpHost tcp = TcpHost.connect();
        // the phone's player: every clip lasts 2 s; the chat's player is kept to look at
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(2000, 0);
            }
        });
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
                player[0] = shadow;
            }
        });
        final ChatActivity chat = open(SessionBean.SINGLE_CHAT);
        String id = new JSONObject(StandIn.call("/test/chat/say", "from=" + me.deviceId + "&to=" + me.me + "&voice=2")).getString("id");
        waitRows(chat, 1);
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.unread).getVisibility());

        row(chat, 0).findViewById(R.id.voice_left).performClick();
        ChatStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(chat, 0).findViewById(R.id.unread).getVisibility() == View.GONE;
            }
        });
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        assertEquals(DataSource.toDataSource(new File(Files.getVoicePath(), id + ".ini").getPath()), player[0].getDataSource());
        tcp.close();
    }

    @Test
    public void sendsAnEmojiFromThePanel() throws Exception {
        ChatStandIn me = ChatStandIn.family("13700000015", null);
        TcpHost tcp = TcpHost.connect();
        final ChatActivity chat = open(SessionBean.SINGLE_CHAT);

        chat.findViewById(R.id.iv_emoji).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_panel_expression).getVisibility());
        final ViewPager pager = (ViewPager) chat.findViewById(R.id.pager_expression);
        ChatStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter().getCount() == 2 && pager.getChildCount() > 0;
            }
        });
        View page = pager.getChildAt(0);
        assertEquals("hello", ((TextView) page.findViewById(R.id.desc_emotion_1)).getText().toString());
        page.findViewById(R.id.iv_emotion_1).performClick();
        waitRows(chat, 1);
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.emoji_right).getVisibility());
        ChatStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(chat, 0).findViewById(R.id.loading).getVisibility() == View.GONE;
            }
        });
        String sent = new JSONArray(StandIn.call("/test/tcp/received", "user_id=" + me.me + "&type=122"))
                .getJSONObject(0).getString("body");
        assertTrue(sent, sent.contains("\"content_type\":4") && sent.contains("\"content\":{\"id\":\"1_1\"}"));
        tcp.close();
    }
}
