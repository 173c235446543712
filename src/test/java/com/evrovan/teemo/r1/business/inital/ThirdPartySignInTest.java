/*
 * Each test opens the login screen, clicks one provider's button and then delivers that provider's
 * answer through static hooks on the SDK classes. QQ uses Tencent.deliverLoginComplete, Weibo uses
 * the listener SsoHandler keeps, and WeChat uses a pending response that WXEntryActivity reads.
 * signedInAs then waits for the profile screen and checks its extras against LoginRepository and
 * against the server's user info for the same token.
 */
package com.evrovan.teemo.r1.business.inital;

import android.content.Intent;
import android.os.Bundle;

import com.evrovan.passportsdk.activity.QQAssistActivity;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.StandIn;
import com.evrovan.teemo.r1.business.inital.login.LoginActivity;
import com.evrovan.teemo.r1.business.inital.profile.InitProfileActivity;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * QQ, Weibo and WeChat sign-in: the provider's answer goes to the passport server, whose sgid
 * becomes the app's token (/login/passport/login.do); a new account then completes its profile
 * under the passport's name.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartySignInTest {

    @Test
    public void qqSignsInThroughThePassport() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.layout_qq).performClick();
        // The QQ click starts QQAssistActivity for a result; that activity is run with the same
        // intent before the login answer is delivered.
        Intent assist = shadowOf(login).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(QQAssistActivity.class, assist).setup();

        // expires_in is given as a string, as in the Weibo answer.
        Tencent.deliverLoginComplete(new JSONObject("{\"openid\":\"qq1\",\"access_token\":\"t1\",\"expires_in\":\"7776000\"}"));
        signedInAs(login, "qq user");
    }

    @Test
    public void weiboSignsInThroughThePassport() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.layout_weibo).performClick();

        Bundle values = new Bundle();
        values.putString("uid", "wb1");
        values.putString("access_token", "t2");
        values.putString("expires_in", "7776000");
        // Delivered to the listener the Weibo click left pending.
        SsoHandler.pendingListener.onComplete(values);
        signedInAs(login, "sina user");
    }

    @Test
    public void weChatSignsInThroughThePassportAndACancelIsShown() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.layout_wechat).performClick();
        // The click must have sent an auth request, not another kind of request.
        assertTrue(WXAPIFactory.lastRequest instanceof SendAuth.Req);
        // A cancel comes first. The same button is then clicked again, so the test also covers
        // signing in after a cancel.
        answer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals("操作被取消", Ui.toast());

        login.findViewById(R.id.layout_wechat).performClick();
        answer(BaseResp.ErrCode.ERR_OK, "c3");
        signedInAs(login, "weixin user");
    }

    /** WeChat opens the app's wxapi.WXEntryActivity with its answer. */
    private static void answer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // Stored before WXEntryActivity is built, so the response is in place when that activity
        // runs.
        WXAPIFactory.pendingResponse = resp;
        Robolectric.buildActivity(WXEntryActivity.class).setup();
    }

    private static void signedInAs(LoginActivity login, String passportName) throws Exception {
        Intent profile = Ui.started(login, InitProfileActivity.class);
        // Each provider's account carries its own passport name, which the caller passes in.
        assertEquals(passportName, profile.getStringExtra("uniqname"));
        assertEquals(LoginRepository.getInstance().getToken(), profile.getStringExtra("token"));
        JSONObject info = new JSONObject(StandIn.call("/user/info/get.do", "token=" + profile.getStringExtra("token")));
        // The server's user id for the token in the extras must equal the one LoginRepository
        // keeps, which ties both stores to the same account.
        assertEquals(LoginRepository.getInstance().getUserId(), info.getJSONObject("profile").getLong("user_id"));
    }
}
