/*
 * Wraps the user account and authentication calls to the mobile API: registration, login, passcode
 * verification, skipping verification and detaching a device. Each instance method builds a Gson
 * JSON body, sends it with Ion through the Context given to the constructor, and hands the parsed
 * JSON reply or the error to the caller's FutureCallback asynchronously. The static HTTP_AUTH
 * instead adds auth headers to a RestClient that someone else executes. Other helpers in this
 * package call it for that purpose, as PictureGalleryHelper does.
 */
package ng.echurch.mobile.android_eng.engine.helpers.ion;

import android.content.Context;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.handypack.RestClient;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;

public class AuthenticateHelper {

    /**
     * Needed by every instance method to start an Ion request; the static HTTP_AUTH does not use
     * it.
     */
    Context ctx;

    public AuthenticateHelper(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Picks one of two header schemes. If AppKeyManager holds a cached key, the key and secret
     * from that object are sent. Otherwise only the church id from the profile is sent. Call it
     * before the RestClient executes, because the headers are only added to the client here. The
     * profile is read only in the no-key case, so baseChurchProfile is never touched while a key
     * is cached.
     */
    public static void HTTP_AUTH(BaseChurchProfile baseChurchProfile, RestClient rc, AppKeyManager appKeyManager)
    {
        if(appKeyManager.getCachedAuthKey() == null) {
            rc.AddHeader("Authorization-Church-ID", baseChurchProfile.getChurch_id()); //Include church id if we cant authenticate(i.e no auth_key & auth_secret)
        } else {
            rc.AddHeader("Authorization-Secret", appKeyManager.getCachedAuthKey().getAuth_secret());
            rc.AddHeader("Authorization-Key", appKeyManager.getCachedAuthKey().getAuth_key());
        }
    }

    /**
     * Posts name, email and password as one JSON object and returns at once; the server's reply or
     * failure arrives later through the callback.
     */
    public void register(String name, String email, String password, FutureCallback<JsonObject> callback) {
        JsonObject json = new JsonObject();
        json.addProperty("name", name);
        json.addProperty("email", email);
        json.addProperty("password", password);

        Ion.with(ctx)
                .load("POST", "https://mobile-api.example/user/register")
                .setJsonPojoBody(json)
                .asJsonObject()
                .setCallback(callback);
    }

    /**
     * Same asynchronous JSON POST pattern as register, with only email and password in the body.
     */
    public void login(String email, String password, FutureCallback<JsonObject> callback) {
        JsonObject json = new JsonObject();
        json.addProperty("email", email);
        json.addProperty("password", password);

        Ion.with(ctx)
                .load("POST", "https://mobile-api.example/user/login")
                .setJsonPojoBody(json)
                .asJsonObject()
                .setCallback(callback);
    }

    public void getToken(String email_or_phone, String passcode, FutureCallback<JsonObject> callback) {
        JsonObject json = new JsonObject();
        if(email_or_phone.contains("@")) {
            json.addProperty("email", email_or_phone);
        } else {
            json.addProperty("phone_number", email_or_phone);
        }
        json.addProperty("passcode", passcode);

        Ion.with(ctx)
                .load("POST", "https://mobile-api.example/user/verify")
                .setJsonPojoBody(json)
                .asJsonObject()
                .setCallback(callback);
    }

    /**
     * Same as the three-argument getToken but also sends church_id as a JSON number rather than a
     * string.
     */
    public void getToken(String email_or_phone, String passcode, int church_id, FutureCallback<JsonObject> callback) {
        JsonObject json = new JsonObject();
        if(email_or_phone.contains("@")) {
            json.addProperty("email", email_or_phone);
        } else {
            json.addProperty("phone_number", email_or_phone);
        }
        json.addProperty("passcode", passcode);
        json.addProperty("church_id", church_id);

        Ion.with(ctx)
                .load("POST", "https://mobile-api.example/user/verify")
                .setJsonPojoBody(json)
                .asJsonObject()
                .setCallback(callback);
    }

    /**
     * Uses the same email-or-phone split as getToken but sends no passcode, only the identifier.
     */
    public void skipVerification(String email_or_phone, FutureCallback<JsonObject> callback)
    {
        JsonObject json = new JsonObject();
        if(email_or_phone.contains("@")) {
            json.addProperty("email", email_or_phone);
        } else {
            json.addProperty("phone_number", email_or_phone);
        }

        Ion.with(ctx)
                .load("POST", "https://mobile-api.example/user/skip_verification")
                .setJsonPojoBody(json)
                .asJsonObject()
                .setCallback(callback);
    }

    /**
     * Adds church_id as a JSON number on top of the identifier sent by the two-argument version.
     */
    public void skipVerification(String email_or_phone, int church_id, FutureCallback<JsonObject> callback)
    {
        JsonObject json = new JsonObject();
        if(email_or_phone.contains("@")) {
            json.addProperty("email", email_or_phone);
        } else {
            json.addProperty("phone_number", email_or_phone);
        }
        json.addProperty("church_id", church_id);

        Ion.with(ctx)
                .load("POST", "https://mobile-api.example/user/skip_verification")
                .setJsonPojoBody(json)
                .asJsonObject()
                .setCallback(callback);
    }

    /**
     * Sends device_id as a form body parameter rather than JSON, with no auth headers; the reply
     * is still parsed as a JSON object for the callback.
     */
    public void unattachFromChurch(String deviceId, FutureCallback<JsonObject> callback)
    {

        Ion.with(ctx)
                .load("https://mobile-api.example/logout")
                .setBodyParameter("device_id", deviceId)
                .asJsonObject()
                .setCallback(callback);
    }
}
