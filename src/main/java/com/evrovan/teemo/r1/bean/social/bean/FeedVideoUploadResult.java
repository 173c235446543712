/*
 * Holds the url, next_index and id returned for a feed video upload.
 */
package com.evrovan.teemo.r1.bean.social.bean;

public class FeedVideoUploadResult {
    public String url;
    public int next_index;
    public long id;
}
