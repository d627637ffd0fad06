/*
 * Stores a signed-in flag with the username and password in a private preferences file.
 * createLoginSession writes all three in one synchronous commit, and isLoggedIn and getUserDetails
 * read them back.
 */
package us.zoom.fun360;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Keeps the credentials of the last sign-in in the app's preferences, so they survive a restart.
 */
public class SessionManagement {
    private static final String PREF_NAME = "Fun360Session";
    private static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    private final SharedPreferences pref;

    public SessionManagement(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String username, String password) {
        pref.edit()
                .putBoolean(IS_LOGIN, true)
                .putString(KEY_USERNAME, username)
                .putString(KEY_PASSWORD, password)
                .commit();
    }

    public boolean isLoggedIn() {
        // False until createLoginSession has run once; nothing here clears it.
        return pref.getBoolean(IS_LOGIN, false);
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        // A field that was never stored comes back as a null value under its key, so the map
        // always has both keys.
        user.put(KEY_USERNAME, pref.getString(KEY_USERNAME, null));
        user.put(KEY_PASSWORD, pref.getString(KEY_PASSWORD, null));
        return user;
    }
}
