/*
 * Serializable record of one comment, holding an id, the author, the user replied to, the comment
 * text and a creation time; the getters and setters only read and write the public fields.
 */
package com.evrovan.teemo.r1.data.source.remote.data.social.bean;

import java.io.Serializable;

public class ReviewItemBean implements Serializable{
	private static final long serialVersionUID = 1L;

    public String id;
    /**
     * user and reply_to start as empty objects, so their fields can be read right after
     * construction, though the setters can still store null.
     */
    public FeedItemBean.User user = new FeedItemBean.User();
    public FeedItemBean.ReplyTo reply_to = new FeedItemBean.ReplyTo();
    public String comment;
    public long create_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public FeedItemBean.User getUser() {
		return user;
	}

	public void setUser(FeedItemBean.User user) {
		this.user = user;
	}

	public FeedItemBean.ReplyTo getReply_to() {
		return reply_to;
	}

	public void setReply_to(FeedItemBean.ReplyTo reply_to) {
		this.reply_to = reply_to;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	
	
}
