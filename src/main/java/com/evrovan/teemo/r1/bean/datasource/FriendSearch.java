/*
 * One search hit for a user: is_friend is an int flag, set alongside profile fields similar to
 * those of Friend.
 */
package com.evrovan.teemo.r1.bean.datasource;

import java.io.Serializable;

public class FriendSearch  implements Serializable {

    /**
     * is_friend : 0
     * user_id : 2
     * name : user_test_02
     * gender : 2
     * photo : null
     * role_type : 1
     */

    public long user_id;
    public String name;
    public int gender;
    public String photo;
    public int role_type;
    public int is_friend;
    public String photo_100;
    public String photo_200;
    public String phone;

}
