package com.evrovan.teemo.r1.business.home.chat;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.bean.datasource.SessionBean;
import com.evrovan.teemo.r1.business.chat.ChatActivity;
import com.evrovan.teemo.r1.business.chat.ChatStandIn;
import com.evrovan.teemo.r1.business.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionFragmentTest {

    @Test
    public void chatTabListsTheFamilyAndTheDeviceAndOpensAChat() throws Exception {
        final ChatStandIn chat = ChatStandIn.family("13700000001", null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tab_layout_menu)).getTabAt(1).select();
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.rv_session);
        ChatStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2;
            }
        });

        TextView first = (TextView) list.getChildAt(0).findViewById(R.id.tv_session_name);
        TextView second = (TextView) list.getChildAt(1).findViewById(R.id.tv_session_name);
        assertEquals("[home, baby]", "[" + first.getText() + ", " + second.getText() + "]");

        list.getChildAt(1).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        SessionBean session = (SessionBean) started.getSerializableExtra("session");
        assertEquals(chat.deviceId, session.chat_id);
        assertEquals(SessionBean.SINGLE_CHAT, session.chattype);
    }
}
