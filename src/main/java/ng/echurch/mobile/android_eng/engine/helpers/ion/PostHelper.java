/*
 * Sends per-post actions: a view-count bump keyed by a Base64 form of the post id, and posting a
 * comment with the cached auth key. Both are static, return silently on a null Context, and catch
 * any exception raised while building the request by logging it. In that case the callback is
 * never called.
 */
package ng.echurch.mobile.android_eng.engine.helpers.ion;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import ng.echurch.mobile.android_eng.engine.dt.AuthKey;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;

public class PostHelper
{
    /**
     * Posts no body and no auth headers; the encoded id in the path is the only data sent.
     */
    public static void updateViewCount(Context ctx, String post_id, FutureCallback<JsonObject> callback)
    {
        if(ctx == null)
        {
            return;
        }
        try
        {
            // The id is encoded as UTF-8 Base64, and trim drops the trailing newline that
            // Base64.DEFAULT appends so it does not end up in the path.
            String fullPostId = Base64.encodeToString(post_id.getBytes("UTF-8"), Base64.DEFAULT).trim();


            Ion.with(ctx)
                    .load("POST",  "https://mobile-api.example/post/download/{post_id}".replace("{post_id}", fullPostId))
                    .asJsonObject()
                    .setCallback(callback);

        }
        catch(Exception e)
        {
            Log.e("Error", "Error occurred somewhere: " + e.getMessage());
        }
    }

    /**
     * Reads the cached key from a new AppKeyManager. If no key is cached, the resulting exception
     * is caught and logged, and no request is sent.
     */
    public static void comment(Context ctx, String post_id, String reply, FutureCallback<JsonObject> callback)
    {
        if(ctx == null)
        {
            return;
        }
        try
        {
            AppKeyManager appKeyManager = new AppKeyManager(ctx);
            AuthKey authKey = appKeyManager.getCachedAuthKey();

            JsonObject param = new JsonObject();
            param.addProperty("post_id", post_id);
            param.addProperty("message", reply);

            Ion.with(ctx)
                    .load("POST",  "https://mobile-api.example/post/comment")
                    .addHeader("Authorization-Key", authKey.getAuth_key())
                    .addHeader("Authorization-Secret", authKey.getAuth_secret())
                    .setJsonPojoBody(param)
                    .asJsonObject()
                    .setCallback(callback);

        }
        catch(Exception e)
        {
            Log.e("Error", "Error occurred somewhere: " + e.getMessage());
        }
    }
}
