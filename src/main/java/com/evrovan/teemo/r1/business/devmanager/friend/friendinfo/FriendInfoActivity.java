/*
 * Single-fragment host that places FriendInfoFragment over the whole content area with the
 * intent's extras as its arguments.
 */
package com.evrovan.teemo.r1.business.devmanager.friend.friendinfo;

import android.os.Bundle;

import com.evrovan.teemo.r1.base.BaseActivity;

/**
 * Hosts one friend's details. The launch extras ("device", "friend_id" as a long) go to the
 * fragment as its arguments.
 */
public class FriendInfoActivity extends BaseActivity {

    private static final String FRAGMENT_FRIEND_INFO = "friend_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag lets the fragment be found again with findFragmentByTag.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content,
                        FriendInfoFragment.newInstance(getIntent().getExtras()),
                        FRAGMENT_FRIEND_INFO)
                .commit();
    }
}
