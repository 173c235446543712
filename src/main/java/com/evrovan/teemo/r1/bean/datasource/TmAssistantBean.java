/*
 * Models an assistant chat message and converts it to and from ChatMsgBean. Gson SerializedName
 * annotations bind the JSON keys, mapping stamp into servicestamp, while the id, insert and status
 * fields have no annotation. toChatMsg turns the string ids and content_type text into
 * ChatMsgBean's numeric forms, and convertFromChatMsg maps them back to text. Both converters read
 * and write through the nested Image_Url and Alert_Content objects that the field initializers
 * create.
 */
package com.evrovan.teemo.r1.bean.datasource;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TmAssistantBean implements Serializable{

    private static final long serialVersionUID = 1L;

    @SerializedName("chat_type")
    private String chat_type;
    @SerializedName("content_type")
    private String content_type;
    @SerializedName("from_user_id")
    private String from_user_id;
    /**
     * Created by the initializer so the converters can read and write img_url.small and large
     * without a null check; passing null to setImg_url would make those accesses throw
     * NullPointerException.
     */
    @SerializedName("img_url")
    private Image_Url img_url = new Image_Url();
    /**
     * Image_Url is Serializable, so this bean can be serialized with Java serialization while
     * img_url is non-null.
     */
    public class Image_Url implements Serializable{
        public String small;
        public String large;

    }
    @SerializedName("alert")
    private int alert;
    /**
     * Created up front for the same reason as img_url, because both converters dereference it
     * directly.
     */
    @SerializedName("alert_content")
    private Alert_Content alert_content = new Alert_Content();
    public class Alert_Content implements Serializable{
        public String http_url;
        public String img_url;
    }
    /**
     * The JSON key stamp lands in servicestamp, which toChatMsg copies to ChatMsgBean's stamp and
     * convertFromChatMsg fills from it.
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
     * These fields carry no SerializedName, so Gson uses the field names themselves as keys.
     */
    private String id;
    private long insertstamp;
    private String send_to_userid;
    /**
     * Both start at 0, so a new bean reads as unread, the ReadStatus_UnRead value.
     */
    private int sendstatus = 0;
    private int readstatus = 0;// 0未读 1已读
    private boolean showTime;
    @SerializedName("content")
    private String content;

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getInsertstamp() {
        return insertstamp;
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

    public int getSendstatus() {
        return sendstatus;
    }

    public void setSendstatus(int sendstatus) {
        this.sendstatus = sendstatus;
    }

    public int getReadstatus() {
        return readstatus;
    }

    public void setReadstatus(int readstatus) {
        this.readstatus = readstatus;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    /**
     * These are static but not final, so any code can reassign them; Gson skips static fields, so
     * they never appear in the JSON.
     */
    public static int ReadStatus_UnRead = 0;
    public static int ReadStatus_Readed = 1;

    /**
     * Requires from_user_id and send_to_userid to be decimal strings, because Long.valueOf throws
     * NumberFormatException on null or on text such as "abc". A null content_type throws
     * NullPointerException at the first equals.
     */
    public static ChatMsgBean toChatMsg(TmAssistantBean assistantBean) {
        ChatMsgBean chatMsgBean = new ChatMsgBean();
        chatMsgBean.setId(assistantBean.getId());

        chatMsgBean.setFrom_user_id(Long.valueOf(assistantBean.getFrom_user_id()));
        chatMsgBean.setInsertDBStamp(assistantBean.getInsertstamp());
        chatMsgBean.setStamp(assistantBean.getServicestamp());
        // The incoming chat_type string is not consulted here; the message is marked with
        // SessionBean.ASSISTANT_CHAT (5).
        chatMsgBean.setChat_type(SessionBean.ASSISTANT_CHAT);

        // Only text, tuwen and image copy content, while voice and video set just the type. An
        // unmatched content_type such as "link" leaves both content_type and content at
        // ChatMsgBean's defaults.
        if(assistantBean.getContent_type().equals("text")) {
            chatMsgBean.setContent_type(ChatMsgBean.ContentType.TEXT.getValue());
            chatMsgBean.setContent(assistantBean.getContent());
        } else if (assistantBean.getContent_type().equals("tuwen")) {
            chatMsgBean.setContent_type(ChatMsgBean.ContentType.TUWEN.getValue());
            chatMsgBean.setContent(assistantBean.getContent());
        }else if (assistantBean.getContent_type().equals("image")) {
            chatMsgBean.setContent_type(ChatMsgBean.ContentType.IMAGE.getValue());
            chatMsgBean.setContent(assistantBean.getContent());
        }else if (assistantBean.getContent_type().equals("voice")) {
            chatMsgBean.setContent_type(ChatMsgBean.ContentType.VOICE.getValue());
        }else if (assistantBean.getContent_type().equals("video")) {
            chatMsgBean.setContent_type(ChatMsgBean.ContentType.VIDEO.getValue());
        }else if (assistantBean.getContent_type().equals("tuwen")) {
            chatMsgBean.setChat_type(ChatMsgBean.ContentType.TUWEN.getValue());
        }

        chatMsgBean.setSmall_url(assistantBean.getImg_url().small);
        chatMsgBean.setLarge_url(assistantBean.getImg_url().large);

        chatMsgBean.setTo_id(Long.valueOf(assistantBean.send_to_userid));
        chatMsgBean.setSendStatus(assistantBean.sendstatus);
        // readstatus is stored as the voice-read flag, and convertFromChatMsg reads it back from
        // isVoiceIfReaded.
        chatMsgBean.setVoiceIfReaded(assistantBean.readstatus);
        chatMsgBean.setAlert(assistantBean.alert);

        chatMsgBean.setAlert_content_img_url(assistantBean.getAlert_content().img_url);
        chatMsgBean.setAlert_http_url(assistantBean.getAlert_content().http_url);

        chatMsgBean.setTuwen_title(assistantBean.getTuwen_title());
        chatMsgBean.setTuwen_time(assistantBean.getTuwen_time());
        chatMsgBean.setLink_url(assistantBean.getLink_url());
        // showTime becomes 1 for true and 0 for false, and the reverse mapping treats only 1 as
        // true.
        chatMsgBean.setIsShowTime(assistantBean.showTime ? 1 : 0);
        return chatMsgBean;
    }

    /**
     * This is the reverse mapping, and chat_type is always set to "feedback". Other types get no
     * content_type, so the field stays null.
     */
    public static TmAssistantBean convertFromChatMsg(ChatMsgBean chatMsgBean) {
        TmAssistantBean assistantBean = new TmAssistantBean();
        assistantBean.setId(chatMsgBean.getId());

        // Concatenation yields the decimal text, so 1024 becomes "1024", which toChatMsg can parse
        // back with Long.valueOf; the same holds for the to id below.
        assistantBean.setFrom_user_id(chatMsgBean.getFrom_user_id() + "");
        assistantBean.setInsertstamp(chatMsgBean.getInsertDBStamp());
        assistantBean.setServicestamp(chatMsgBean.getStamp());
        assistantBean.setChat_type("feedback");

        // The numeric content type is compared to each ContentType value in turn, and the first
        // match sets the text key that toChatMsg maps back.
        if(chatMsgBean.getContent_type() == ChatMsgBean.ContentType.TEXT.getValue()) {
            assistantBean.setContent_type("text");
        } else if (chatMsgBean.getContent_type() == ChatMsgBean.ContentType.IMAGE.getValue()) {
            assistantBean.setContent_type("image");
        } else if (chatMsgBean.getContent_type() == ChatMsgBean.ContentType.VIDEO.getValue()) {
            assistantBean.setContent_type("video");
        } else if (chatMsgBean.getContent_type() == ChatMsgBean.ContentType.VOICE.getValue()) {
            assistantBean.setContent_type("voice");
        } else if (chatMsgBean.getContent_type() == ChatMsgBean.ContentType.TUWEN.getValue()) {
            assistantBean.setContent_type("tuwen");
        }

        // Writes into the Image_Url that the new bean's initializer created, so no object needs to
        // be allocated here.
        assistantBean.getImg_url().small = chatMsgBean.getSmall_url();
        assistantBean.getImg_url().large = chatMsgBean.getLarge_url();

        assistantBean.setSend_to_userid(chatMsgBean.getTo_id() + "");
        assistantBean.setSendstatus(chatMsgBean.getSendStatus());
        assistantBean.setReadstatus(chatMsgBean.isVoiceIfReaded());

        assistantBean.setAlert(chatMsgBean.getAlert());
        assistantBean.getAlert_content().img_url = chatMsgBean.getAlert_content_img_url();
        assistantBean.getAlert_content().http_url = chatMsgBean.getAlert_http_url();

        assistantBean.setTuwen_title(chatMsgBean.getTuwen_title());
        assistantBean.setTuwen_time(chatMsgBean.getTuwen_time());
        assistantBean.setLink_url(chatMsgBean.getLink_url());
        assistantBean.setShowTime(chatMsgBean.getIsShowTime() == 1);
        // Content is copied for every type in this direction, whereas toChatMsg copies it only for
        // text, tuwen and image, so a voice message's content survives this direction but not the
        // other.
        assistantBean.setContent(chatMsgBean.getContent());
        return assistantBean;
    }
}
