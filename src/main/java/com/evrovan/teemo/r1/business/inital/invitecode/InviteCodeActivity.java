/*
 * Adds an InviteCodeFragment to the content view on first creation only.
 */
package com.evrovan.teemo.r1.business.inital.invitecode;

import android.os.Bundle;

import com.evrovan.teemo.r1.base.BaseActivity;

/**
 * Hosts the invite-code screen; the launch extras (the "InvitationCode" of an invite link, if
 * any) become the fragment's arguments.
 */
public class InviteCodeActivity extends BaseActivity {

    private static final String FRAGMENT_INVITE_CODE = "fragment_invitecode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a restore, the fragment manager re-adds the fragment itself with its saved
        // arguments, so adding one here would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }
        InviteCodeFragment inviteCodeFragment = new InviteCodeFragment();
        inviteCodeFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, inviteCodeFragment, FRAGMENT_INVITE_CODE)
                .commit();
    }
}
