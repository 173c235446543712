/*
 * Carries the fields of a friend or family notice request as public fields. Most of them also have
 * getter and setter pairs that read and write the same field, so both access paths see the same
 * value. No method checks or converts anything; each value is stored exactly as passed in.
 */
package com.evrovan.teemo.r1.bean.datasource;

public class RemoveOrApplyRequestBean {
    private static final long serialVersionUID = 1L;
    public String phone;
    public String user_id;
    /**
     * friend_id has no getter or setter, so code reaches it only through the public field, and it
     * stays 0 until assigned.
     */
    public int friend_id;
    public String from_user_id;
    public String from_user_photo;
    public String from_user_name;
    public String notice_type;
    public String content;
    public String family_id;
    public String role_name;

    /**
     * Starts false explicitly, which matches the Java default, so isFamilyChoice returns false
     * until setFamilyChoice(true) is called.
     */
    public boolean familyChoice = false;
    /**
     * Defaults to 0 when never set, so a reader cannot tell an explicit 0 from an unset value.
     */
    public int agree;
    public String applybind_id;

    public String getApplybind_id() {
        return applybind_id;
    }

    public void setApplybind_id(String applybind_id) {
        this.applybind_id = applybind_id;
    }

    public String getChat_type() {
        return chat_type;
    }

    public void setChat_type(String chat_type) {
        this.chat_type = chat_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFamily_id() {
        return family_id;
    }

    public void setFamily_id(String family_id) {
        this.family_id = family_id;
    }

    public String getFrom_user_id() {
        return from_user_id;
    }

    public void setFrom_user_id(String from_user_id) {
        this.from_user_id = from_user_id;
    }

    public String getFrom_user_name() {
        return from_user_name;
    }

    public void setFrom_user_name(String from_user_name) {
        this.from_user_name = from_user_name;
    }

    public String getFrom_user_photo() {
        return from_user_photo;
    }

    public void setFrom_user_photo(String from_user_photo) {
        this.from_user_photo = from_user_photo;
    }

    public String getNotice_type() {
        return notice_type;
    }

    public void setNotice_type(String notice_type) {
        this.notice_type = notice_type;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public long getStamp() {
        return stamp;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    /**
     * These fields are declared after the accessors that use them, which Java allows; friend_op
     * has no getter or setter, unlike chat_type and stamp.
     */
    public String friend_op;
    public String chat_type;
    public long stamp;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public boolean isFamilyChoice() {
        return familyChoice;
    }

    public void setFamilyChoice(boolean familyChoice) {
        this.familyChoice = familyChoice;
    }

    public int getAgree() {
        return agree;
    }

    public void setAgree(int agree) {
        this.agree = agree;
    }

    public String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * group_id is a long that stays 0 until set, unlike family_id, which is a String and stays
     * null.
     */
    public long group_id;

    public long getGroup_id() {
        return group_id;
    }

    public void setGroup_id(long group_id) {
        this.group_id = group_id;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }
}
