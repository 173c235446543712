// Stand-in for the Sina Weibo share/sign-in SDK (com.sina.weibo.sdk), which cannot be obtained for this build.
package com.sina.weibo.sdk.api.share;

/**
 * Callbacks from Weibo to the app.
 */
public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
