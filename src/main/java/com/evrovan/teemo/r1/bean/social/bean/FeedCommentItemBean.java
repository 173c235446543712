/*
 * Models one comment notice on a feed: its sender, the user it replies to, its text, its image
 * data and its read state. An instance is filled either from a database cursor row or field by
 * field after the no-argument constructor. Images arrive as a raw JSON string in imgs. setPicList
 * parses that string into imgList, and getImgUrl then picks one URL from the first image. toArray
 * and toUpdateArray turn the fields back into string arrays.
 */
package com.evrovan.teemo.r1.bean.social.bean;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.utils.CursorUtils;
import com.evrovan.teemo.r1.utils.StringUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息 列表item
 */
@NBSInstrumented
public class FeedCommentItemBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String notice_id;
	public long comment_id;
	public long feed_id;
	public String notice_type;
	public String content;// 评论
	public String family_id;// 接收家人ID
	public long stamp;
	public long user_id;
	/**
	 * sender and replyer are created here so the cursor constructor can write straight into their
	 * fields. toArray reads them without a null check, so neither may be set to null before
	 * toArray is called.
	 */
	public FeedItemBean.User sender = new FeedItemBean.User();
	public FeedItemBean.ReplyTo replyer = new FeedItemBean.ReplyTo();
	public String img_url;
	public String imgs;
	public int isread;//0 是未读 1是已读
	public String extra;
	public long insertstamp;
	public String desc;
	public int feed_type;
	/**
	 * Stays empty after the cursor constructor, which loads only the raw imgs string; call
	 * setPicList to fill it before getImgUrl.
	 */
	public List<FeedItemBean.Imgs> imgList = new ArrayList<FeedItemBean.Imgs>();

	/**
	 * Reads each column by name through CursorUtils. sender_id, head_url, name and role_name fill
	 * sender, while reply_id, reply_name and reply_head fill replyer. img_url, desc and imgList
	 * keep their defaults.
	 */
	public FeedCommentItemBean(Cursor c) {
		CursorUtils utils = new CursorUtils(c);
		notice_id = utils.getString("notice_id");
		comment_id = utils.getLong("comment_id");
		feed_id = utils.getLong("feed_id");
		notice_type = utils.getString("notice_type");
		content = utils.getString("content");
		family_id = utils.getString("family_id");
		stamp = utils.getLong("stamp");
		user_id = utils.getLong("user_id");

		sender.head = utils.getString("head_url");
		sender.name = utils.getString("name");
		sender.role_name = utils.getString("role_name");

		isread = utils.getInt("isread");
		sender.user_id = utils.getLong("sender_id");

		insertstamp = utils.getLong("insertstamp");

		replyer.user_id = utils.getLong("reply_id");
		replyer.name = utils.getString("reply_name");
		replyer.head = utils.getString("reply_head");

		extra = utils.getString("extra");

		imgs = utils.getString("imgs");
		feed_type = utils.getInt("feed_type");
	}

	public FeedCommentItemBean() {

	}

	public String getNotice_id() {
		return notice_id;
	}

	public void setNotice_id(String notice_id) {
		this.notice_id = notice_id;
	}

	/**
	 * getReply_to/setReply_to and getReplyer/setReplyer act on the same replyer field, so each
	 * pair sees the other's changes.
	 */
	public FeedItemBean.ReplyTo getReply_to() {
		return replyer;
	}

	public void setReply_to(FeedItemBean.ReplyTo replyer) {
		this.replyer = replyer;
	}

	public String getNotice_type() {
		return notice_type;
	}

	public void setNotice_type(String notice_type) {
		this.notice_type = notice_type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public FeedItemBean.User getSender() {
		return sender;
	}

	public void setSender(FeedItemBean.User sender) {
		this.sender = sender;
	}

	public FeedItemBean.ReplyTo getReplyer() {
		return replyer;
	}

	public void setReplyer(FeedItemBean.ReplyTo replyer) {
		this.replyer = replyer;
	}

	public String getFamily_id() {
		return family_id;
	}

	public void setFamily_id(String family_id) {
		this.family_id = family_id;
	}

	public long getStamp() {
		return stamp;
	}

	public void setStamp(long stamp) {
		this.stamp = stamp;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public long getFeed_id() {
		return feed_id;
	}

	public void setFeed_id(long feed_id) {
		this.feed_id = feed_id;
	}

	public long getComment_id() {
		return comment_id;
	}

	public void setComment_id(long comment_id) {
		this.comment_id = comment_id;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public List<FeedItemBean.Imgs> getImgList() {
		return imgList;
	}

	public void setImgList(List<FeedItemBean.Imgs> imgList) {
		this.imgList = imgList;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public long getInsertstamp() {
		return insertstamp;
	}

	public void setInsertstamp(long insertstamp) {
		this.insertstamp = insertstamp;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getFeed_type() {
		return feed_type;
	}

	public void setFeed_type(int feed_type) {
		this.feed_type = feed_type;
	}

	/**
	 * Returns 19 values in a fixed order that callers rely on; insertstamp, img_url and desc are
	 * not included. Numbers become text through + "", so a stamp of 0 gives "0", while null string
	 * fields stay null elements.
	 */
	public String[] toArray() {
		return new String[] { notice_id, comment_id + "", feed_id + "", notice_type, content, family_id, stamp + "", user_id + "", sender.head, sender.name, sender.role_name, isread + "", sender.user_id + "", replyer.user_id + "", replyer.name, replyer.head, extra, imgs, feed_type + "" };
	}

	/**
	 * String concatenation turns a null notice_id into the text "null" rather than a null element.
	 */
	public String[] toUpdateArray() {
		return new String[] { notice_id + "" };
	}
	/**
	 * Leaves imgList unchanged when imgs is empty, when parsing yields null or an empty list, or
	 * when Gson throws. The exception is only printed, so a malformed imgs string fails silently.
	 */
	public void setPicList() {
		try {
			Gson gson = new Gson();
			if(!StringUtils.isEmpty(imgs)) {
				// The anonymous TypeToken subclass keeps the List<FeedItemBean.Imgs> element type,
				// which erasure would otherwise drop, so Gson builds Imgs objects.
				Type type = new TypeToken<List<FeedItemBean.Imgs>>() {}.getType();
				List<FeedItemBean.Imgs> list = (List<FeedItemBean.Imgs>) NBSGsonInstrumentation.fromJson(gson, imgs, type);
				if (list != null && list.size() > 0) {
					setImgList(list);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**获取图片url**/
	public String getImgUrl() {
		// Each later non-empty size overrides the earlier one, so tiny beats small, small beats
		// original, and original beats large. For example, with large "L", small "S" and tiny
		// empty, the result is "S". Returns "" when there are no images; the first image's photos
		// must not be null.
		String url = "";
		if (imgList != null && imgList.size() > 0) {
			FeedItemBean.Photos photos = imgList.get(0).photos;

			url = StringUtils.isEmpty(photos.large) ? url : photos.large;
			url = StringUtils.isEmpty(photos.original) ? url : photos.original;
			url = StringUtils.isEmpty(photos.small) ? url : photos.small;
			url = StringUtils.isEmpty(photos.tiny) ? url : photos.tiny;
		}
		return url;
	}

}
