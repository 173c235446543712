/*
 * Same shape as FollowItemBean: a user id, a head image URL and a followed flag, exposed both as
 * public fields and through plain getters and setters.
 */
package com.evrovan.teemo.r1.data.source.remote.data.social.bean;

import java.io.Serializable;

public class FollowedOrFansBean implements Serializable{
	
	private static final long serialVersionUID = 1L;

    public String user_id;
   
    public String head_url;
    
    public int followed; //0代表未关注自己，1代表关注了

	public int getFollowed() {
		return followed;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setFollowed(int followed) {
		this.followed = followed;
	}

	public String getHead_url() {
		return head_url;
	}

	public void setHead_url(String head_url) {
		this.head_url = head_url;
	}

}
