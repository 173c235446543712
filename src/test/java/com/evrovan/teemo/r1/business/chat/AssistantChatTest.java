package com.evrovan.teemo.r1.business.chat;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.bean.datasource.SessionBean;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.tcp.TcpHost;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.evrovan.teemo.r1.business.chat.ChatActivityTest.openController;
import static com.evrovan.teemo.r1.business.chat.ChatActivityTest.row;
import static com.evrovan.teemo.r1.business.chat.ChatActivityTest.waitRows;
import static com.evrovan.teemo.r1.business.chat.ChatMediaTest.pickFromAlbum;
import static com.evrovan.teemo.r1.business.chat.ChatMediaTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AssistantChatTest {

    @Test
    public void theAssistantChatFromTheMeTabSendsTextAndPhotosOverTcp35AndShowsTheAnswer() throws Exception {
        final ChatStandIn me = ChatStandIn.family("13700000061", null);
        TcpHost tcp = TcpHost.connect();
        Microphone.install();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tab_layout_menu)).getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.teemo_assistant).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SessionBean.ASSISTANT_CHAT, ((SessionBean) started.getSerializableExtra("session")).chattype);
        final ChatActivity chat = openController(started).get();
        assertEquals("糖猫小助手", ((TextView) chat.findViewById(R.id.activity_base_title_tv)).getText().toString());

        EditText text = (EditText) chat.findViewById(R.id.assistant_edittext);
        text.setText("the R1 won't charge");
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitRows(chat, 2);
        assertEquals("the R1 won't charge", ((TextView) row(chat, 0).findViewById(R.id.text_right)).getText().toString());
        assertEquals(View.GONE, row(chat, 0).findViewById(R.id.loading).getVisibility());
        assertEquals("received, we will answer soon", ((TextView) row(chat, 1).findViewById(R.id.text_left)).getText().toString());

        pickFromAlbum(chat, photo());
        ChatStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONArray sent = new JSONArray(StandIn.call("/test/tcp/received", "user_id=" + me.me + "&type=35"));
                return sent.length() == 2;
            }
        });
        String photoSent = new JSONArray(StandIn.call("/test/tcp/received", "user_id=" + me.me + "&type=35"))
                .getJSONObject(1).getString("body");
        assertTrue(photoSent, photoSent.contains("\"content_type\":\"image\"") && photoSent.contains("\"img_url\"") && photoSent.contains("feedback_" + me.me + "_"));
        tcp.close();
    }
}
