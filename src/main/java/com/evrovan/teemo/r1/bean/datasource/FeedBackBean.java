/*
 * Serializable chat message record carrying sender, family, timestamps, content, media URLs, send
 * and read state, and an optional alert payload. Every field is private and reached through
 * getters and setters that store and return values without checks. Flags are ints or strings whose
 * codes are noted beside the fields, so callers compare against those codes directly.
 */
package com.evrovan.teemo.r1.bean.datasource;

import java.io.Serializable;

public class FeedBackBean implements Serializable{
    private static final long serialVersionUID = 1L;
	private String familyid;
	private String userid;
	/**
	 * insertstamp and servicestamp are kept as separate long values, and neither setter derives
	 * one from the other.
	 */
	private long insertstamp;
	private long servicestamp;
	private String content;
	private int sendflag = 0;//发送标志 0-->发送中 1-->发送成功 2-->发送失败
	private int readflag = 0;//0:未读 1：已读
	private  String icon;
	private  String name;
	/**
	 * Starts true; it is read through getIsComMeg and written through setComMeg, whose names
	 * differ from the field's.
	 */
	private  boolean isComMeg=true;
	private  String chat_type; //0:单人，1:多人，
	/**
	 * Defaults to false and changes only through setShowTime.
	 */
	private boolean showTime;
	
	/**
	 * Stored as given; no unit or range is enforced here.
	 */
	private  int length;
	private  String id;//服务器设置的唯一id
	private  String content_type;//内容类型(0-->语音;1-->文字; 2-->图片; 5-->照片; 8-->系统)
    private  String small_url;   //图片缩略图 URL
    private  String large_url;   //图片大图 URL
	private  String audio_url;
	private  String send_to_userid;   //发给哪个用户
	private int alert;//0非警戒消息，1上课后手表电量不足，关机提醒
	/**
	 * Created eagerly, so getAlert_content returns a non-null object unless setAlert_content is
	 * passed null.
	 */
	private Alert_Content alert_countent=new Alert_Content();
	
	/**
	 * tuwen_time, tuwen_title and link_url have no codes of their own and pass through their
	 * accessors unchanged.
	 */
	private long tuwen_time;
	private String tuwen_title;
	private String link_url;
	
	/**
	 * An inner class rather than a static one, so each instance keeps a reference to its enclosing
	 * FeedBackBean; it can only be created from one, and serializing it also serializes that outer
	 * message.
	 */
	public class Alert_Content implements Serializable{
	    public String http_url;	
	    public String img_url;
	}
	
	/**
	 * Stays 0 until setPreviewed changes it.
	 */
	private int previewed=0;//是否生成预览
	
	public String getFamilyid() {
		return familyid;
	}
	public void setFamilyid(String familyid) {
		this.familyid = familyid;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public long getInsertstamp() {
		return insertstamp;
	}
	public void setInsertstamp(long insertstamp) {
		this.insertstamp = insertstamp;
	}
	public long getServicestamp() {
		return servicestamp;
	}
	public void setServicestamp(long servicestamp) {
		this.servicestamp = servicestamp;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean getIsComMeg() {
		return isComMeg;
	}
	public void setComMeg(boolean isComMeg) {
		this.isComMeg = isComMeg;
	}
	public String getChat_type() {
		return chat_type;
	}
	public void setChat_type(String chat_type) {
		this.chat_type = chat_type;
	}
	public int getLength() {
		return length;
	}
	public void setLength(int length) {
		this.length = length;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the content_type
	 */
	public String getContent_type() {
		return content_type;
	}
	/**
	 * @param content_type the content_type to set
	 */
	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}
    /**
     * @return the small_url
     */
    public String getSmall_url() {
        return small_url;
    }
    /**
     * @param small_url the small_url to set
     */
    public void setSmall_url(String small_url) {
        this.small_url = small_url;
    }
    /**
     * @return the large_url
     */
    public String getLarge_url() {
        return large_url;
    }
    /**
     * @param large_url the large_url to set
     */
    public void setLarge_url(String large_url) {
        this.large_url = large_url;
    }
    /**
     * @return the audio_url
     */
    public String getAudio_url() {
        return audio_url;
    }
    /**
     * @param audio_url the audio_url to set
     */
    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }
    /**
     * @return the send_to_userid
     */
    public String getSend_to_userid() {
        return send_to_userid;
    }
    /**
     * @param send_to_userid the send_to_userid to set
     */
    public void setSend_to_userid(String send_to_userid) {
        this.send_to_userid = send_to_userid;
    }
    /**
     * @return the sendflag
     */
    public int getSendflag() {
        return sendflag;
    }
    /**
     * @param sendflag the sendflag to set
     */
    public void setSendflag(int sendflag) {
        this.sendflag = sendflag;
    }
	/**
	 * @return the readflag
	 */
	public int getReadflag() {
		return readflag;
	}
	/**
	 * @param readflag the readflag to set
	 */
	public void setReadflag(int readflag) {
		this.readflag = readflag;
	}
	public int getAlert() {
		return alert;
	}
	public void setAlert(int alert) {
		this.alert = alert;
	}
	/**
	 * The accessors use the name alert_content while the field is alert_countent; default Java
	 * serialization records the field name, not the accessor name.
	 */
	public Alert_Content getAlert_content() {
		return alert_countent;
	}
	public void setAlert_content(Alert_Content alert_countent) {
		this.alert_countent = alert_countent;
	}
	
	
	public String getTuwen_title() {
		return tuwen_title;
	}
	
	public void setTuwen_title(String tuwen_title) {
		this.tuwen_title = tuwen_title;
	}
	
	public long getTuwen_time() {
		return tuwen_time;
	}
	
	public void setTuwen_time(long tuwen_time) {
		this.tuwen_time = tuwen_time;
	}
	
	
	
	public String getLink_url() {
		return link_url;
	}
	
	
	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}
	
	
	public int getPreviewed() {
		return previewed;
	}
	
	
	public void setPreviewed(int previewed) {
		this.previewed = previewed;
	}
	public void setShowTime(boolean showTime) {
		this.showTime = showTime;
	}
	public boolean isShowTime() {
		return showTime;
	}

}
