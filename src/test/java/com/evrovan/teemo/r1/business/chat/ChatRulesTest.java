/*
 * Checks chat rules under Robolectric: who may start voice recording, how a message left in
 * sending state is shown as failed and resent, how recorded PCM becomes a WAV and then an AMR
 * file, and how a chat packet is laid out and read back. Each test first calls ChatStandIn.family
 * with its own mobile number to set up the signed-in user and the device. Tests that need the
 * network open a TcpHost connection. Recording tests call Microphone.install before any record
 * button is pressed. recordingStarts runs every permission case through one path by rewriting the
 * session's chattype and authorized fields before opening the activity.
 */
package com.evrovan.teemo.r1.business.chat;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.bean.datasource.ChatMsgBean;
import com.evrovan.teemo.r1.bean.datasource.SessionBean;
import com.evrovan.teemo.r1.bean.tcp.DataWrapper;
import com.evrovan.teemo.r1.business.chat.record.RecordUtils;
import com.evrovan.teemo.r1.datasource.repository.ChatRepository;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.repository.SessionRepository;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.tcp.TcpHost;
import com.evrovan.teemo.r1.tcp.business.TcpMessageProcessor;
import com.evrovan.teemo.r1.utils.ChatUtils;
import com.evrovan.teemo.r1.utils.Files;
import com.evrovan.upd.x1.media.Pcm2Wav;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import static com.evrovan.teemo.r1.business.chat.ChatStandIn.open;
import static com.evrovan.teemo.r1.business.chat.ChatStandIn.row;
import static com.evrovan.teemo.r1.business.chat.ChatStandIn.waitRows;
import static com.evrovan.teemo.r1.business.chat.ChatStandIn.click;
import static com.evrovan.teemo.r1.business.chat.ChatStandIn.waitSent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    /** Presses the record button in the chat of the server's session of that type, as given. */
    private static boolean recordingStarts(int chattype, int authorized) throws Exception {
        // The server's session list must hold a session of the wanted type, or session stays null
        // and the field writes below throw.
        SessionBean session = null;
        // If several sessions match, the last one wins; a requested type of 4 is looked up as the
        // FAMILY_CHAT session.
        for (SessionBean s : SessionRepository.getInstance().getRemoteSessions().toBlocking().first()) {
            if (s.chattype == (chattype == 4 ? SessionBean.FAMILY_CHAT : chattype)) {
                session = s;
            }
        }
        // Overwriting the fields lets one server session serve both the authorized and the
        // unauthorized cases; the changed bean reaches the activity as the Intent extra.
        session.chattype = chattype;
        session.authorized = authorized;
        ChatActivity chat = ChatStandIn.openController(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("session", session)).get();
        // The touch is aimed 5 pixels inside the button's top-left corner in window coordinates,
        // and goes through the activity's own dispatch so it reaches the button as a real press
        // would.
        View button = chat.findViewById(R.id.btn_rcd);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        chat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        // The popup's visibility is read while the press is held, before ACTION_UP ends it.
        boolean started = chat.findViewById(R.id.rcChat_popup).getVisibility() == View.VISIBLE;
        chat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        // Running the main looper's queued work lets the release finish before the next case opens
        // another activity.
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    @Test
    public void recordingIsAllowedForABoundUserAnAuthorizedDeviceOrAGroupAndAShortPressSendsNothing() throws Exception {
        ChatStandIn.family("13700000071", null);
        Microphone.install();
        // Family and single chats with authorized 1 may record, a single chat with 0 may not, a
        // group chat may even with 0, and after isBind is set to 0 a family chat may not either.
        assertTrue(recordingStarts(SessionBean.FAMILY_CHAT, 1));
        assertTrue(recordingStarts(SessionBean.SINGLE_CHAT, 1));
        assertFalse(recordingStarts(SessionBean.SINGLE_CHAT, 0));
        assertTrue(recordingStarts(SessionBean.GROUP_CHAT, 0));
        R1UserManager.getInstance().currentUser.isBind = 0;
        assertFalse(recordingStarts(SessionBean.FAMILY_CHAT, 1));

        // a press shorter than a second shows "too short" and sends nothing
        R1UserManager.getInstance().currentUser.isBind = 1;
        // Binding is restored first; otherwise the family chat would refuse to record at all.
        ChatActivity chat = open(SessionBean.FAMILY_CHAT);
        Microphone.holdRecordButton(chat, 100);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.voice_rcd_hint_tooshort).getVisibility());
        // Waiting for 0 rows checks that the list stays empty, so no voice message was stored or
        // shown.
        waitRows(chat, 0);
    }

    @Test
    public void aMessageStillSendingAfterTwoMinutesShowsFailedAndIsResentOverTcp() throws Exception {
        ChatStandIn me = ChatStandIn.family("13700000072", null);
        TcpHost tcp = TcpHost.connect();
        ChatMsgBean stale = new ChatMsgBean();
        // 121000 ms ago puts the message one second past two minutes (120000 ms).
        long sent = System.currentTimeMillis() - 121000;
        // The id takes the userId_timestamp form, and every stamp holds the same moment, so the
        // message's age is the same whichever stamp is read.
        stale.setId(me.me + "_" + sent);
        stale.setStamp(sent);
        stale.setSendStamp(sent);
        stale.setInsertDBStamp(sent);
        stale.setFrom_user_id(me.me);
        stale.setLoginUserId(me.me);
        stale.setTo_id(Long.parseLong(me.deviceId));
        stale.setChat_type(SessionBean.SINGLE_CHAT);
        stale.setContent_type(ChatMsgBean.ContentType.TEXT.getValue());
        stale.setContent("lost on the way");
        // Saved straight into the repository in SENDING state, as if no ack had ever come.
        stale.setSendStatus(ChatMsgBean.SendStatus.SENDING.getValue());
        ChatRepository.getInstance().saveChatMsg(stale);

        ChatActivity chat = open(SessionBean.SINGLE_CHAT);
        waitRows(chat, 1);
        // On opening, the overdue SENDING row shows its warning icon, that is, it is shown as
        // failed.
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.warning).getVisibility());
        row(chat, 0).findViewById(R.id.warning).performClick();
        // Tapping the warning opens a choice list, and item 0 must carry the resend label.
        click(0, chat.getString(R.string.resend_message));
        waitSent(chat, 0);
        // The resent text reaches the server as command 122 with its original content.
        assertTrue(me.lastSent(122).contains("\"content\":{\"text\":\"lost on the way\"}"));
        tcp.close();
    }

    @Test
    public void aVoiceIsKeptAsAmrNb475FromA8kHzWav() throws Exception {
        ChatStandIn.family("13700000073", null);
        Microphone.install();
        // 1.5 s of 8 kHz 16-bit mono PCM: 12000 samples, 75 frames of 160
        byte[] pcm = new byte[24000];
        // Microphone fills the buffer, standing in for real recording.
        new Microphone().readInByteArray(pcm, 0, pcm.length, false);
        // The base name 42_1000 is carried into the AMR output, which takes the .ini extension.
        File pcmFile = new File(Files.getVoicePath(), "42_1000.pcm");
        FileOutputStream out = new FileOutputStream(pcmFile);
        out.write(pcm);
        out.close();

        File wav = new File(Files.getVoicePath(), "check.wav");
        // Pcm2Wav puts a 44-byte RIFF header in front of the PCM data.
        new Pcm2Wav().convertAudioFiles(pcmFile.getPath(), wav.getPath());
        ByteBuffer head = ByteBuffer.wrap(Files.readSDFile(wav.getPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(head.array(), 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(head.array(), 8, 4, "US-ASCII"));
        // The header fields below are read little-endian at their fixed offsets in the 44-byte
        // canonical WAV header.
        assertEquals(1, head.getShort(22));        // channels
        assertEquals(8000, head.getInt(24));       // sample rate
        assertEquals(16, head.getShort(34));       // bits per sample
        assertEquals(24000, head.getInt(40));      // data size
        // 44 + 24000 = 24044 bytes: the header plus the unchanged samples.
        assertEquals(44 + 24000, wav.length());

        // amrFormat converts the PCM to AMR and leaves neither the PCM nor an intermediate .wav
        // behind, as the last two asserts check.
        File amr = RecordUtils.amrFormat(pcmFile);
        assertEquals("42_1000.ini", amr.getName());
        byte[] bytes = Files.readSDFile(amr.getPath());
        assertEquals("#!AMR\n", new String(bytes, 0, 6, "US-ASCII"));
        // Each AMR-NB 4.75 kbit/s frame is 13 bytes, a 1-byte header and 12 bytes of payload, and
        // holds 160 samples, so 12000 / 160 = 75 frames and 6 + 975 = 981 bytes.
        assertEquals(6 + 75 * 13, bytes.length);
        // The loop starts right after the 6-byte magic and moves one 13-byte frame at a time.
        for (int frame = 6; frame < bytes.length; frame += 13) {
            assertEquals(0x04, bytes[frame] & 0xFF); // frame header: mode MR475, quality bit
        }
        assertFalse(pcmFile.exists());
        assertFalse(new File(Files.getVoicePath(), "42_1000.wav").exists());
    }

    @Test
    public void aChatPacketCarriesTheJsonLengthTheJsonAndTheVoiceBytes() throws Exception {
        ChatStandIn me = ChatStandIn.family("13700000074", null);
        StringBuilder text = new StringBuilder();
        // Forty copies of the four-character phrase push the JSON well over 255 UTF-8 bytes, so
        // the two-byte length needs its high byte.
        for (int i = 0; i < 40; i++) {
            text.append("宝贝晚安");
        }
        JSONObject chat = new JSONObject();
        chat.put("id", me.deviceId + "_1");
        chat.put("chat_type", SessionBean.SINGLE_CHAT);
        chat.put("content_type", ChatMsgBean.ContentType.VOICE.getValue());
        chat.put("from_user_id", Long.parseLong(me.deviceId));
        chat.put("to_id", me.me);
        chat.put("stamp", 1000);
        chat.put("content", new JSONObject().put("voice_length", 2).put("text", text.toString()));
        byte[] voice = "#!AMR\nvoice-bytes".getBytes("US-ASCII");

        // The packet is a 2-byte big-endian JSON length, the JSON in UTF-8, then the voice bytes.
        byte[] packet = ChatUtils.createChatPacket(122, chat, voice);
        int jsonLength = chat.toString().getBytes("UTF-8").length;
        assertTrue(jsonLength > 255);
        // High byte first, so the value is packet[0] * 256 + packet[1].
        assertEquals(jsonLength, (packet[0] & 0xFF) << 8 | packet[1] & 0xFF);
        assertEquals(2 + jsonLength + voice.length, packet.length);

        // the app's own reader takes it back apart, as from the TCP connection
        byte[] frame = new byte[packet.length + 2];
        // Two bytes, 4 and the command number 122, are put before the packet so
        // DataWrapper.parsePacket reads the frame as it would read one from the connection.
        frame[0] = 4;
        frame[1] = 122;
        System.arraycopy(packet, 0, frame, 2, packet.length);
        // Handled as command 122, the JSON is split from the voice, the voice bytes are saved to a
        // file and the message is stored.
        TcpMessageProcessor.HandlerWithTcpMessage(DataWrapper.parsePacket(frame), 122);
        SessionBean session = new SessionBean();
        // The session is keyed by the device id, because the message comes from the device.
        session.chat_id = me.deviceId;
        session.chattype = SessionBean.SINGLE_CHAT;
        List<ChatMsgBean> stored = ChatRepository.getInstance().getChatMsg(session).toBlocking().first();
        assertEquals(1, stored.size());
        assertEquals(2, stored.get(0).getVoice_length());
        // The stored content is the path of the saved voice file, and that file's bytes must equal
        // the sent bytes exactly.
        assertArrayEquals(voice, Files.readSDFile(stored.get(0).getContent()));
        // The stored message belongs to the logged-in user id.
        assertEquals(LoginRepository.getInstance().getUserId(), stored.get(0).getLoginUserId());
    }
}
