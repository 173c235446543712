/*
 * Single-fragment host that places the fragment built by FriendApplyFragment.create over the whole
 * content area, passing the intent's extras as its arguments.
 */
package com.evrovan.teemo.r1.business.devmanager.friend.friendapply;

import android.os.Bundle;

import com.evrovan.teemo.r1.base.BaseActivity;

/**
 * Hosts one pending friend request. The launch extras ("device", "pendingfriend") go to the
 * fragment as its arguments.
 */
public class FriendApplyActivity extends BaseActivity {

    private static final String FRAGMENT_FRIEND_APPLY = "friend_apply";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment is built with create, not newInstance as in the sibling hosts.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content,
                        FriendApplyFragment.create(getIntent().getExtras()),
                        FRAGMENT_FRIEND_APPLY)
                .commit();
    }
}
