/*
 * Result of checking an invite code: need_apply is an int flag, and family is a reduced
 * description of a family.
 */
package com.evrovan.teemo.r1.bean.datasource;

import java.util.List;

public class InviteCodeVerify {


    /**
     * need_apply : 0
     * family : {"id":25,"name":"","group_id":"330eb73272f9421b87fe88c5618fe552","members":[{"role_type":1,"role_name":"user_test_02","photo":"{}"},{"role_type":2,"role_name":"null","photo":"{}"},{"role_type":2,"role_name":"null","photo":"{}"},{"role_type":2,"role_name":"null","photo":"{}"}]}
     */


    public int need_apply;

    public TmpFaimly family;

    /**
     * A static nested class, so it is built without an outer instance; only id and members are
     * declared, so the name and group_id shown in the sample payload have no field here.
     */
    public static class TmpFaimly{

        /**
         * id : 25
         * name :
         * group_id : 330eb73272f9421b87fe88c5618fe552
         * members : [{"role_type":1,"role_name":"user_test_02","photo":"{}"},{"role_type":2,"role_name":"null","photo":"{}"},{"role_type":2,"role_name":"null","photo":"{}"},{"role_type":2,"role_name":"null","photo":"{}"}]
         */
        public int id;
        public List<Member> members;

    }
}
