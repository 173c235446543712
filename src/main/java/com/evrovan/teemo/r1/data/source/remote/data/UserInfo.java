/*
 * Holds the account data for a phone: a profile, a profile_completed flag, bind state, permission,
 * timo_binded and the list of families. It is Serializable, and TAG is the simple class name
 * "UserInfo".
 */
package com.evrovan.teemo.r1.data.source.remote.data;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String TAG = UserInfo.class.getSimpleName();

    public String phone;
    public String OP_TAG;
    public Profile profile;
    public int profile_completed;
    public boolean need_bind;
    public String permission;
    public int timo_binded;
    public ArrayList<Family> families;

    /**
     * Profile keeps several photo fields (photo, photo_100, photo_200) plus portrait id and URL,
     * all as strings.
     */
    public class Profile implements Serializable {
        public String photo;
        public String user_id;
        public String photo_100;
        public String gender;
        public String name;
        public String icon;
        public String photo_200;
        public String portrait_id;
        public String portrait_url;
    }
}
