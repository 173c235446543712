/*
 * Keeps a single LoginFragment across recreation: it looks the fragment up by tag and adds one,
 * with the launch extras as its arguments, only when none exists.
 */
package com.evrovan.teemo.r1.business.inital.login;

import android.content.Intent;
import android.os.Bundle;

import com.evrovan.teemo.r1.base.BaseActivity;

/**
 * Hosts the login screen.
 */
public class LoginActivity extends BaseActivity {

    private static final String FRAGMENT_LOGIN = "fragment_login";

    private LoginFragment loginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a configuration change this finds the restored fragment, so the field is set again
        // without adding a second copy.
        loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_LOGIN);
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
            loginFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, loginFragment, FRAGMENT_LOGIN)
                    .commit();
        }
    }

    /**
     * The third-party login screens are started for a result from this activity, so their results
     * are handed to the fragment, which passes them to the passport SDK. Results of requests the
     * fragment started itself (request index in the upper 16 bits) already reach it through super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A shift result of 0 marks a request this activity started itself, such as a provider
        // screen. A fragment-started request has a nonzero index in the upper bits, so it is
        // skipped here and not delivered twice.
        if ((requestCode >> 16) == 0 && loginFragment != null) {
            loginFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
