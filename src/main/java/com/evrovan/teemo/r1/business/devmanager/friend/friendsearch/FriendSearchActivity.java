/*
 * Starts on the search fragment and, when showSearchInfo is called, stacks a detail fragment for
 * one result over it in the same content area. The back stack holds the detail screens, so Back
 * pops to the search, whose state is kept by the fragment manager.
 */
package com.evrovan.teemo.r1.business.devmanager.friend.friendsearch;

import android.os.Bundle;

import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.bean.datasource.FriendSearch;

/**
 * Opens on the search screen (launch extras, with the "device" DeviceBean, as its arguments). A
 * chosen result is stacked over it; Back returns to the search.
 */
public class FriendSearchActivity extends BaseActivity {

    private static final String FRAGMENT_SEARCH = "search";
    private static final String FRAGMENT_SEARCH_INFO = "info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager has already restored the search screen and any
        // stacked detail, so adding them again would duplicate them.
        if (savedInstanceState != null) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content,
                        FriendSearchFragment.newInstance(getIntent().getExtras()),
                        FRAGMENT_SEARCH)
                .commit();
    }

    /**
     * userId is the device's user id; the result goes to the detail fragment.
     */
    public void showSearchInfo(String userId, FriendSearch friendSearch) {
        // Each call adds one back-stack entry; Back removes the detail and brings the same search
        // fragment back.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content,
                        FriendSearchItemFragment.newInstance(userId, friendSearch),
                        FRAGMENT_SEARCH_INFO)
                .addToBackStack(null)
                .commit();
    }
}
