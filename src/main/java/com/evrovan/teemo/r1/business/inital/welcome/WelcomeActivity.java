/*
 * Picks the first screen of the app at launch. A cached flag decides between the stranger guide,
 * shown while the guide has not been seen, and the welcome fragment, which gets the launch
 * intent's extras as its arguments. Both fragments go straight into android.R.id.content, so the
 * activity sets no layout of its own.
 */
package com.evrovan.teemo.r1.business.inital.welcome;

import android.os.Bundle;

import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.business.inital.strangerguide.StrangerGuideFragment;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;

/**
 * Launcher screen. On the first run it shows the stranger guide; afterwards the splash
 * (WelcomeFragment), which reads this activity's intent, including the VIEW intent of an invite
 * link, and routes on after a delay.
 */
public class WelcomeActivity extends BaseActivity {

    private static final String FRAGMENT_WELCOME = "fragment_welcome";
    private static final String FRAGMENT_STRANGER_GUIDE = "fragment_stranger_guide";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The guide branch passes no arguments; only the welcome fragment reads the launch extras.
        if (!CacheVariableUtils.getInstance().hasGuideViewShown()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, new StrangerGuideFragment(), FRAGMENT_STRANGER_GUIDE)
                    .commit();
        } else {
            // WelcomePresenter.init reads "pagejump" from the arguments, so they must never be
            // null; the launch extras are passed on as they are.
            Bundle arguments = getIntent().getExtras();
            // getExtras() returns null when the launch intent carries no extras, as with a plain
            // launcher tap, so an empty Bundle is put in its place.
            if (arguments == null) {
                arguments = new Bundle();
            }
            WelcomeFragment welcomeFragment = new WelcomeFragment();
            welcomeFragment.setArguments(arguments);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, welcomeFragment, FRAGMENT_WELCOME)
                    .commit();
        }
    }
}
