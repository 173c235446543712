/*
 * One friend-search match: user profile, phone, photos, and an is_friend flag stored as an int.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

import java.io.Serializable;

public class FriendSearch implements Serializable {

    public long user_id;

    public int role_type;

    public String name;

    public int gender;

    public String photo;

    public int is_friend;

    public String phone;

    public String photo_200;

    public String photo_100;
}
