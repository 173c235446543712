/*
 * Holds the four strings of one invitation answer; there are only getters, so the fields are
 * filled from outside these methods and stay null when the answer lacks them.
 */
package com.evrovan.teemo.r1.business.home.mine.family.invitemember.data;

/**
 * Data of /invite/send.do: the invitation link with its share title and text, and the text of the
 * invitation SMS.
 */
public class InviteCodeBean {
    private String url;
    private String title;
    private String content;
    private String sms_content;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSms_content() {
        return sms_content;
    }
}
