/*
 * Carries one notice or request about binding, friends or groups: who sent it, which family, group
 * or friend it concerns, its text, phone and time stamp. The fields are public and most also have
 * getters and setters, so both kinds of access read and write the same state. familyChoice is the
 * one boolean field and starts false.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

public class RemoveOrApplyRequestBean {

    private static final long serialVersionUID = 1L;
    /**
     * agree is kept as an int and passed through as-is; no value range is checked here.
     */
    public int agree;
    public String applybind_id;
    public String chat_type;
    public String content;
    public String family_id;
    /**
     * friend_id and friend_op have no accessors, so code must read and write these public fields
     * directly.
     */
    public int friend_id;
    public String friend_op;
    /**
     * The sender's id, name and photo are kept as separate strings, so a notice can be shown
     * without looking up the sender.
     */
    public String from_user_id;
    public String from_user_name;
    public String from_user_photo;
    /**
     * group_id and stamp are long numbers, while user_id, from_user_id and family_id are strings.
     */
    public long group_id;
    public String notice_type;
    public String phone;
    public String role_name;
    public long stamp;
    public String title;
    public String user_id;
    //是否选择了那个家庭绑定成功, 默认是false
    public boolean familyChoice = false;

    public String getApplybind_id() {
        return applybind_id;
    }

    public void setApplybind_id(String applybind_id) {
        this.applybind_id = applybind_id;
    }

    /**
     * Plain accessor pairs follow; none of them validates or converts its value.
     */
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

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * familyChoice is the only boolean field and is set on the client, since no other code here
     * writes it.
     */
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

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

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
