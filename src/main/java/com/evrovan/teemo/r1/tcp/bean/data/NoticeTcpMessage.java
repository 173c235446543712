/*
 * Serializable bean for a notice message with public fields. It covers the sender's id, name and
 * photo, chat and notice types, content and title, family and bind ids, and an agree flag as int.
 */
package com.evrovan.teemo.r1.tcp.bean.data;

import java.io.Serializable;

public class NoticeTcpMessage implements Serializable {
	/**
	 * A fixed version id keeps serialized instances readable while the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String from_user_id;// 发送者用户ID
	public long stamp;
	public String chat_type;//  消息类型
	public String notice_type; // 通知类型
	public String from_user_photo;// 发起人头像

	public String content;// 公告内容
	public String title;
	public String role_name;
	public String applybind_id;
	public long app_id;
	public String family_id;
	/**
	 * User ids appear in two forms here: user_id is a String, while user_id_of_device is a long.
	 */
	public String user_id;
	public long user_id_of_device;
	public String from_user_name;
	public int agree;

}
