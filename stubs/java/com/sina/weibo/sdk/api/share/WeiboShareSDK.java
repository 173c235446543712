// Stand-in for the Sina Weibo share/sign-in SDK (com.sina.weibo.sdk), which cannot be obtained for this build.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Makes IWeiboShareAPI handles. No Weibo app is reached: every request is accepted and kept in
 * lastRequest, Weibo counts as supported only when a test sets weiboAppSupportAPI, and a response
 * reaches a handler only when a test puts one in pendingResponse before handleWeiboResponse runs.
 */
public final class WeiboShareSDK {

    /** Whether the Weibo app counts as installed and able to share; false unless a test sets it. */
    public static volatile boolean weiboAppSupportAPI = false;

    /** The last request accepted by any handle; null until one is sent. */
    public static volatile SendMultiMessageToWeiboRequest lastRequest;

    /** A response a test delivers; the next handleWeiboResponse passes it on once. */
    public static volatile BaseResponse pendingResponse;

    private WeiboShareSDK() {
    }

    /**
     * The context and app key are ignored here; the SDK ties the handle it makes to that app key.
     */
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new Api();
    }

    private static final class Api implements IWeiboShareAPI {

        @Override
        public boolean registerApp() {
            return true;
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return weiboAppSupportAPI;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            lastRequest = request;
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            // The intent is not read here, where the SDK takes the share result from it; only a
            // response a test left counts.
            BaseResponse response = pendingResponse;
            if (response == null) {
                return false;
            }
            pendingResponse = null;
            handler.onResponse(response);
            return true;
        }
    }
}
