/*
 * Friend list response in which friends holds the entries and pending_num holds an int count.
 */
package com.evrovan.teemo.r1.bean.datasource;

import java.io.Serializable;
import java.util.List;

public class FriendResult  implements Serializable {

    /**
     * friends : [{"user_id":2,"name":"user_test_02","gender":2,"photo":"{\"100x100\":\"\",\"200x200\":\"\"}","role_type":1,"add_type":1,"add_time":1451984133}]
     * pending_num : 0
     */
    public int pending_num;
    public List<Friend> friends;


}
