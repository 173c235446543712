/*
 * Serializable pending friend request whose request_id identifies the request itself, separately
 * from the user_id and profile fields of the other user.
 */
package com.evrovan.teemo.r1.bean.datasource;

import java.io.Serializable;

public class PendingFriend implements Serializable {
    /**
     * request_id : 1
     * user_id : 2
     * name : user_test_02
     * gender : 2
     * photo : null
     * role_type : 1
     */

    private static final long serialVersionUID = 1L;
    public long request_id;
    public long user_id;
    public String name;
    public int gender;
    public String photo;
    public int role_type;
    public String phone;
    public String photo_100;
    public String photo_200;
    public String house_number;

}
