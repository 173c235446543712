/*
 * A pending friend request: the request id plus the requester's id, role, name, gender, house
 * number, phone and photos in two sizes.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

import java.io.Serializable;

public class PendingFriend implements Serializable {

    private static final long serialVersionUID = 1L;

    public long user_id;

    public long request_id;

    public int role_type;

    public String name;

    public String photo;

    public int gender;

    public String house_number;

    public String phone;

    public String photo_200;

    public String photo_100;

}
