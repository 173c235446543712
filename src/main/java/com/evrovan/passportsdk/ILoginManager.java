/*
 * Declares what every sign-in provider offers: starting a login from an activity, logout, reading
 * or fetching user info, and the passport session id (sgid) and provider open id that it keeps.
 */
package com.evrovan.passportsdk;

import android.app.Activity;

/**
 * A sign-in provider: logs in through the provider, then holds the passport session (sgid).
 */
public interface ILoginManager {

    void login(Activity activity, String scopes, IResponseUIListener listener, boolean withThirdId);

    void logout();

    void getUserInfo(IResponseUIListener listener);

    String getThirdPartOpenId();

    void destroy();

    String getSgid();

    void requestUserInfo(String[] scopes, IResponseUIListener listener);

    void verifySgid(String sgid, IResponseUIListener listener);
}
