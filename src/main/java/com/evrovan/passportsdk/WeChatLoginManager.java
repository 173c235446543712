/*
 * Runs the WeChat sign-in in two halves. login sends an auth request and parks the caller's
 * listener on the single instance. The static onResp, called when WeChat answers, takes that
 * listener and either finishes the sign-in through the passport server or reports the error. Only
 * one sign-in can wait at a time, and a second login replaces the parked listener.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;

import com.evrovan.passportsdk.util.Logger;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * WeChat sign-in: a SendAuth request goes to WeChat, which answers through the app's
 * wxapi.WXEntryActivity (activity.WXEntryActivity hands the answer to onResp); the auth code then
 * goes to the passport server (connect/sso/afterauth/weixin).
 */
public class WeChatLoginManager extends ThirdPartLoginManager {
    private static WeChatLoginManager mInstance;
    private IResponseUIListener mListener;

    private WeChatLoginManager(Context context, String mobileAppId, String clientId, String clientSecret) {
        super(context, mobileAppId, clientId, clientSecret);
    }

    /**
     * Constructor arguments count only on the first call, or after destroy.
     */
    public static synchronized ILoginManager getInstance(Context context, String mobileAppId, String clientId, String clientSecret) {
        if (mInstance == null) {
            mInstance = new WeChatLoginManager(context, mobileAppId, clientId, clientSecret);
        }
        return mInstance;
    }

    /**
     * WeChat's answer to the sign-in request; nothing happens when no sign-in is waiting.
     */
    public static void onResp(SendAuth.Resp resp) {
        IResponseUIListener listener = mInstance == null ? null : mInstance.mListener;
        if (listener == null) {
            return;
        }
        // The listener is taken off before dispatching, so a second answer for the same request
        // finds none and is ignored.
        mInstance.mListener = null;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Map<String, String> credentials = new HashMap<String, String>();
            credentials.put("auth_code", resp.code);
            // A null open id makes loginPassport keep the passport answer's "openid".
            mInstance.loginPassport(PassportInternalConstant.PASSPORT_URL_AUTH_WEIXIN, null, credentials, listener);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            listener.onFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, "操作被取消");
        } else {
            // Any other WeChat error code reaches onFail unchanged.
            listener.onFail(resp.errCode, "微信授权失败");
        }
    }

    @Override
    public void login(Activity activity, String scope, IResponseUIListener listener, boolean withThirdId) {
        Logger.i("WeChatLoginManager", "##login## [login] [call] activity=" + activity.getLocalClassName());
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, mMobileAppId);
        api.registerApp(mMobileAppId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "passport";
        // The listener is parked before sendReq, so an answer arriving through onResp finds it.
        mListener = listener;
        api.sendReq(req);
    }

    @Override
    public void destroy() {
        mContext = null;
        mListener = null;
        // Clearing the static instance lets the next getInstance build a new manager from new
        // arguments; an answer that arrives after this is dropped by onResp.
        mInstance = null;
    }
}
