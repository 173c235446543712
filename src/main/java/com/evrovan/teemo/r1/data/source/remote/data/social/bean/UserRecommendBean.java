/*
 * Holds two recommendation lists, known and hots, both starting empty; each entry is a named Items
 * group carrying its own list of Feeds, each with a feed id and URL as strings.
 */
package com.evrovan.teemo.r1.data.source.remote.data.social.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class UserRecommendBean implements Serializable {

	private static final long serialVersionUID = 1L;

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
	 * Items and Feeds are inner rather than static classes, so each instance keeps a reference to
	 * its enclosing UserRecommendBean.
	 */
	public class Items implements Serializable {
		public String name;
		public ArrayList<Feeds> feeds = new ArrayList<Feeds>();
	}

	public class Feeds implements Serializable {
		public String feed_id;
		public String url;
	}
}
