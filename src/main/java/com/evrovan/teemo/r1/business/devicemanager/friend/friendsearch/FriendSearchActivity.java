/*
 * Starts with a friend search screen built from the launch extras. showSearchInfo replaces it with
 * the details of one search result for a given device, kept on the back stack so back returns to
 * the search.
 */
package com.evrovan.teemo.r1.business.devicemanager.friend.friendsearch;

import android.os.Bundle;

import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.data.source.remote.data.FriendSearch;

public class FriendSearchActivity extends BaseActivity{
    private static final String FRAGMENT_SEARCH = "search";
    private static final String FRAGMENT_SEARCH_INFO = "info";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content,
                        FriendSearchFragment.newInstance(getIntent().getExtras()),
                        FRAGMENT_SEARCH)
                .commit();
    }

    /**
     * deviceId and friendSearch are passed unchanged to FriendSearchItemFragment.newInstance; the
     * activity keeps no copy of either.
     */
    public void showSearchInfo(String deviceId, FriendSearch friendSearch){
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content,
                        FriendSearchItemFragment.newInstance(deviceId, friendSearch),
                        FRAGMENT_SEARCH_INFO)
                .addToBackStack(null)
                .commit();
    }
}
