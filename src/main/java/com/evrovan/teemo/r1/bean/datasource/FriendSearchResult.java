/*
 * Wraps the list of search hits under the key matchs.
 */
package com.evrovan.teemo.r1.bean.datasource;

import java.util.List;

public class FriendSearchResult {


    public List<FriendSearch> matchs;

}
