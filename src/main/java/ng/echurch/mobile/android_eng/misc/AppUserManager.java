package ng.echurch.mobile.android_eng.misc;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the signed-in user's id in the ECHURCH preferences, which logout clears.
 */
public class AppUserManager {

    private final SharedPreferences preferences;

    public AppUserManager(Context context) {
        preferences = context.getSharedPreferences("ECHURCH", Context.MODE_PRIVATE);
    }

    public void saveAppUserId(String id) {
        preferences.edit().putString("USER_ID", id).commit();
    }

    public String getAppUserId() {
        return preferences.getString("USER_ID", null);
    }
}
