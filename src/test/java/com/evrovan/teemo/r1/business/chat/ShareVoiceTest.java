package com.evrovan.teemo.r1.business.chat;

import android.app.Activity;
import android.content.Intent;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.bean.datasource.SessionBean;
import com.evrovan.teemo.r1.business.chat.sharevoice.ShareVoiceActivity;
import com.evrovan.teemo.r1.tcp.TcpHost;
import com.evrovan.teemo.r1.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.evrovan.teemo.r1.business.chat.ChatActivityTest.open;
import static com.evrovan.teemo.r1.business.chat.ChatActivityTest.row;
import static com.evrovan.teemo.r1.business.chat.ChatActivityTest.waitRows;
import static com.evrovan.teemo.r1.business.chat.ChatMediaTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareVoiceTest {

    @Test
    public void sharesAVoiceToAWeChatFriendAndClosesWhenWeChatIsDone() throws Exception {
        ChatStandIn me = ChatStandIn.family("13700000051", null);
        TcpHost tcp = TcpHost.connect();
        ChatActivity chat = open(SessionBean.SINGLE_CHAT);
        StandIn.call("/test/chat/say", "from=" + me.deviceId + "&to=" + me.me + "&voice=3");
        waitRows(chat, 1);
        row(chat, 0).findViewById(R.id.voice_left).performLongClick();
        click(R.id.sharelayout, null);
        Intent toShare = shadowOf(chat).getNextStartedActivity();
        final Activity share = Robolectric.buildActivity(ShareVoiceActivity.class, toShare).setup().get();

        WXAPIFactory.wxAppInstalled = true; // the phone has WeChat
        share.findViewById(R.id.tv_share_btn).performClick();
        click(R.id.wxhylayout, null);
        ChatStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return WXAPIFactory.lastRequest != null;
            }
        });
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        String page = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
        assertTrue(page, page.contains("/files/share/share"));

        // WeChat reports the share done through the app's WXEntryActivity
        SendMessageToWX.Resp done = new SendMessageToWX.Resp();
        done.errCode = BaseResp.ErrCode.ERR_OK;
        WXAPIFactory.pendingResponse = done;
        Robolectric.buildActivity(WXEntryActivity.class).setup();
        ChatStandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return share.isFinishing();
            }
        });
        tcp.close();
    }
}
