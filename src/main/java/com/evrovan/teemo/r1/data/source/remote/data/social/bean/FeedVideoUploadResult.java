/*
 * Carries an upload result: an id, a next_index counter and a URL.
 */
package com.evrovan.teemo.r1.data.source.remote.data.social.bean;

public class FeedVideoUploadResult {
	public long id;
	public int next_index;
    public String url;
}
