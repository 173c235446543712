/*
 * Wraps the list of friend-search matches in a field named matchs.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

import java.util.List;

public class FriendSearchResult {

    public List<FriendSearch> matchs;

}
