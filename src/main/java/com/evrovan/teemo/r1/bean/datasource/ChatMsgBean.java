/*
 * Chat message model covering voice, text, image, emoji, video, notice and picture-text content,
 * plus local state such as send status, a voice read flag, playback and a show-time flag. A bean
 * is either built empty and filled through setters, or read from a database Cursor by column name
 * through CursorUtils. The ContentType and SendStatus enums supply the int codes held in
 * content_type and sendStatus. The notice fields, voice bytes, playing, gif playback and the
 * assistant flag are not read from the Cursor and stay at their defaults there.
 */
package com.evrovan.teemo.r1.bean.datasource;

import android.database.Cursor;

import com.evrovan.teemo.r1.utils.CursorUtils;

import java.io.Serializable;

public class ChatMsgBean implements Serializable {
    private String id;
    private int chat_type;
    private long from_user_id;
    private long to_id;
    /**
     * Holds a ContentType code, such as 2 for TEXT; it is public, so it can be assigned without
     * the setter.
     */
    public int content_type;
    private String content;
    /**
     * stamp, insertDBStamp and sendStamp are kept apart; each comes from its own column (stamp,
     * insertdbstamp, sendstamp) and has its own getter and setter.
     */
    private long stamp;
    private long insertDBStamp;

    private long sendStamp;

    private int voice_length;
    private String url;
    private String image_id;
    private String small_url;
    private String large_url;
    private String origin_url;
    private int width;
    private int height;
    private long size;
    /**
     * The emoji fields map to the columns emojiid, emojitag and emojiurl, which are lowercase
     * unlike the field names.
     */
    private String emojiId;
    private String emojiTag;
    private String emojiUrl;
    /**
     * video_id, transformed_url, preview_pic_url, video_length and the origin and transformed
     * sizes are each read from a column of the same name.
     */
    private String video_id;
    private String transformed_url;
    private long video_length;
    private String preview_pic_url;
    private long origin_size;
    private long transformed_size;

    /**
     * Holds a SendStatus code: 1 sending, 2 success, 3 failed, 4 received; a bean that was never
     * set holds 0, which matches none of them.
     */
    private int sendStatus;
    /**
     * Int flag rather than boolean, as stored in the isshowtime column.
     */
    private int isShowTime;
    private String imageProgress;
    /**
     * Int flag rather than boolean; isVoiceIfReaded returns the stored int unchanged.
     */
    private int voiceIfReaded;
    /**
     * Account the row belongs to, read from the loginuserid column.
     */
    private long loginUserId;
    private String userName;
    private boolean gifPlayed;

    /**
     * voiceByte, playing and gifPlayed are held in memory only; the Cursor constructor never sets
     * them, so a bean read from the database starts with null and false.
     */
    private byte[] voiceByte;
    private boolean playing;

    //以下字段，表示通告消息相关
    private int alert;
    /**
     * The notice and picture-text fields are filled only through setters; the Cursor constructor
     * leaves them 0 or null.
     */
    private String alert_content_img_url;
    private String tuwen_title;
    private String alert_http_url;
    private String link_url;
    private long tuwen_time;

    //标记是否为助手消息
    boolean isTeemoAssistantMsg = false;

    /**
     * Leaves every field at its Java default (0, null, false) until the setters fill it.
     */
    public ChatMsgBean() {

    }

    /**
     * Reads each field by column name through CursorUtils from the row the Cursor points at.
     * Column names are matched exactly as written here: mostly lowercase or snake_case, except
     * sendStatus.
     */
    public ChatMsgBean(Cursor c) {
        CursorUtils cursorUtils = new CursorUtils(c);
        this.id = cursorUtils.getString("id");
        this.chat_type = cursorUtils.getInt("chat_type");
        this.from_user_id = cursorUtils.getLong("from_user_id");
        this.to_id = cursorUtils.getLong("to_id");
        this.content_type = cursorUtils.getInt("content_type");
        this.content = cursorUtils.getString("content");
        this.stamp = cursorUtils.getLong("stamp");
        this.insertDBStamp = cursorUtils.getLong("insertdbstamp");
        this.sendStamp = cursorUtils.getLong("sendstamp");
        this.voice_length = cursorUtils.getInt("voice_length");
        this.url = cursorUtils.getString("url");
        this.image_id = cursorUtils.getString("image_id");
        this.small_url = cursorUtils.getString("small_url");
        this.large_url = cursorUtils.getString("large_url");
        this.origin_url = cursorUtils.getString("origin_url");
        this.width = cursorUtils.getInt("width");
        this.height = cursorUtils.getInt("height");
        this.size = cursorUtils.getInt("size");
        this.emojiId = cursorUtils.getString("emojiid");
        this.emojiTag = cursorUtils.getString("emojitag");
        this.emojiUrl = cursorUtils.getString("emojiurl");
        this.video_id = cursorUtils.getString("video_id");
        this.transformed_url = cursorUtils.getString("transformed_url");
        this.preview_pic_url = cursorUtils.getString("preview_pic_url");
        this.video_length = cursorUtils.getLong("video_length");
        this.origin_size = cursorUtils.getLong("origin_size");
        this.transformed_size = cursorUtils.getLong("transformed_size");
        // The only mixed-case column name, so renaming the column means changing this string as
        // well.
        this.sendStatus = cursorUtils.getInt("sendStatus");
        this.isShowTime = cursorUtils.getInt("isshowtime");
        this.imageProgress = cursorUtils.getString("imageprogress");
        this.voiceIfReaded = cursorUtils.getInt("voiceifreaded");
        this.loginUserId = cursorUtils.getLong("loginuserid");
        this.userName = cursorUtils.getString("username");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getChat_type() {
        return chat_type;
    }

    public void setChat_type(int chat_type) {
        this.chat_type = chat_type;
    }

    public long getFrom_user_id() {
        return from_user_id;
    }

    public void setFrom_user_id(long from_user_id) {
        this.from_user_id = from_user_id;
    }

    public long getTo_id() {
        return to_id;
    }

    public void setTo_id(long to_id) {
        this.to_id = to_id;
    }

    public int getContent_type() {
        return content_type;
    }

    public void setContent_type(int content_type) {
        this.content_type = content_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getStamp() {
        return stamp;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public long getInsertDBStamp() {
        return insertDBStamp;
    }

    public void setInsertDBStamp(long insertDBStamp) {
        this.insertDBStamp = insertDBStamp;
    }

    public int getVoice_length() {
        return voice_length;
    }

    public void setVoice_length(int voice_length) {
        this.voice_length = voice_length;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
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

    public String getOrigin_url() {
        return origin_url;
    }

    public void setOrigin_url(String origin_url) {
        this.origin_url = origin_url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getEmojiId() {
        return emojiId;
    }

    public void setEmojiId(String emojiId) {
        this.emojiId = emojiId;
    }

    public String getEmojiTag() {
        return emojiTag;
    }

    public void setEmojiTag(String emojiTag) {
        this.emojiTag = emojiTag;
    }

    public String getEmojiUrl() {
        return emojiUrl;
    }

    public void setEmojiUrl(String emojiUrl) {
        this.emojiUrl = emojiUrl;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public int getIsShowTime() {
        return isShowTime;
    }

    public void setIsShowTime(int isShowTime) {
        this.isShowTime = isShowTime;
    }

    public String getImageProgress() {
        return imageProgress;
    }

    public void setImageProgress(String imageProgress) {
        this.imageProgress = imageProgress;
    }

    public int isVoiceIfReaded() {
        return voiceIfReaded;
    }

    public void setVoiceIfReaded(int voiceIfReaded) {
        this.voiceIfReaded = voiceIfReaded;
    }

    public long getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(long loginUserId) {
        this.loginUserId = loginUserId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this bean.
     */
    public byte[] getVoiceByte() {
        return voiceByte;
    }

    public void setVoiceByte(byte[] voiceByte) {
        this.voiceByte = voiceByte;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing;
    }


    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getTransformed_url() {
        return transformed_url;
    }

    public void setTransformed_url(String transformed_url) {
        this.transformed_url = transformed_url;
    }

    public double getVideo_length() {
        return video_length;
    }

    public void setVideo_length(long video_length) {
        this.video_length = video_length;
    }

    public String getPreview_pic_url() {
        return preview_pic_url;
    }

    public void setPreview_pic_url(String preview_pic_url) {
        this.preview_pic_url = preview_pic_url;
    }

    public long getOrigin_size() {
        return origin_size;
    }

    public void setOrigin_size(long origin_size) {
        this.origin_size = origin_size;
    }

    public long getTransformed_size() {
        return transformed_size;
    }

    public void setTransformed_size(long transformed_size) {
        this.transformed_size = transformed_size;
    }

    public void setGifPlayed(boolean gifPlayed) {
        this.gifPlayed = gifPlayed;
    }

    public boolean isGifPlayed() {
        return gifPlayed;
    }

    public int getAlert() {
        return alert;
    }

    public void setAlert(int alert) {
        this.alert = alert;
    }

    public String getAlert_content_img_url() {
        return alert_content_img_url;
    }

    public void setAlert_content_img_url(String alert_content_img_url) {
        this.alert_content_img_url = alert_content_img_url;
    }

    public String getTuwen_title() {
        return tuwen_title;
    }

    public void setTuwen_title(String tuwen_title) {
        this.tuwen_title = tuwen_title;
    }

    public String getAlert_http_url() {
        return alert_http_url;
    }

    public void setAlert_http_url(String alert_http_url) {
        this.alert_http_url = alert_http_url;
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

    //下面是content消息类型的定义
    public enum ContentType {
        /**
         * Codes are not in declaration order: TUWEN is listed last but has value 5, and VIDEO is
         * 6. Compare getValue(), not ordinal(): TUWEN.ordinal() is 6 and VIDEO.ordinal() is 4. No
         * constant has 0, so a content_type that was never set matches none.
         */
        VOICE(1), TEXT(2), IMAGE(3), EMOJI(4), VIDEO(6), NOTICE(7), TUWEN(5);
        /**
         * The initial 1 is always overwritten by the constructor.
         */
        private int value = 1;

        private ContentType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

    }

    // 消息发送状态SENDING(1), SENDSUCCESS(2), SENDFAIL(3), RECEIVESTATUS(4)
    public enum SendStatus {
        /**
         * Here ordinal() + 1 equals getValue(), for example SENDFAIL has ordinal 2 and value 3;
         * the codes run from 1 to 4.
         */
        SENDING(1), SENDSUCCESS(2), SENDFAIL(3), RECEIVESTATUS(4);
        private int value = 1;

        private SendStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public boolean isTeemoAssistantMsg() {
        return isTeemoAssistantMsg;
    }

    public void setTeemoAssistantMsg(boolean teemoAssistantMsg) {
        isTeemoAssistantMsg = teemoAssistantMsg;
    }

    public long getSendStamp() {
        return sendStamp;
    }

    public void setSendStamp(long sendStamp) {
        this.sendStamp = sendStamp;
    }
}
