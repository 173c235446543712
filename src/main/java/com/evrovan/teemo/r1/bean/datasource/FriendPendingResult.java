/*
 * Wraps the list of pending friend requests under the key pending.
 */
package com.evrovan.teemo.r1.bean.datasource;

import java.util.List;

public class FriendPendingResult {

    public List<PendingFriend> pending;

}
