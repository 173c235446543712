/*
 * Checks the chat tab of HomeActivity against a family that ChatStandIn sets up, with a live
 * TcpHost connection delivering messages. The test selects the chat tab and waits for two session
 * rows, then has the device say something through /test/chat/say. It expects the device's session
 * to move to the top with the text and an unread count of one. Tapping that row must open
 * ChatActivity with the matching SessionBean and clear the unread badge.
 */
package com.evrovan.teemo.r1.business.home.chat;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.bean.datasource.SessionBean;
import com.evrovan.teemo.r1.business.chat.ChatActivity;
import com.evrovan.teemo.r1.business.chat.ChatStandIn;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.tcp.TcpHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionFragmentTest {

    /**
     * Reads a TextView's text from a laid-out session row by its view id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void chatTabListsTheSessionsWithUnreadCountsAndOpensAChat() throws Exception {
        ChatStandIn me = ChatStandIn.family("13700000001", null);
        // The connection is opened before the activity starts so that the pushed message reaches
        // the app; it is closed at the end of the test.
        TcpHost tcp = TcpHost.connect();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tab_layout_menu)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.rv_session);
        ChatStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the adapter count and the laid-out child count must be 2, otherwise
                // getChildAt below could find no row yet.
                return list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2;
            }
        });

        // the R1 says something: its session comes first, with the text and one unread
        StandIn.call("/test/chat/say", "from=" + me.deviceId + "&to=" + me.me + "&text=hi");
        ChatStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The device's session counts as updated only once the first row shows the new
                // text, since reordering and rebinding happen asynchronously.
                return list.getChildCount() == 2 && text(list.getChildAt(0), R.id.tv_session_content).equals("hi");
            }
        });
        View device = list.getChildAt(0);
        assertEquals("baby", text(device, R.id.tv_session_name));
        assertEquals("1", text(device, R.id.tv_session_unread));
        assertEquals("home", text(list.getChildAt(1), R.id.tv_session_name));
        // The other session received nothing, so its unread badge is hidden rather than showing 0.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.tv_session_unread).getVisibility());

        device.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        // The session is passed as a serializable extra; for the device it is a single chat whose
        // chat_id is the device id.
        SessionBean session = (SessionBean) started.getSerializableExtra("session");
        assertEquals(me.deviceId, session.chat_id);
        assertEquals(SessionBean.SINGLE_CHAT, session.chattype);
        ChatStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Opening the chat clears the unread count, and the badge is polled until the row
                // is rebound with it hidden.
                return list.getChildAt(0).findViewById(R.id.tv_session_unread).getVisibility() == View.GONE;
            }
        });
        tcp.close();
    }
}
