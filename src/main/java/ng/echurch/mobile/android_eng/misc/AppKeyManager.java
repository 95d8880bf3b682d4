/*
 * Stores the signed-in user's key and secret as a JSON string under AUTH_KEY, and reads it back
 * into an AuthKey. Anything unreadable is treated the same as no key.
 */
package ng.echurch.mobile.android_eng.misc;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import ng.echurch.mobile.android_eng.engine.dt.AuthKey;

/**
 * Keeps the signed-in user's key and secret in the ECHURCH preferences, which logout clears.
 * No key means not signed in.
 */
public class AppKeyManager {

    private static final String AUTH_KEY = "AUTH_KEY";
    private final SharedPreferences preferences;

    public AppKeyManager(Context context) {
        preferences = context.getSharedPreferences("ECHURCH", Context.MODE_PRIVATE);
    }

    public AuthKey getCachedAuthKey() {
        // No saved string gives null.
        String json = preferences.getString(AUTH_KEY, null);
        if (json == null)
            return null;
        try {
            JSONObject obj = new JSONObject(json);
            return new AuthKey(obj.getString("auth_key"), obj.getString("auth_secret"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stored exactly as given. It must have the shape of AuthKey.toJsonObject for getCachedAuthKey
     * to read it back; commit writes synchronously.
     */
    public void saveAppAuthKey(String json) {
        preferences.edit().putString(AUTH_KEY, json).commit();
    }

    public void deleteAppAuthKey() {
        preferences.edit().remove(AUTH_KEY).commit();
    }
}
