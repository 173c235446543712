/*
 * Shows PasswordFragment as the whole content view, handing it the launching intent's extras as
 * its arguments; the fragment is created only on a fresh start.
 */
package com.evrovan.teemo.r1.business.inital.password;

import android.os.Bundle;

import com.evrovan.teemo.r1.base.BaseActivity;

/**
 * Hosts the password screen; the launch extras (the "PhoneNumber" to log in with) become the
 * fragment's arguments.
 */
public class PasswordActivity extends BaseActivity {

    private static final String FRAGMENT_PASSWORD = "fragment_password";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager brings the fragment back itself, so adding another
        // here would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }
        PasswordFragment passwordFragment = new PasswordFragment();
        passwordFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, passwordFragment, FRAGMENT_PASSWORD)
                .commit();
    }
}
