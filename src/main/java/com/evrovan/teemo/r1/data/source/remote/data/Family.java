/*
 * A family with its members and a group id, plus lookups over the member list. Each lookup treats
 * a null or empty list as having no members.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Family implements Serializable{
    public String id;

    public String name;

    public ArrayList<Member> members;

    public String group_id;

    /**
     * Returns the first member whose user_id equals id, or null when none matches. Each member's
     * user_id must be non-null, since equals is called on it.
     */
    public Member findMemberById(String id) {
        Member result = null;
        if (members != null && members.size() > 0) {
            for (Member member: members) {
                if (member.user_id.equals(id)) {
                    result = member;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Collects members with role_type 1 into a new list, in list order. Returns an empty list,
     * never null.
     */
    public List<Member> findAllBindDeviceUser() {
        ArrayList<Member> result = new ArrayList<>();
        if (members != null && members.size() > 0) {
            for (Member member: members) {
                if (member.role_type == 1) {
                    result.add(member);
                }
            }
        }

        return result;
    }
    /**
     * Same filter as findAllBindDeviceUser, but for role_type 2, again giving an empty list rather
     * than null.
     */
    public ArrayList<Member> getParentInfo() {
        ArrayList<Member> result = new ArrayList<>();
        if (members != null && members.size() > 0) {
            for (Member member: members) {
                if (member.role_type == 2) {
                    result.add(member);
                }
            }
        }
        return result;
    }
}
