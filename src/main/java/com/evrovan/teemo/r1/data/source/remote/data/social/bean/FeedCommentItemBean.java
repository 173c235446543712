/*
 * Holds one comment notification, created empty or from a database Cursor row, and turned back
 * into string arrays for writing. The Cursor constructor reads columns by name, while toArray
 * emits values by position. Image data arrives as JSON text in imgs, and setPicList must run
 * before getImgUrl, because only setPicList fills imgList from that text.
 */
package com.evrovan.teemo.r1.data.source.remote.data.social.bean;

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

@NBSInstrumented
public class FeedCommentItemBean implements Serializable{
	private static final long serialVersionUID = 1L;
    public String notice_id;
	public String desc;
    /**
     * Created at construction, as sender is, so the Cursor constructor can assign their fields
     * directly; toArray dereferences both, so neither may be set to null.
     */
    public FeedItemBean.ReplyTo replyer = new FeedItemBean.ReplyTo();
    public String notice_type;
    public long comment_id;
    public String content;
    public FeedItemBean.User sender = new FeedItemBean.User();
    public String family_id;
    public long stamp;
    public long user_id;
    public String img_url;
    public long feed_id;
    //0未读，1已读，2已忽略
    public int isread;
    /**
     * JSON text of the images; imgList stays as it is until setPicList parses this.
     */
    public String imgs;
    public int feed_type;
    public List<FeedItemBean.Imgs> imgList = new ArrayList<FeedItemBean.Imgs>();
    public String extra;
    /**
     * Read from the Cursor but not part of toArray.
     */
    public long insertstamp;
    
    public String getNotice_id() {
		return notice_id;
	}
	public void setNotice_id(String notice_id) {
		this.notice_id = notice_id;
	}
	/**
	 * getReply_to/setReply_to and getReplyer/setReplyer read and write the same replyer field.
	 */
	public FeedItemBean.ReplyTo getReply_to() {
		return replyer;
	}
	public void setReply_to(FeedItemBean.ReplyTo reply_to) {
		this.replyer = reply_to;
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
	public  FeedItemBean.ReplyTo getReplyer() {
		return replyer;
	}
	public void setReplyer( FeedItemBean.ReplyTo replyer) {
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
	/**
	 * 获取 feed_id.
	 * 
	 * @return feed_id
	 */
	public long getFeed_id() {
		return feed_id;
	}
	/**
	 * 设置 feed_id.
	 *
	 * @param feed_id
	 *            The feed_id to set.
	 */
	public void setFeed_id(long feed_id) {
		this.feed_id = feed_id;
	}
	/**
	 * 获取 comment_id.
	 * 
	 * @return comment_id
	 */
	public long getComment_id() {
		return comment_id;
	}
	/**
	 * 设置 comment_id.
	 *
	 * @param comment_id
	 *            The comment_id to set.
	 */
	public void setComment_id(long comment_id) {
		this.comment_id = comment_id;
	}
	/**
	 * 获取 imgs.
	 * 
	 * @return imgs
	 */
	public String getImgs() {
		return imgs;
	}
	/**
	 * 设置 imgs.
	 *
	 * @param imgs
	 *            The imgs to set.
	 */
	public void setImgs(String imgs) {
		this.imgs = imgs;
	}
	/**
	 * 获取 imgList.
	 * 
	 * @return imgList
	 */
	public List<FeedItemBean.Imgs> getImgList() {
		return imgList;
	}
	/**
	 * 设置 imgList.
	 *
	 * @param imgList
	 *            The imgList to set.
	 */
	public void setImgList(List<FeedItemBean.Imgs> imgList) {
		this.imgList = imgList;
	}
	/**
	 * 获取 extra.
	 * 
	 * @return extra
	 */
	public String getExtra() {
		return extra;
	}
	/**
	 * 设置 extra.
	 *
	 * @param extra
	 *            The extra to set.
	 */
	public void setExtra(String extra) {
		this.extra = extra;
	}
	/**
	 * 获取 isread.
	 * 
	 * @return isread
	 */
	public int getIsread() {
		return isread;
	}
	/**
	 * 设置 isread.
	 *
	 * @param isread
	 *            The isread to set.
	 */
	public void setIsread(int isread) {
		this.isread = isread;
	}
	/**
	 * 获取 insertstamp.
	 * 
	 * @return insertstamp
	 */
	public long getInsertstamp() {
		return insertstamp;
	}
	/**
	 * 设置 insertstamp.
	 *
	 * @param insertstamp
	 *            The insertstamp to set.
	 */
	public void setInsertstamp(long insertstamp) {
		this.insertstamp = insertstamp;
	}
	/**
	 * 获取 desc.
	 * 
	 * @return desc
	 */
	public String getDesc() {
		return desc;
	}
	/**
	 * 设置 desc.
	 *
	 * @param desc
	 *            The desc to set.
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}
	/**
	 * 获取 feed_type.
	 * 
	 * @return feed_type
	 */
	public int getFeed_type() {
		return feed_type;
	}
	/**
	 * 设置 feed_type.
	 *
	 * @param feed_type
	 *            The feed_type to set.
	 */
	public void setFeed_type(int feed_type) {
		this.feed_type = feed_type;
	}
	

	
	public FeedCommentItemBean(){}
	/**
	 * Each value is looked up by column name, so column order in the query does not matter;
	 * imgList is not filled here, so call setPicList afterwards to parse imgs.
	 */
	public FeedCommentItemBean(Cursor cursor) {
		CursorUtils cu = new CursorUtils(cursor);
		notice_id = cu.getString("notice_id");
		comment_id = cu.getLong("comment_id");
		feed_id = cu.getLong("feed_id");
		notice_type = cu.getString("notice_type");
		content = cu.getString("content");
		family_id = cu.getString("family_id");
		stamp = cu.getLong("stamp");
		user_id = cu.getLong("user_id");
		// sender and replyer already exist from their field initializers, so only their fields are
		// set.
		sender.head = cu.getString("head_url");
		sender.name =  cu.getString("name");
		sender.role_name =  cu.getString("role_name");
		isread = cu.getInt("isread");
		sender.user_id = cu.getLong("sender_id");
		insertstamp = cu.getLong("insertstamp");
        replyer.user_id = cu.getLong("reply_id");
        replyer.name = cu.getString("reply_name");
        replyer.head = cu.getString("reply_head");
        
        extra = cu.getString("extra");
        imgs = cu.getString("imgs");
        feed_type = cu.getInt("feed_type");
	}

	   /**
	    * Returns 19 values in a fixed order, with inline numbers marking indices such as 8 for the
	    * sender head and 13 for the replyer id; reordering moves values for any caller that uses
	    * positions. Numbers become decimal text, so comment_id 42 becomes "42", while null String
	    * fields stay null.
	    */
	   public String[] toArray() {
	        return new String[]{
	        	notice_id ,
	        	comment_id+"",
	        	feed_id+"",//2
	        	notice_type ,
	        	content ,
	        	family_id ,
	        	stamp+"",//6
	        	user_id+"",
	        	sender.head ,//8
	        	sender.name,
	        	sender.role_name,
	        	isread+"",//11
	        	sender.user_id +"",
	        	replyer.user_id+"",//13
	        	replyer.name,
	        	replyer.head,
	        	extra,
	        	imgs,
	        	feed_type+""
	        };
	    }
	   
	   /**
	    * One-element array holding the notice id; a null id becomes the text "null" through
	    * concatenation.
	    */
	   public String[] toUpdateArray() {
	        return new String[]{
	        	notice_id +""
	        };
	    }

	/**
	 * Leaves imgList unchanged when imgs is empty, when parsing yields null or an empty list, or
	 * when parsing throws; the exception is only printed.
	 */
	public void setPicList() {
		try{
			com.google.gson.Gson gs = new com.google.gson.Gson();
			if (!StringUtils.isEmpty(this.imgs)) {
					// The anonymous TypeToken subclass keeps the List<Imgs> element type that
					// erasure would drop, so Gson builds Imgs objects instead of generic maps.
					Type listType = new TypeToken<List<FeedItemBean.Imgs>>() {
					}.getType();
					List<FeedItemBean.Imgs>  imgList2 = (List<FeedItemBean.Imgs>) NBSGsonInstrumentation.fromJson((Gson) gs, imgs, listType);
					if(imgList2 != null && imgList2.size() > 0){
						setImgList(imgList2);
					}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Uses only the first image, and each later non-empty size overwrites the earlier one, so the
	 * priority is tiny, then small, then original, then large. For example, large "L", small "S"
	 * and an empty tiny give "S". Returns "" when imgList is null or empty or all four are empty.
	 */
	public String getImgUrl() {
		String imgUrl = "";

		if (this.imgList != null && this.imgList.size() > 0){
			FeedItemBean.Photos photo = this.imgList.get(0).photos;
			if (!StringUtils.isEmpty(photo.large)){
				imgUrl = photo.large;
			}
			if (!StringUtils.isEmpty(photo.original)){
				imgUrl = photo.original;
			}
			if (!StringUtils.isEmpty(photo.small)){
				imgUrl = photo.small;
			}
			if (!StringUtils.isEmpty(photo.tiny)){
				imgUrl = photo.tiny;
			}
		}
		return imgUrl;
	}

}
