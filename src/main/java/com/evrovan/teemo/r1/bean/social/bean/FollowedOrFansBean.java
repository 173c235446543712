/*
 * Has the same fields and accessors as FollowItemBean. The two are distinct types, so one cannot
 * be cast or assigned to the other despite the identical shape.
 */
package com.evrovan.teemo.r1.bean.social.bean;

import java.io.Serializable;

public class FollowedOrFansBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String user_id;// 用户id

	public String head_url;// 头像

	public int followed;// 是否关注了此人 1：已关注 0：没有

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getHead_url() {
		return head_url;
	}

	public void setHead_url(String head_url) {
		this.head_url = head_url;
	}

	public int getFollowed() {
		return followed;
	}

	public void setFollowed(int followed) {
		this.followed = followed;
	}

}
