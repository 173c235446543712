/*
 * Holds one comment's text and id together with its author and reply target. user and reply_to
 * start as empty objects, so getUser and getReply_to return non-null values unless a setter is
 * passed null.
 */
package com.evrovan.teemo.r1.bean.social.bean;

import java.io.Serializable;

public class ReviewItemBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String comment;// 评论

    public String id;// 评论id

    public FeedItemBean.User user = new FeedItemBean.User();

    public FeedItemBean.ReplyTo reply_to = new FeedItemBean.ReplyTo();

    /**
     * Defaults to 0 when no creation time is supplied; this class does not fix its unit.
     */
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
