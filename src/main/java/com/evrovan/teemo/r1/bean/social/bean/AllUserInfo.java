/*
 * Gathers the logged-in user's profile strings and flags together with the families, devices and
 * members linked to that user. The three lists start empty, so code can add to them or iterate
 * them without a null check. The other fields stay null, zero or false until they are assigned.
 */
package com.evrovan.teemo.r1.bean.social.bean;

import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.bean.datasource.Family;
import com.evrovan.teemo.r1.bean.datasource.Member;

import java.io.Serializable;
import java.util.ArrayList;

public class AllUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String userId;// 登录用户id

	public String userThumbIcon;// 用户头像缩略图

	public String userBigIcon;// 用户头像大图

	public String userName;// 用户名

	public String userGender;// 用户性别

	public String userIcon;// 登陆用户头像

	public String userBirth;// 用户生日

	public String userRoleName;// 用户显示的角色名称

	public ArrayList<Family> familys = new ArrayList<Family>();// 用户家聊

	public ArrayList<DeviceBean> deviceBeans = new ArrayList<DeviceBean>();

	public ArrayList<Member> members = new ArrayList<Member>();

	public String photo;
	public String phone;
	public String permission;
	public String familyId;
	public String roleName;
	public int isprofile;
	public int isBind;
	public String userRoleType;

	public boolean isEnabled;

	public boolean need_bind;
}
