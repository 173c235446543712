package com.evrovan.teemo.r1.business.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.bean.datasource.MediaItem;
import com.evrovan.teemo.r1.bean.datasource.SessionBean;
import com.evrovan.teemo.r1.business.imagechoose.ImageChooseActivity;
import com.evrovan.teemo.r1.tcp.TcpHost;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static com.evrovan.teemo.r1.business.chat.ChatActivityTest.open;
import static com.evrovan.teemo.r1.business.chat.ChatActivityTest.row;
import static com.evrovan.teemo.r1.business.chat.ChatActivityTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

    /** A 64 x 48 photo in the phone's gallery. */
    static File photo() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Clicks the view with the given id, or else the text, in the dialog shown last. */
    static void click(int id, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = id != 0 ? dialog.getWindow().findViewById(id) : withText(dialog.getWindow().getDecorView(), text);
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void waitSent(final ChatActivity chat, final int position) throws Exception {
        ChatStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View row = row(chat, position);
                return row.findViewById(R.id.loading).getVisibility() == View.GONE
                        && row.findViewById(R.id.warning).getVisibility() == View.GONE;
            }
        });
    }

    static String lastSent(ChatStandIn me) throws Exception {
        JSONArray sent = new JSONArray(StandIn.call("/test/tcp/received", "user_id=" + me.me + "&type=122"));
        return sent.getJSONObject(sent.length() - 1).getString("body");
    }

    /** Picks `file` in the album the chat's image button leads to. */
    static void pickFromAlbum(ChatActivity chat, File file) {
        chat.findViewById(R.id.iv_image).performClick();
        click(R.id.tv_choose_media, null);
        click(R.id.tv_add_pic, null);
        Intent picker = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageChooseActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(1, picker.getIntExtra("choose_type", 0));
        MediaItem item = new MediaItem();
        item.url = file.getPath();
        item.type = 1;
        ArrayList<MediaItem> items = new ArrayList<>();
        items.add(item);
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", items));
    }

    @Test
    public void sendsAPhotoFromTheAlbum() throws Exception {
        ChatStandIn me = ChatStandIn.family("13700000021", null);
        TcpHost tcp = TcpHost.connect();
        Microphone.install();
        ChatActivity chat = open(SessionBean.SINGLE_CHAT);

        pickFromAlbum(chat, photo());
        waitRows(chat, 1);
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.image_right).getVisibility());
        waitSent(chat, 0);
        String sent = lastSent(me);
        assertTrue(sent, sent.contains("\"content_type\":3") && sent.contains("\"content\":{\"image_id\":\"img"));
        tcp.close();
    }

    @Test
    public void aPhotoTheServerRefusesIsMarkedFailedAndResentOnRequest() throws Exception {
        ChatStandIn me = ChatStandIn.family("13700000022", null);
        TcpHost tcp = TcpHost.connect();
        Microphone.install();
        final ChatActivity chat = open(SessionBean.SINGLE_CHAT);
        StandIn.call("/test/chat/refuse", "path=/chat/image/upload.do");

        pickFromAlbum(chat, photo());
        waitRows(chat, 1);
        ChatStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(chat, 0).findViewById(R.id.warning).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, row(chat, 0).findViewById(R.id.loading).getVisibility());

        row(chat, 0).findViewById(R.id.warning).performClick();
        click(0, chat.getString(R.string.resend_message));
        waitSent(chat, 0);
        assertTrue(lastSent(me).contains("\"content\":{\"image_id\":\"img"));
        tcp.close();
    }

    @Test
    public void sendsAVideoFromTheCamera() throws Exception {
        ChatStandIn me = ChatStandIn.family("13700000023", null);
        TcpHost tcp = TcpHost.connect();
        Microphone.install();
        ChatActivity chat = open(SessionBean.SINGLE_CHAT);

        chat.findViewById(R.id.iv_image).performClick();
        click(R.id.tv_add_video, null);
        Intent camera = shadowOf(chat).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        // the camera records into the file it is given
        File video = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[3000]);
        out.close();
        DataSource source = DataSource.toDataSource(video.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_DURATION, "4200");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_HEIGHT, "480");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_ROTATION, "0");
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());

        waitRows(chat, 1);
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.video_right).getVisibility());
        waitSent(chat, 0);
        String sent = lastSent(me);
        assertTrue(sent, sent.contains("\"content_type\":6") && sent.contains("\"content\":{\"video_id\":\"1_"));
        tcp.close();
    }
}
