package ng.echurch.mobile.android_eng.engine.dt;

import com.google.gson.JsonObject;

/**
 * The token key and secret that the server gives at login; AppKeyManager reads back toJsonObject.
 */
public class AuthKey {
    private final String auth_key, auth_secret;

    public AuthKey(String authKey, String authSecret) {
        this.auth_key = authKey;
        this.auth_secret = authSecret;
    }

    public String getAuth_key() {
        return auth_key;
    }

    public String getAuth_secret() {
        return auth_secret;
    }

    public JsonObject toJsonObject() {
        JsonObject obj = new JsonObject();
        obj.addProperty("auth_key", auth_key);
        obj.addProperty("auth_secret", auth_secret);
        return obj;
    }
}
