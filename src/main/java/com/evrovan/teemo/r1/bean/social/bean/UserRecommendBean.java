package com.evrovan.teemo.r1.bean.social.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class UserRecommendBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both lists default to empty, so they are non-null unless replaced.
	 */
	public ArrayList<Items> known = new ArrayList<Items>();

	public ArrayList<Items> hots = new ArrayList<Items>();

	public ArrayList<Items> getKnown() {
		return known;
	}

	public void setKnown(ArrayList<Items> known) {
		this.known = known;
	}

	public ArrayList<Items> getHots() {
		return hots;
	}

	public void setHots(ArrayList<Items> hots) {
		this.hots = hots;
	}

	/**
	 * Items and Feeds are inner non-static classes; both are Serializable, as is the
	 * outer bean they reference.
	 */
	public class Items implements Serializable {

		public String name;// 用户名字

		public ArrayList<Feeds> feeds = new ArrayList<Feeds>();
	}

	public class Feeds implements Serializable {

		public String url;// 图片url

		public String feed_id;// 动态id
	}

}
