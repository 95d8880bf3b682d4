/*
 * Talks to the church and user profile endpoints and reads the locally cached base profile.
 * Instance methods share the Context given to the constructor and send asynchronous Ion requests
 * with JSON replies. The profile calls take their key and secret from the AppKeyManager passed in,
 * which must already hold a cached key. The static getProfile needs no network and rebuilds a
 * BaseChurchProfile from AppCache.
 */
package ng.echurch.mobile.android_eng.engine.helpers.ion;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.handypack.AppCache;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;

import org.json.JSONObject;

public class ProfileHelper
{

    private Context ctx;

    public ProfileHelper(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Lists churches without any auth headers.
     */
    public void getChurches(FutureCallback<JsonObject> callback)
    {
        Ion.with(getCtx())
                .load("GET", "https://mobile-api.example/churches")
                .asJsonObject()
                .setCallback(callback);
    }

    /**
     * Always sends the same fixed church id header, whatever profile or key the app holds.
     */
    public void getChurch(FutureCallback<JsonObject> callback)
    {
        Ion.with(getCtx())
                .load("GET", "https://mobile-api.example/church")
                .addHeader("Authorization-Church-ID", Integer.toString(74))
                .asJsonObject()
                .setCallback(callback);
    }

    /**
     * Fetches the signed-in user's own profile; the device_id argument is not sent.
     */
    public void getProfile(String device_id, AppKeyManager appKeyManager, FutureCallback<JsonObject> callback)
    {
        Ion.with(getCtx())
                .load("GET", "https://mobile-api.example/user/profile/")
                .addHeader("Authorization-Key", appKeyManager.getCachedAuthKey().getAuth_key())
                .addHeader("Authorization-Secret", appKeyManager.getCachedAuthKey().getAuth_secret())
                .asJsonObject()
                .setCallback(callback);
    }

    /**
     * Puts user_id into the path, for example "7" yields .../user/profile/7.
     */
    public void getUserProfile(String user_id, AppKeyManager appKeyManager, FutureCallback<JsonObject> callback)
    {
        String url = "https://mobile-api.example/user/profile/{user_id}";

        url = url.replace("{user_id}", user_id);

        Ion.with(getCtx())
                .load("GET", url)
                .addHeader("Authorization-Key", appKeyManager.getCachedAuthKey().getAuth_key())
                .addHeader("Authorization-Secret", appKeyManager.getCachedAuthKey().getAuth_secret())
                .asJsonObject()
                .setCallback(callback);
    }

    /**
     * Sends every field as a JSON string in a PUT body; Gson's addProperty stores a null argument
     * as JSON null, so no field is left out of the body.
     */
    public void saveUserProfile(String device_id, String full_name, String phone, String birthday, String gender, String nickname, String relationship_status, String gcm_id, String church_id, String email, AppKeyManager appKeyManager, FutureCallback<JsonObject> callback)
    {
        JsonObject param = new JsonObject();
        param.addProperty("email", email);
        param.addProperty("name", full_name);
        param.addProperty("nickname", nickname);
        param.addProperty("church_id", church_id);
        param.addProperty("device_id", device_id);
        param.addProperty("gcm_id", gcm_id);
        param.addProperty("phone_number", phone);
        param.addProperty("birthday", birthday);
        param.addProperty("gender", gender);
        param.addProperty("relationship_status", relationship_status);

        Ion.with(getCtx())
                .load("PUT", "https://mobile-api.example/user/profile/")
                .addHeader("Authorization-Key", appKeyManager.getCachedAuthKey().getAuth_key())
                .addHeader("Authorization-Secret", appKeyManager.getCachedAuthKey().getAuth_secret())
                .setJsonPojoBody(param)
                .asJsonObject()
                .setCallback(callback);
    }

    public Context getCtx() {
        return ctx;
    }

    /**
     * Returns null when the cached bytes decode to an empty string. A JSON parse failure or a
     * constructor error is thrown to the caller, as the signature allows.
     */
    public static BaseChurchProfile getProfile(Context context) throws Exception
    {
        AppCache appCache = new AppCache(context);
        String bc_profile = new String(appCache.getData("BASE_PROFILE"));
        if(!TextUtils.isEmpty(bc_profile))
        {
            Log.i("BCP", bc_profile);
            return new BaseChurchProfile(new JSONObject(bc_profile));
        }
        Log.e("Base", "Base Church Profile did not save");
        return null;
    }

}
