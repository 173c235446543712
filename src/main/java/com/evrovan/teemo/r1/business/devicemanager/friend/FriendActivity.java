/*
 * Shows the friend list built from the launch extras. showPendingFriend pushes the pending-friend
 * screen over it on the back stack, so back returns to the list.
 */
package com.evrovan.teemo.r1.business.devicemanager.friend;

import android.os.Bundle;

import com.evrovan.teemo.r1.base.BaseActivity;

public class FriendActivity extends BaseActivity{
    private static final String FRAGMENT_FRIEND_PENDING = "friend_pending";
    private static final String FRAGMENT_FRIEND = "friend";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content,
                        FriendListFragment.newInstance(getIntent().getExtras()),
                        FRAGMENT_FRIEND)
                .commit();
    }

    /**
     * This takes no arguments: the pending screen is built from the same launch extras Bundle as
     * the list, so both screens start from identical input.
     */
    public void showPendingFriend(){
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content,
                        FriendPendingFragment.newInstance(getIntent().getExtras()),
                        FRAGMENT_FRIEND_PENDING)
                .addToBackStack(null)
                .commit();
    }

}
