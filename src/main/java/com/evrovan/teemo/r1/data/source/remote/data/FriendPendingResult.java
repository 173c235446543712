/*
 * Wraps the list of pending friend requests, each a PendingFriend.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

import java.util.List;

public class FriendPendingResult {

    public List<PendingFriend> pending;

}
