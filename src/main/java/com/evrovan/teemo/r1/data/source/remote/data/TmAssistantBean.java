/*
 * Represents one assistant message, both as parsed by Gson from the server and with local fields
 * for the database id, insert time, recipient, send state, read state and whether to show a time.
 * toChatMsg and convertFromChatMsg map between this bean and ChatMsgBean. Content types are
 * strings here ("text", "tuwen", "image", "voice", "video") and ChatMsgBean.ContentType int values
 * there. Ids are strings here and longs there.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TmAssistantBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * These static fields are not final, and they are the values for readstatus: 0 unread and 1
     * read, which matches readstatus's default of 0.
     */
    public static int ReadStatus_UnRead = 0;
    public static int ReadStatus_Readed = 1;

    @SerializedName("chat_type")
    private String chat_type;

    /**
     * content_type : text
     */

    @SerializedName("content_type")
    private String content_type;

    @SerializedName("content")
    private String content;
    @SerializedName("from_user_id")
    private String from_user_id;

    /**
     * img_url and alert_content start as empty objects, so a newly built bean can have its URL
     * fields written straight into them, as convertFromChatMsg does.
     */
    @SerializedName("img_url")
    private Image_Url img_url = new Image_Url();

    /**
     * alert : 0
     */

    @SerializedName("alert")
    private int alert;

    /**
     * alert_content : {"img_url":"","http_url":""}
     */

    @SerializedName("alert_content")
    private Alert_Content alert_content = new Alert_Content();

    /**
     * The JSON key stamp is the server time and goes to servicestamp, kept apart from the local
     * insertstamp.
     */
    @SerializedName("stamp")
    private long servicestamp;

    @SerializedName("tuwen_title")
    private String tuwen_title;

    @SerializedName("link_url")
    private String link_url;

    @SerializedName("tuwen_time")
    private long tuwen_time;

    /**
     * These fields have no SerializedName, so Gson uses their field names if it reads or writes
     * them.
     */
    private String id;//数据库id  (Id)
    private long insertstamp;//插入数据库时间戳
    private String send_to_userid;//保存聊天消息发给的人的id
    private int sendstatus = 0;//保存发送状态
    private int readstatus = 0;//保存消息的阅读状态
    private boolean showTime; //消息是否需要显示时间戳

    public String getChat_type() {
        return chat_type;
    }

    public void setChat_type(String chat_type) {
        this.chat_type = chat_type;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFrom_user_id() {
        return from_user_id;
    }

    public void setFrom_user_id(String from_user_id) {
        this.from_user_id = from_user_id;
    }

    public Image_Url getImg_url() {
        return img_url;
    }

    public void setImg_url(Image_Url img_url) {
        this.img_url = img_url;
    }

    public int getAlert() {
        return alert;
    }

    public void setAlert(int alert) {
        this.alert = alert;
    }

    public Alert_Content getAlert_content() {
        return alert_content;
    }

    public void setAlert_content(Alert_Content alert_content) {
        this.alert_content = alert_content;
    }

    public long getServicestamp() {
        return servicestamp;
    }

    public void setServicestamp(long servicestamp) {
        this.servicestamp = servicestamp;
    }

    public String getTuwen_title() {
        return tuwen_title;
    }

    public void setTuwen_title(String tuwen_title) {
        this.tuwen_title = tuwen_title;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public long getTuwen_time() {
        return tuwen_time;
    }

    public void setTuwen_time(long tuwen_time) {
        this.tuwen_time = tuwen_time;
    }



    /**
     * Builds a ChatMsgBean from an assistant message with chat_type fixed to 5, the same value as
     * SessionBean.ASSISTANT_CHAT.
     */
    public static ChatMsgBean toChatMsg(TmAssistantBean tmAssistantBean) {
        ChatMsgBean chatMsgBean = new ChatMsgBean();
        chatMsgBean.setId(tmAssistantBean.getId());
        // Long.valueOf parses the string id, e.g. "42" becomes 42L; a null or non-numeric id
        // throws NumberFormatException, and the same holds for send_to_userid below.
        chatMsgBean.setFrom_user_id(Long.valueOf(tmAssistantBean.getFrom_user_id()));
        chatMsgBean.setInsertDBStamp(tmAssistantBean.getInsertstamp());
        chatMsgBean.setStamp(tmAssistantBean.getServicestamp());
        chatMsgBean.setChat_type(5);
        // content_type must be non-null because equals is called on it; a type that matches no
        // branch leaves the ChatMsgBean content type and content unset.
        if (tmAssistantBean.getContent_type().equals("text")) {
            chatMsgBean.setContent_type(ChatMsgBean.ContentType.TEXT.getValue());
            chatMsgBean.setContent(tmAssistantBean.getContent());
        } else if(tmAssistantBean.getContent_type().equals("tuwen")){
            chatMsgBean.setContent_type(ChatMsgBean.ContentType.TUWEN.getValue());
            chatMsgBean.setContent(tmAssistantBean.getContent());
        }else if(tmAssistantBean.getContent_type().equals("image")){
            chatMsgBean.setContent_type(ChatMsgBean.ContentType.IMAGE.getValue());
            chatMsgBean.setContent(tmAssistantBean.getContent());
        }else if(tmAssistantBean.getContent_type().equals("voice")){
            // For voice and video only the type is set, so any text in content is not carried
            // over.
            chatMsgBean.setContent_type(ChatMsgBean.ContentType.VOICE.getValue());
        }else if(tmAssistantBean.getContent_type().equals("video")){
            chatMsgBean.setContent_type(ChatMsgBean.ContentType.VIDEO.getValue());
        }else if(tmAssistantBean.getContent_type().equals("tuwen")){
            chatMsgBean.setChat_type(ChatMsgBean.ContentType.TUWEN.getValue());
        }
        // The image and alert URLs are read through getImg_url and getAlert_content, so those
        // objects must not be null.
        chatMsgBean.setSmall_url(tmAssistantBean.getImg_url().small);
        chatMsgBean.setLarge_url(tmAssistantBean.getImg_url().large);
        chatMsgBean.setTo_id(Long.valueOf(tmAssistantBean.send_to_userid));  //发送给了谁
        chatMsgBean.setSendStatus(tmAssistantBean.sendstatus);
        // readstatus goes to the voice-read field, so voice read state is what this int stores.
        chatMsgBean.setVoiceIfReaded(tmAssistantBean.readstatus);
        chatMsgBean.setAlert(tmAssistantBean.alert);
        chatMsgBean.setAlert_content_img_url(tmAssistantBean.getAlert_content().img_url);
        chatMsgBean.setAlert_http_url(tmAssistantBean.getAlert_content().http_url);
        chatMsgBean.setTuwen_title(tmAssistantBean.getTuwen_title());
        chatMsgBean.setTuwen_time(tmAssistantBean.getTuwen_time());
        chatMsgBean.setLink_url(tmAssistantBean.getLink_url());
        // showTime becomes 1 for true and 0 for false.
        chatMsgBean.setIsShowTime(tmAssistantBean.showTime ? 1 : 0);
        return chatMsgBean;
    }

    /**
     * Converts a ChatMsgBean back and always sets chat_type to "feedback", not the type of the
     * source. Unknown content types leave content_type null, so toChatMsg would then
     * throw on the result.
     */
    public static TmAssistantBean convertFromChatMsg(ChatMsgBean tmAssistantBean) {
        // The result's chat_type is fixed by the code below, whatever the source message's type
        // was.
        TmAssistantBean chatMsgBean = new TmAssistantBean();
        chatMsgBean.setId(tmAssistantBean.getId());
        // String concatenation turns the long into its decimal form, e.g. 42 becomes "42", the
        // reverse of toChatMsg's Long.valueOf.
        chatMsgBean.setFrom_user_id("" + tmAssistantBean.getFrom_user_id());
        chatMsgBean.setInsertstamp(tmAssistantBean.getInsertDBStamp());
        chatMsgBean.setServicestamp(tmAssistantBean.getStamp());
        chatMsgBean.setChat_type("feedback");
        // Content types are compared as int values with ==, checked in the order text, image,
        // video, voice, tuwen.
        if (tmAssistantBean.getContent_type() == ChatMsgBean.ContentType.TEXT.getValue()) {
            chatMsgBean.setContent_type("text");
        }  else if (tmAssistantBean.getContent_type() == ChatMsgBean.ContentType.IMAGE.getValue()) {
            chatMsgBean.setContent_type("image");
        } else if (tmAssistantBean.getContent_type() == ChatMsgBean.ContentType.VIDEO.getValue()) {
            chatMsgBean.setContent_type("video");
        } else if (tmAssistantBean.getContent_type() == ChatMsgBean.ContentType.VOICE.getValue()) {
            chatMsgBean.setContent_type("voice");
        } else if (tmAssistantBean.getContent_type() == ChatMsgBean.ContentType.TUWEN.getValue()) {
            chatMsgBean.setContent_type("tuwen");
        }
        // The URLs are written into the Image_Url and Alert_Content objects that the new bean
        // creates in its field initializers.
        chatMsgBean.getImg_url().small=tmAssistantBean.getSmall_url();
        chatMsgBean.getImg_url().large=tmAssistantBean.getLarge_url();
        chatMsgBean.setSend_to_userid(""+tmAssistantBean.getTo_id()); //发送给了谁
        chatMsgBean.setSendstatus(tmAssistantBean.getSendStatus());
        // isVoiceIfReaded returns the int state, so readstatus comes back as the same number
        // toChatMsg wrote.
        chatMsgBean.setReadstatus(tmAssistantBean.isVoiceIfReaded());
        chatMsgBean.setAlert(tmAssistantBean.getAlert());
        chatMsgBean.getAlert_content().img_url=tmAssistantBean.getAlert_content_img_url();
        chatMsgBean.getAlert_content().http_url=tmAssistantBean.getAlert_http_url();
        chatMsgBean.setTuwen_title(tmAssistantBean.getTuwen_title());
        chatMsgBean.setTuwen_time(tmAssistantBean.getTuwen_time());
        chatMsgBean.setLink_url(tmAssistantBean.getLink_url());
        // Only 1 maps to true; 0 or any other value gives false.
        chatMsgBean.setShowTime(tmAssistantBean.getIsShowTime() == 1 ? true : false);
        // Content is copied for every type here, unlike toChatMsg, which copies it only for text,
        // tuwen and image.
        chatMsgBean.setContent(tmAssistantBean.getContent());
        return chatMsgBean;
    }

    /**
     * These are non-static inner classes, so each instance holds a reference to its enclosing
     * bean, and Java serialization of one also writes that TmAssistantBean.
     */
    public class Image_Url implements Serializable {
        public String small;
        public String large;

    }

    public class Alert_Content implements Serializable {
        public String  img_url;
        public String  http_url;
    }

    /**
     * 获取当前发送状态
     */
    public int getSendstatus() {
        return sendstatus;
    }

    /**
     * 设置当前发送状态
     */
    public void setSendstatus(int sendstatus) {
        this.sendstatus = sendstatus;
    }

    /**
     * Holds ReadStatus_UnRead (0) or ReadStatus_Readed (1).
     */
    public int getReadstatus() {
        return readstatus;
    }

    public void setReadstatus(int readstatus) {
        this.readstatus = readstatus;
    }

    /**
     * 是否显示时间戳
     */
    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public String getId() {
        return id;
    }

    public long getInsertstamp() {
        return insertstamp;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInsertstamp(long insertstamp) {
        this.insertstamp = insertstamp;
    }

    public String getSend_to_userid() {
        return send_to_userid;
    }

    public void setSend_to_userid(String send_to_userid) {
        this.send_to_userid = send_to_userid;
    }
}
