/*
 * Persists one login flag in private SharedPreferences, so it survives restarts and every
 * SessionManager built on the same context sees it.
 */
package com.b2b.impm.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether a user is logged in.
 */
public class SessionManager {

    private static final String PREF_NAME = "b2b_login";
    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";

    private final SharedPreferences pref;
    private final SharedPreferences.Editor editor;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public void setLogin(boolean isLoggedIn) {
        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);
        // commit writes synchronously, so an isLoggedIn call right afterwards reads the new value.
        editor.commit();
    }

    public boolean isLoggedIn() {
        // False until setLogin has been called.
        return pref.getBoolean(KEY_IS_LOGGEDIN, false);
    }
}
