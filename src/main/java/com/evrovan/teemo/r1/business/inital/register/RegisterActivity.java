/*
 * Shows RegisterFragment as the whole content view on a fresh start, with the launch extras as its
 * arguments.
 */
package com.evrovan.teemo.r1.business.inital.register;

import android.os.Bundle;

import com.evrovan.teemo.r1.base.BaseActivity;

/**
 * Hosts the register screen; the launch extras (the "PhoneNumber" to register) become the
 * fragment's arguments.
 */
public class RegisterActivity extends BaseActivity {

    private static final String FRAGMENT_REGISTER = "fragment_register";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            return;
        }
        RegisterFragment registerFragment = new RegisterFragment();
        // getExtras() returns null when the intent has no extras, and RegisterFragment reads its
        // arguments unchecked, so callers must supply the phone number.
        registerFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, registerFragment, FRAGMENT_REGISTER)
                .commit();
    }
}
