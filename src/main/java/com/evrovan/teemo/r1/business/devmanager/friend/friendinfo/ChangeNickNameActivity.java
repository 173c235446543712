/*
 * Single-fragment host that places ChangeNicknameFragment over the whole content area, passing the
 * intent's extras through unchanged as its arguments.
 */
package com.evrovan.teemo.r1.business.devmanager.friend.friendinfo;

import android.os.Bundle;

import com.evrovan.teemo.r1.base.BaseActivity;

/**
 * Hosts the nickname editor. The launch extras ("userId", "friend_userId" as a long,
 * "friend_name") go to the fragment as its arguments.
 */
public class ChangeNickNameActivity extends BaseActivity {

    private static final String FRAGMENT_CHANGE_NICKNAME = "change_nickname";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag lets the fragment be found again with findFragmentByTag.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content,
                        ChangeNicknameFragment.newInstance(getIntent().getExtras()),
                        FRAGMENT_CHANGE_NICKNAME)
                .commit();
    }
}
