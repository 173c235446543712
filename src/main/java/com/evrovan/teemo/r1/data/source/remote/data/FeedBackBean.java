/*
 * Holds one feedback chat message: sender, family, timestamps, send and read status, media URLs
 * and an optional alert payload, all exposed through getters and setters. It is Serializable, so
 * every field, including the nested alert content, travels with it when serialized. The alert
 * payload object exists from construction, so callers can read its fields without creating it
 * first.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

import java.io.Serializable;

public class FeedBackBean implements Serializable{

		private static final long	serialVersionUID = 1L;
		private String userid;
		private String familyid;
		/**
		 * insertstamp and servicestamp are two separate long timestamps. Nothing here links them
		 * or fills one from the other.
		 */
		private long insertstamp;
		private long servicestamp;
		private int sendflag = 0;//0发送中，1，发送成功；2，发送失败
		private int readflag = 0;//0，未读，1表示已读
		private String id;
		private String content;
		private String icon;
		private String name;
		private String chat_type;
		private int length;
		private String content_type;
		private String small_url;
		private String large_url;
		private String audio_url;
		private String send_to_userid;
		/**
		 * Defaults to true. Its getter is getIsComMeg and its setter is setComMeg, so the two
		 * names do not form the usual get/set pair for one property.
		 */
		private boolean isComMeg = true;
		/**
		 * A plain int flag. Nothing here ties its value to whether alert_countent holds any data.
		 */
		private int alert;
		private String tuwen_title;
		private long tuwen_time;
		private String link_url;
		private int previewed = 0; // 0没有预览过，1是预览过的

		/**
		 * Starts false and changes only through setShowTime.
		 */
		private boolean showTime;

		/**
		 * An inner, not static, class. Each instance therefore carries a hidden reference to its
		 * enclosing FeedBackBean, and serializing one also serializes that bean.
		 */
		public class Alert_Content implements Serializable{
			public String img_url;
			public String http_url;
		}

		/**
		 * Created together with the bean, so getAlert_content returns a non-null object until
		 * setAlert_content stores null. The field is named alert_countent while the accessors say
		 * alert_content.
		 */
		private Alert_Content alert_countent = new Alert_Content();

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
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getContent_type() {
			return content_type;
		}
		public void setContent_type(String content_type) {
			this.content_type = content_type;
		}
		public String getSmall_url() {
			return small_url;
		}
		public void setSmall_url(String small_url) {
			this.small_url = small_url;
		}
		public String getLarge_url() {
			return large_url;
		}
		public void setLarge_url(String large_url) {
			this.large_url = large_url;
		}
		public String getAudio_url() {
			return audio_url;
		}
		public void setAudio_url(String audio_url) {
			this.audio_url = audio_url;
		}
		public String getSend_to_userid() {
			return send_to_userid;
		}
		public void setSend_to_userid(String send_to_userid) {
			this.send_to_userid = send_to_userid;
		}
		public int getSendflag() {
			return sendflag;
		}
		/**
		 * Values follow the 0/1/2 coding noted on the field; nothing here checks the range.
		 */
		public void setSendflag(int sendflag) {
			this.sendflag = sendflag;
		}
		
		public int getReadflag() {
			return readflag;
		}
		public void setReadflag(int readflag) {
			this.readflag = readflag;
		}
		public int getAlert() {
			return alert;
		}
		public void setAlert(int alert) {
			this.alert = alert;
		}
		public  Alert_Content getAlert_content() {
			return alert_countent;
		}
		/**
		 * Replaces the alert payload object, storing the reference as given.
		 */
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
		public void setShowTime(boolean flag) {
			this.showTime = flag;

		}

		public boolean isShowTime() {
			return showTime;
		}

}
