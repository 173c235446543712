/*
 * Shows RoleSelectFragment as the whole content view on a fresh start, taking its arguments from
 * the nested "arguments" Bundle rather than from the extras themselves.
 */
package com.evrovan.teemo.r1.business.inital.role.roleselect;

import android.os.Bundle;

import com.evrovan.teemo.r1.base.BaseActivity;

/**
 * Hosts the role picker. Callers put the picker's settings ("role_name", "PortraitUrl",
 * "PortraitId", "packageId", "title", ...) into a Bundle under the extra "arguments"; that Bundle
 * becomes the fragment's arguments. The fragment sets this activity's result (RESULT_OK with the
 * "Portraits" extra) and finishes it.
 */
public class RoleSelectActivity extends BaseActivity {

    private static final String FRAGMENT_ROLE_SELECT = "fragment_roleselect";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the restored fragment is kept; adding another would duplicate it.
        if (savedInstanceState != null) {
            return;
        }
        Bundle arguments = getIntent().getBundleExtra("arguments");
        // A missing bundle becomes an empty one, so the fragment never gets null arguments.
        if (arguments == null) {
            arguments = new Bundle();
        }
        RoleSelectFragment roleSelectFragment = new RoleSelectFragment();
        roleSelectFragment.setArguments(arguments);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, roleSelectFragment, FRAGMENT_ROLE_SELECT)
                .commit();
    }
}
