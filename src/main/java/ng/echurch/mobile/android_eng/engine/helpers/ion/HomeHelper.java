/*
 * Fetches the notifications feed for the home screen as a raw string, delivered asynchronously to
 * the caller's callback. The Context is stored at construction, and the auth choice mirrors
 * AuthenticateHelper.HTTP_AUTH: a cached key and secret when present, otherwise the church id.
 */
package ng.echurch.mobile.android_eng.engine.helpers.ion;

import android.content.Context;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;

public class HomeHelper
{

    private Context ctx;

    public HomeHelper(Context ctx)
    {
        this.ctx = ctx;
    }

    /**
     * A null profile returns without calling the callback, so callers waiting on it get no reply.
     */
    public void loadHomeFromApi(BaseChurchProfile baseChurchProfile, AppKeyManager appKeyManager, FutureCallback<String> callback)
    {
        if(baseChurchProfile == null)
            return;

        // Without a cached auth key the church id is sent instead of key and secret
        String auth_key = "";
        String auth_secret = "";
        String church_id = "";
        if(appKeyManager.getCachedAuthKey() != null) {
            auth_key = appKeyManager.getCachedAuthKey().getAuth_key();
            auth_secret = appKeyManager.getCachedAuthKey().getAuth_secret();
        } else {
            church_id = baseChurchProfile.getChurch_id();
        }
        // All three headers are always added, and the scheme not in use carries empty strings.
        // With a cached key, for example, Authorization-Church-ID is "". noCache forces a fresh
        // fetch each time.
        Ion.with(getCtx())
                .load("https://mobile-api.example/notifications")
                .noCache()
                .addHeader("Authorization-Key", auth_key)
                .addHeader("Authorization-Secret", auth_secret)
                .addHeader("Authorization-Church-ID", church_id)
                .addQuery("device_id", baseChurchProfile.getUserDeviceId())
                .asString()
                .setCallback(callback);
    }

    public Context getCtx() {
        return ctx;
    }
}
