// Stand-in for the Sina Weibo share/sign-in SDK (com.sina.weibo.sdk), which cannot be obtained for this build.
package com.sina.weibo.sdk.api;

/**
 * The kinds of content a WeiboMultiMessage can carry (text, image, web page).
 */
public abstract class BaseMediaObject {
}
