/*
 * Holds the descriptive text, picture, page link and music link for a shared voice clip, all as
 * public strings.
 */
package com.evrovan.teemo.r1.bean.sharevoice;

/**
 * 获取的微信语音分享的参数
 */
public class ShareVoiceInfo {

    public String desc;
    public String content;
    public String pic_url;
    public String url;
    public String music_url;
    public String title;
}
