/*
 * Puts a new MyInfoFragment into the content view on first start; no extras are read.
 */
package com.evrovan.teemo.r1.business.home.mine.myinfo;

import android.os.Bundle;

import com.evrovan.teemo.r1.base.BaseActivity;

/**
 * Hosts the current user's own info page (MyInfoFragment), which takes no arguments.
 */
public class MyInfoActivity extends BaseActivity {

    /**
     * Tag of the info fragment in the content view.
     */
    private static final String FRAGMENT_MY_INFO = "fragment_my_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the FragmentManager restores the fragment itself.
        if (savedInstanceState == null) {
            // replace, not add, so the content view holds just this one fragment.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, new MyInfoFragment(), FRAGMENT_MY_INFO)
                    .commit();
        }
    }
}
