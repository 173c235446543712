// Stand-in for the Sina Weibo share/sign-in SDK (com.sina.weibo.sdk), which cannot be obtained for this build.
package com.sina.weibo.sdk.api.share;

/**
 * The result Weibo hands back for a share: errCode 0 success, 1 cancel, 2 failure.
 */
public class BaseResponse {

    public int errCode;
}
