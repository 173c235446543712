/*
 * Drives the chat screen end to end under Robolectric: sending text, voice, emoji, photo and video
 * over TCP until each is marked sent, receiving the device's messages, dropping a duplicate
 * delivery, and playing a received voice. Every test starts with connect, which sets up the family
 * through ChatStandIn, opens a TcpHost connection kept in the tcp field and installs Microphone.
 * The @After method closes that connection, so every test must call connect. A test then acts on
 * the screen, waits for rows or for the sent state, and checks the last command-122 payload the
 * server received.
 */
package com.evrovan.teemo.r1.business.chat;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.bean.datasource.ChatMsgBean;
import com.evrovan.teemo.r1.bean.datasource.SessionBean;
import com.evrovan.teemo.r1.bean.tcp.DataWrapper;
import com.evrovan.teemo.r1.datasource.repository.ChatRepository;
import com.evrovan.teemo.r1.tcp.TcpHost;
import com.evrovan.teemo.r1.tcp.business.TcpMessageProcessor;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.ChatUtils;
import com.evrovan.teemo.r1.utils.Files;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static com.evrovan.teemo.r1.business.chat.ChatStandIn.click;
import static com.evrovan.teemo.r1.business.chat.ChatStandIn.open;
import static com.evrovan.teemo.r1.business.chat.ChatStandIn.photo;
import static com.evrovan.teemo.r1.business.chat.ChatStandIn.pickFromAlbum;
import static com.evrovan.teemo.r1.business.chat.ChatStandIn.row;
import static com.evrovan.teemo.r1.business.chat.ChatStandIn.text;
import static com.evrovan.teemo.r1.business.chat.ChatStandIn.type;
import static com.evrovan.teemo.r1.business.chat.ChatStandIn.waitRows;
import static com.evrovan.teemo.r1.business.chat.ChatStandIn.waitSent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat screen: sending each kind of message over TCP, receiving, playing a voice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // Robolectric shows windows (so Fresco loads their pictures) only with real graphics
public class ChatScreenTest {

    /**
     * Set by connect and closed after each test.
     */
    private TcpHost tcp;

    /**
     * The order holds: the user and family first, then the TCP connection, then the microphone.
     */
    private ChatStandIn connect(String mobile) throws Exception {
        ChatStandIn me = ChatStandIn.family(mobile, null);
        tcp = TcpHost.connect();
        Microphone.install();
        return me;
    }

    @After
    public void close() {
        tcp.close();
    }

    @Test
    public void sendsATextOverTcpAndShowsItSentOnTheAck() throws Exception {
        ChatStandIn me = connect("13700000011");
        ChatActivity chat = open(SessionBean.FAMILY_CHAT);
        type(chat, "hello R1");
        // The outgoing row appears at once; waitSent then waits for the ack that marks it sent.
        waitRows(chat, 1);
        assertEquals("hello R1", text(row(chat, 0), R.id.text_right));
        waitSent(chat, 0);
        // The server's last command 122 carries the typed text as content.text.
        assertTrue(me.lastSent(122).contains("\"content\":{\"text\":\"hello R1\"}"));
    }

    @Test
    public void pressToTalkRecordsAnAmrVoiceAndSendsIt() throws Exception {
        ChatStandIn me = connect("13700000012");
        ChatActivity chat = open(SessionBean.FAMILY_CHAT);
        // A 1300 ms press is longer than one second, so the recording is kept and sent.
        Microphone.holdRecordButton(chat, 1300);
        waitRows(chat, 1);
        // the length is the whole seconds the button was held (at least 1)
        String length = text(row(chat, 0), R.id.voice_right).replace("\u2033", "");
        assertTrue(length, Integer.parseInt(length) >= 1);
        waitSent(chat, 0);
        String sent = me.lastSent(122);
        // The JSON ends right before the AMR data, so the #!AMR magic follows directly after the
        // closing braces.
        assertTrue(sent, sent.contains("\"content\":{\"voice_length\":" + length + "}}#!AMR\n"));
    }

    @Test
    public void receivesTheDevicesMessagesOverTcpIntoTheList() throws Exception {
        ChatStandIn me = connect("13700000013");
        ChatActivity chat = open(SessionBean.SINGLE_CHAT);
        // The device sends a text to this user; the space is URL-encoded as %20.
        me.say(me.deviceId, "text=hi%20mum");
        waitRows(chat, 1);
        // Incoming messages use the left-hand bubble.
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.left).getVisibility());
        assertEquals("hi mum", text(row(chat, 0), R.id.text_left));
    }

    @Test
    public void aChatDeliveredTwiceIsStoredShownAndCountedOnce() throws Exception {
        final ChatStandIn me = connect("13700000016");
        final ChatActivity chat = open(SessionBean.SINGLE_CHAT);
        JSONObject hi = me.say(me.deviceId, "text=hi%20mum");
        waitRows(chat, 1);
        // Waits until the first delivery has counted one unread message for this user, so a second
        // count from the replay would show.
        ChatStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CacheVariableUtils.getInstance().getUnReadChatNum(me.me + "") == 1;
            }
        });
        // the same chat (same id) comes in again, as the app's TCP reader hands it on
        DataWrapper again = new DataWrapper();
        // With no voice, createChatPacket builds a body from the same JSON, keeping the first
        // delivery's id.
        again.bytes = ChatUtils.createChatPacket(122, hi, null);
        again.length = again.bytes.length;
        TcpMessageProcessor.HandlerWithTcpMessage(again, 122);
        // Runs the main-thread work the handler posted before anything is counted.
        shadowOf(Looper.getMainLooper()).idle();

        SessionBean session = (SessionBean) chat.getIntent().getSerializableExtra("session");
        // The database, the list adapter and the unread counter must each still hold just one.
        assertEquals(1, ChatRepository.getInstance().getChatMsg(session).toBlocking().first().size());
        assertEquals(1, ((RecyclerView) chat.findViewById(R.id.listview)).getAdapter().getItemCount());
        assertEquals(1, CacheVariableUtils.getInstance().getUnReadChatNum(me.me + ""));
    }

    @Test
    public void playsAReceivedVoiceAndMarksItHeard() throws Exception {
        ChatStandIn me = connect("13700000014");
        // the phone's player: every clip lasts 2 s; the chat's player is kept to look at
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // The 0 is the preparation delay, so prepare finishes at once.
                return new ShadowMediaPlayer.MediaInfo(2000, 0);
            }
        });
        // A one-element array lets the anonymous listener hand out the shadow of the player the
        // chat creates.
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
                player[0] = shadow;
            }
        });
        final ChatActivity chat = open(SessionBean.SINGLE_CHAT);
        // The device sends a 2-second voice; its id names the stored .ini file.
        String id = me.say(me.deviceId, "voice=2").getString("id");
        waitRows(chat, 1);
        // The unread dot stays until the voice has been played.
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.unread).getVisibility());

        row(chat, 0).findViewById(R.id.voice_left).performClick();
        ChatStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(chat, 0).findViewById(R.id.unread).getVisibility() == View.GONE;
            }
        });
        // The chat's player started on the file named by the message id plus .ini in the voice
        // folder.
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        assertEquals(DataSource.toDataSource(new File(Files.getVoicePath(), id + ".ini").getPath()), player[0].getDataSource());
    }

    @Test
    public void sendsAnEmojiFromThePanel() throws Exception {
        ChatStandIn me = connect("13700000015");
        ChatActivity chat = open(SessionBean.SINGLE_CHAT);
        chat.findViewById(R.id.iv_emoji).performClick();
        // Tapping the emoji icon opens the expression panel.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_panel_expression).getVisibility());
        final ViewPager pager = (ViewPager) chat.findViewById(R.id.pager_expression);
        ChatStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for two pages and at least one laid-out child before reading the first
                // page.
                return pager.getAdapter().getCount() == 2 && pager.getChildCount() > 0;
            }
        });
        assertEquals("hello", text(pager.getChildAt(0), R.id.desc_emotion_1));
        pager.getChildAt(0).findViewById(R.id.iv_emotion_1).performClick();
        waitRows(chat, 1);
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.emoji_right).getVisibility());
        waitSent(chat, 0);
        String sent = me.lastSent(122);
        // The first emoji goes out as content_type 4 with content id 1_1_1.
        assertTrue(sent, sent.contains("\"content_type\":4") && sent.contains("\"content\":{\"id\":\"1_1_1\"}"));
    }

    @Test
    public void sendsAPhotoFromTheAlbum() throws Exception {
        ChatStandIn me = connect("13700000021");
        ChatActivity chat = open(SessionBean.SINGLE_CHAT);
        pickFromAlbum(chat, R.id.iv_image, photo());
        waitRows(chat, 1);
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.image_right).getVisibility());
        waitSent(chat, 0);
        String sent = me.lastSent(122);
        // A photo goes out as content_type 3 with an image_id that starts with img.
        assertTrue(sent, sent.contains("\"content_type\":3") && sent.contains("\"content\":{\"image_id\":\"img"));
        // the row shows the uploaded photo decoded (Fresco's native memory and file access on this host)
        final String photo = "/files/chat/" + sent.replaceAll("(?s).*\"image_id\":\"(img\\d+)\".*", "$1") + ".jpg";
        ChatStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Being in Fresco's bitmap memory cache shows the image was fetched and decoded.
                return Fresco.getImagePipeline().isInBitmapMemoryCache(Uri.parse(photo));
            }
        });
    }

    @Test
    public void aPhotoTheServerRefusesIsMarkedFailedAndResentOnRequest() throws Exception {
        ChatStandIn me = connect("13700000022");
        final ChatActivity chat = open(SessionBean.SINGLE_CHAT);
        // The server is told to refuse uploads to /chat/image/upload.do, so this send fails.
        StandIn.call("/test/chat/refuse", "path=/chat/image/upload.do");
        pickFromAlbum(chat, R.id.iv_image, photo());
        waitRows(chat, 1);
        ChatStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(chat, 0).findViewById(R.id.warning).getVisibility() == View.VISIBLE;
            }
        });
        // Once the row is shown as failed, the loading spinner is hidden.
        assertEquals(View.GONE, row(chat, 0).findViewById(R.id.loading).getVisibility());

        row(chat, 0).findViewById(R.id.warning).performClick();
        click(0, chat.getString(R.string.resend_message));
        waitSent(chat, 0);
        // After resending, the photo reaches the server with an image_id.
        assertTrue(me.lastSent(122).contains("\"content\":{\"image_id\":\"img"));
    }

    @Test
    public void sendsAVideoFromTheCamera() throws Exception {
        ChatStandIn me = connect("13700000023");
        ChatActivity chat = open(SessionBean.SINGLE_CHAT);
        // Records at height 480, with the helper's fixed width of 640.
        recordCameraVideo(chat, "480");

        waitRows(chat, 1);
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.video_right).getVisibility());
        waitSent(chat, 0);
        String sent = me.lastSent(122);
        // A video goes out as content_type 6 with a video_id that starts with 1_.
        assertTrue(sent, sent.contains("\"content_type\":6") && sent.contains("\"content\":{\"video_id\":\"1_"));
        // the stored row keeps the snapshot the upload answered, so the list shows it
        SessionBean session = (SessionBean) chat.getIntent().getSerializableExtra("session");
        // Reads the preview URL of the first stored message in this session.
        String snapshot = ChatRepository.getInstance().getChatMsg(session).toBlocking().first().get(0).getPreview_pic_url();
        assertTrue(String.valueOf(snapshot), snapshot != null && snapshot.contains("/files/video/"));
    }

    /** A retriever for a recorder that writes no rotation (Robolectric's own answers "0" for it). */
    @Implements(MediaMetadataRetriever.class)
    public static class NoRotationRetriever extends ShadowMediaMetadataRetriever {
        @Implementation
        @Override
        protected String extractMetadata(int keyCode) {
            // Only the rotation key answers null; every other key falls through to Robolectric's
            // shadow.
            return keyCode == METADATA_KEY_VIDEO_ROTATION ? null : super.extractMetadata(keyCode);
        }
    }

    @Test
    @Config(shadows = NoRotationRetriever.class)
    public void sendsACameraVideoWhoseMetadataHasNoRotationWithItsSize() throws Exception {
        ChatStandIn me = connect("13700000024");
        ChatActivity chat = open(SessionBean.SINGLE_CHAT);
        recordCameraVideo(chat, "360");

        waitRows(chat, 1);
        waitSent(chat, 0);
        assertTrue(me.lastSent(122).contains("\"content\":{\"video_id\":\"1_"));
        SessionBean session = (SessionBean) chat.getIntent().getSerializableExtra("session");
        ChatMsgBean stored = ChatRepository.getInstance().getChatMsg(session).toBlocking().first().get(0);
        // With no rotation in the metadata, the width and height are stored as recorded: 640 by
        // 360.
        assertEquals(640, stored.getWidth());
        assertEquals(360, stored.getHeight());
    }

    /** Takes a video with the camera from the chat: a 4.2 s clip, 640 wide and `height` high. */
    private static void recordCameraVideo(ChatActivity chat, String height) throws Exception {
        // The image icon opens a chooser, and its video entry is picked by view id.
        chat.findViewById(R.id.iv_image).performClick();
        click(R.id.tv_add_video, null);
        // No camera runs; the intent the chat started is taken from the shadow so its output file
        // can be filled.
        Intent camera = shadowOf(chat).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        // the camera records into the file it is given
        File video = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        FileOutputStream out = new FileOutputStream(video);
        // 3000 zero bytes are enough, since only the metadata registered below is read.
        out.write(new byte[3000]);
        out.close();
        DataSource source = DataSource.toDataSource(video.getPath());
        // Metadata is registered for this file's path: 4200 ms, 640 wide, the given height,
        // rotation 0.
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_DURATION, "4200");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_HEIGHT, height);
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_ROTATION, "0");
        // Returns RESULT_OK to the chat as the camera would; the output file was already named in
        // the request.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());
    }
}
