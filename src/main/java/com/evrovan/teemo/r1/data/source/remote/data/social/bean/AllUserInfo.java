/*
 * Serializable snapshot of one user's account: identity and profile strings, role and permission
 * codes kept as text, binding flags, and lists of families, devices and members.
 */
package com.evrovan.teemo.r1.data.source.remote.data.social.bean;

import com.evrovan.teemo.r1.data.source.remote.data.DeviceBean;
import com.evrovan.teemo.r1.data.source.remote.data.Family;
import com.evrovan.teemo.r1.data.source.remote.data.Member;

import java.io.Serializable;
import java.util.ArrayList;

public class AllUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String phone;
	
	public String familyId;
	/**
	 * familys, deviceBeans and members start as empty lists, so a freshly built object can be
	 * iterated without a null check until something assigns null.
	 */
	public ArrayList<Family> familys = new ArrayList<Family>();
	public ArrayList<DeviceBean> deviceBeans = new ArrayList<DeviceBean>();
	
	public int isBind;
	public int isprofile; // 0表示 (班级空间)未管入圈下 其他size为1的情况，该值便为不为0
    //1-监护人/长辈 2-家长/爸爸妈妈
    public String userRoleType;
    //中心用户角色(1-校园管理员 2-教师 3-学生 4-家长/老人 5-志愿者 6-单独成员 7-代理商)"
    public String userRoleName;
    public String userName;
    public String userBirth;
    public String userGender;
    public String userId;
    public String userIcon;
    public String userThumbIcon;
    public String userBigIcon;
    public String permission;//0-普通成员 1-管理员
    public String photo;
    public boolean isEnabled;

    public String roleName;
    public boolean need_bind;
    
	public ArrayList<Member> members = new ArrayList<Member>();

}
