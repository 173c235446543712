/*
 * Holds one family's id, group id, name and member list, with lookups that scan members in list
 * order; each lookup treats a null or empty list as having no members.
 */
package com.evrovan.teemo.r1.bean.datasource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Family implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String group_id;
    public String name;
    public ArrayList<Member> members;
    
    /**
     * Returns the first member whose user_id equals userId, or null when none matches.
     */
    public Member findMemberById(String userId){
    	Member targetMember = null;
    	if(members != null && members.size() > 0){
    		for(Member member : members){
    			if(member.user_id.equals(userId)) {
    			    targetMember = member;
    			    break;
                }
    		}
    	}
    	return targetMember;
    }

		/**
		 * Collects members with role_type 1 into a new list; when none match, the result is an
		 * empty list rather than null.
		 */
		public List<Member> findAllBindDeviceUser(){
			ArrayList<Member> babys = new ArrayList<>();
			if(members != null && members.size() > 0){
				for(Member baby : members){
					if(baby.role_type == 1) {
						babys.add(baby);
					}
				}
			}
			return babys;
		}

		/**
		 * 返回家庭中所有家长成员（role_type 为 2）。
		 */
		public ArrayList<Member> getParentInfo() {
			ArrayList<Member> memberList = new ArrayList<Member>();
			if (members != null && members.size() > 0) {
				for (Member member : members) {
					if (member.role_type == 2) {
						memberList.add(member);
					}
				}
			}
			return memberList;
		}
}
