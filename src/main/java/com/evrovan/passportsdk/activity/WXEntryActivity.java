/*
 * Receives the intents WeChat sends back and lets the WeChat API turn them into onReq or onResp
 * calls. Sign-in answers are forwarded to WeChatLoginManager.onResp, and the screen closes itself
 * after each call so it never stays on screen.
 */
package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.passportsdk.WeChatLoginManager;
import com.evrovan.passportsdk.util.Logger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Base of the app's wxapi.WXEntryActivity, the screen WeChat opens to hand back a request or a
 * response: the intent is passed to the WeChat API, which calls onReq or onResp; both end the
 * screen. A sign-in answer goes to WeChatLoginManager. The app's subclass adds its own handling
 * and then calls these.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    private IWXAPI mApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handing an intent on needs no app id
        mApi = WXAPIFactory.createWXAPI(this, null);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent just handled.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // handleIntent returns false for an intent the API does not recognise; the screen then
        // closes at once, since no callback will come.
        if (!mApi.handleIntent(intent, this)) {
            Logger.i(TAG, "[handleIntent] [not a WeChat intent]");
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        Logger.i(TAG, "[onReq] req=" + req);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.i(TAG, "[onResp] errCode=" + resp.errCode);
        // Only sign-in answers are forwarded; other response types just close the screen.
        if (resp instanceof SendAuth.Resp) {
            WeChatLoginManager.onResp((SendAuth.Resp) resp);
        }
        // Finishing after forwarding returns the user to the previous screen.
        finish();
    }
}
