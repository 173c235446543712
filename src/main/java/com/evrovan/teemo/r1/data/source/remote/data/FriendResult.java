/*
 * Wraps a friend list together with the count of pending requests.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

import java.util.List;

public class FriendResult {

    public List<Friend> friends;

    public int pending_num;

}
