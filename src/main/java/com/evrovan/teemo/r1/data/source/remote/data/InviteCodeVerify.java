/*
 * Invite-code check result: a need_apply flag plus the target family's id and members.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

import java.util.List;

public class InviteCodeVerify {
    public int need_apply;

    public TmpFaimly family;

    public static class TmpFaimly {
        public int id;
        public List<Member> members;
    }
}
