/*
 * Lets callers ask whether a provider's app is installed and supports single sign-on.
 */
package com.evrovan.passportsdk;

import android.app.Activity;

/**
 * Capability checks of a provider that may sign in through its own installed app.
 */
public interface IOtherSettingManager {

    boolean isInstalled(Activity activity);

    boolean isSupportSSOLogin(Activity activity);
}
