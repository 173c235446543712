/*
 * Groups a list of feed items with a photo count and banner string.
 */
package com.evrovan.teemo.r1.data.source.remote.data.social.bean;

import java.util.List;

public class FeedItemResult {

	public List<FeedItemBean> feeds;
	public int photo_count;
	public String banner;

}
