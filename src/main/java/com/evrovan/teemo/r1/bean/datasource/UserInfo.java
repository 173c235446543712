/*
 * Carries a user's account data: binding and profile-completion flags, families, permission,
 * phone, and a nested Profile with name, gender and photo links at several sizes.
 */
package com.evrovan.teemo.r1.bean.datasource;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户信息
 */


public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1;

    public static final String TAG = UserInfo.class.getSimpleName();

    public boolean need_bind;
    public String OP_TAG;
    public int profile_completed;

    public ArrayList<Family> families;
    public String permission;
    public String phone;
    public Profile profile;
    public int timo_binded;

    /**
     * 用户属性
     */
    public class Profile implements Serializable {
        private static final long serialVersionUID = 1;

        public String icon;
        public String portrait_id;
        public String portrait_url;
        public String user_id;
        public String name;
        public String gender;
        public String photo;

        public String photo_200;
        public String photo_100;

    }
}
