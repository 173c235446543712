// Stand-in for the Sina Weibo share/sign-in SDK (com.sina.weibo.sdk), which cannot be obtained for this build.
package com.sina.weibo.sdk.api;

/**
 * The text of a Weibo post.
 */
public class TextObject extends BaseMediaObject {

    public String text;
}
