/*
 * Holds a feed id, a creation time, and share URL and content.
 */
package com.evrovan.teemo.r1.data.source.remote.data.social.bean;

public class PostTimeLineResult {
	public long feed_id;
    public long create_time;
    public String share_url;
    public String share_content;
}
