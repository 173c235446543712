/*
 * Carries a feed id, two creation times, and share content and URL.
 */
package com.evrovan.teemo.r1.bean.social.bean;

public class PostTimeLineResult {

    public long feed_id;
    public long create_time;
    public long feed_create_time;
    public String share_content;
    public String share_url;

}
