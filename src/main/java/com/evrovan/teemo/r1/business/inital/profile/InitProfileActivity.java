/*
 * Shows InitProfileFragment as the whole content view and sends the back key to it. The fragment
 * is looked up by tag first, so after recreation the restored one is reused and kept in the field
 * that onKeyDown relies on.
 */
package com.evrovan.teemo.r1.business.inital.profile;

import android.os.Bundle;
import android.view.KeyEvent;

import com.evrovan.teemo.r1.base.BaseActivity;

/**
 * Hosts the profile-completion screen. The launch extras ("JumpType", "headicon", "mid_avatar",
 * "uniqname", "token") become the fragment's arguments, which InitProfileFragment reads without a
 * null check, so an empty bundle stands in when there are none.
 */
public class InitProfileActivity extends BaseActivity {

    private static final String FRAGMENT_INIT_PROFILE = "fragment_init_profile";

    private InitProfileFragment initProfileFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getIntent().getExtras();
        if (arguments == null) {
            arguments = new Bundle();
        }
        // A non-null result means the fragment survived recreation with its old arguments, and the
        // fresh bundle above goes unused.
        initProfileFragment = (InitProfileFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_INIT_PROFILE);
        if (initProfileFragment == null) {
            initProfileFragment = new InitProfileFragment();
            initProfileFragment.setArguments(arguments);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, initProfileFragment, FRAGMENT_INIT_PROFILE)
                    .commit();
        }
    }

    /**
     * Back behaves like the title bar's back arrow: it asks whether to log out.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before the fragment is attached, or once it is gone, back falls through to the default
        // and closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && initProfileFragment != null && initProfileFragment.isAdded()) {
            initProfileFragment.back();
            // Consuming the key stops the default back handling from finishing the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
