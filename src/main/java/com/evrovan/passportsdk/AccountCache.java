/*
 * Stores the last signed-in account as JSON text in private shared preferences until clear is
 * called at logout, along with a flag saying whether that account came from registration.
 */
package com.evrovan.passportsdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Keeps the account of the last sign-in (the server's result) until logout.
 */
public class AccountCache {
    private static final String PREFS_NAME = "passport_account";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_REGISTERED = "registered";

    private static AccountCache mInstance;
    private final SharedPreferences mPrefs;

    private AccountCache(Context context) {
        // The application context is kept, so the single instance never holds on to the activity
        // that first asked for it.
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AccountCache getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AccountCache(context);
        }
        return mInstance;
    }

    /**
     * @param registered true when the account was just created by registration
     */
    public void saveAccount(JSONObject account, boolean registered) {
        // commit writes to disk on the calling thread before returning.
        mPrefs.edit()
                .putString(KEY_ACCOUNT, account.toString())
                .putBoolean(KEY_REGISTERED, registered)
                .commit();
    }

    public void clear() {
        mPrefs.edit().remove(KEY_ACCOUNT).remove(KEY_REGISTERED).commit();
    }
}
