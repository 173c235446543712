// Stand-in for the WeChat share/sign-in SDK (com.tencent.mm.sdk), which cannot be obtained for this build.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Makes IWXAPI handles. No WeChat app is reached: every request is accepted and kept in
 * lastRequest, and WeChat counts as installed only when a test sets wxAppInstalled.
 */
public final class WXAPIFactory {

    /** Whether WeChat counts as installed; false unless a test sets it. */
    public static volatile boolean wxAppInstalled = false;

    /** The last request accepted by any handle; null until one is sent. */
    public static volatile BaseReq lastRequest;

    /** A response a test hands to the next handleIntent call; null when none waits. */
    public static volatile BaseResp pendingResponse;

    private WXAPIFactory() {
    }

    /**
     * The context and appId are ignored and no link to the WeChat app is made, unlike the SDK,
     * which binds the handle to that app id.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api();
    }

    private static final class Api implements IWXAPI {

        private boolean detached;

        @Override
        public boolean registerApp(String appId) {
            return !detached;
        }

        @Override
        public boolean isWXAppInstalled() {
            return wxAppInstalled;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (detached) {
                return false;
            }
            lastRequest = req;
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // The intent is not read; the response comes only from pendingResponse, whereas the
            // SDK takes the response out of the intent WeChat sends back.
            BaseResp resp = pendingResponse;
            pendingResponse = null;
            if (resp == null) {
                return false;
            }
            handler.onResp(resp);
            return true;
        }

        @Override
        public void detach() {
            detached = true;
        }
    }
}
