/*
 * Immutable holder for three strings fixed by the constructor and read back through plain getters;
 * no argument is checked, so a null or empty value is kept and returned exactly as passed.
 */
package com.evrovan.passportsdk.entity;

/**
 * What a provider's own sign-in returned (its user id, access token and user name), handed to the
 * passport server by HuaWeiLoginManager.
 */
public class BaseExtraEntity {
    private final String uid;
    private final String accessToken;
    private final String uniqname;

    public BaseExtraEntity(String uid, String accessToken, String uniqname) {
        this.uid = uid;
        this.accessToken = accessToken;
        this.uniqname = uniqname;
    }

    public String getUid() {
        return uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUniqname() {
        return uniqname;
    }
}
