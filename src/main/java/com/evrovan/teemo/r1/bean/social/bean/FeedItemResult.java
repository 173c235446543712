/*
 * Holds a list of feed items with a banner string and a photo count; the nested Banners type pairs
 * banner photos with a width and height.
 */
package com.evrovan.teemo.r1.bean.social.bean;

import com.evrovan.teemo.r1.bean.videocall.base.BaseSeriableBean;

import java.util.List;

public class FeedItemResult extends BaseSeriableBean {

	public List<FeedItemBean> feeds;
	public String banner;
	public int photo_count;

	public class Banners extends BaseSeriableBean {
		public FeedItemBean.Photos photos;
		public int width;
		public int height;
	}

}
