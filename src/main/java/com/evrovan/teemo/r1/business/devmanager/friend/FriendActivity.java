/*
 * Single-fragment host that places FriendListFragment over the whole content area with the
 * intent's extras as its arguments.
 */
package com.evrovan.teemo.r1.business.devmanager.friend;

import android.os.Bundle;

import com.evrovan.teemo.r1.base.BaseActivity;

/**
 * Hosts the friend list of one device; the launch extras (the "device" DeviceBean) go to the
 * fragment as its arguments.
 */
public class FriendActivity extends BaseActivity {

    private static final String FRAGMENT_FRIEND = "friend";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag lets the fragment be looked up later with findFragmentByTag.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content,
                        FriendListFragment.newInstance(getIntent().getExtras()),
                        FRAGMENT_FRIEND)
                .commit();
    }
}
