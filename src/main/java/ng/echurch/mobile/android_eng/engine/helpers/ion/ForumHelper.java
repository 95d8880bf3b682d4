/*
 * Issues authenticated forum requests: loading the news feed, a user's timeline and mentions, and
 * creating, reacting to and fetching single posts. Every request carries Authorization-Key and
 * Authorization-Secret headers. The three feed loaders take the AuthKey from the caller, while the
 * post methods read it from a freshly built AppKeyManager. All calls are static and asynchronous,
 * and the parsed JSON reply goes to the caller's FutureCallback.
 */
package ng.echurch.mobile.android_eng.engine.helpers.ion;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import ng.echurch.mobile.android_eng.engine.dt.AuthKey;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;

public class ForumHelper {

    /**
     * Looks up a string resource by id through the given Context's resources.
     */
    public static String getString(Context ctx, int ref_id) {
        return ctx.getResources().getString(ref_id);
    }

    /**
     * A null page is sent as an empty "page" query value rather than being left out. noCache makes
     * Ion skip its response cache so a refreshed feed is fetched again. authKey must be non-null
     * because both of its fields are read for the headers.
     */
    public static void getNewsFeed(Context ctx, String user_id, String page, AuthKey authKey, FutureCallback<JsonObject> callback)
    {
        String url = "https://mobile-api.example/forum/newsfeed";
        url = url.replace("{user_id}", user_id);

        Ion.with(ctx)
                .load("GET", url)
                .noCache()
                .setHeader("Authorization-Key", authKey.getAuth_key())
                .setHeader("Authorization-Secret", authKey.getAuth_secret())
                .addQuery("page", (page == null) ? "" : page)
                .asJsonObject()
                .setCallback(callback);
    }

    public static void getTimeline(Context ctx, String user_id, String page, AuthKey authKey, FutureCallback<JsonObject> callback)
    {
        String url = "https://mobile-api.example/forum/timeline/{user_id}";
        // The user id is put into the path, so user_id "42" yields .../forum/timeline/42.
        url = url.replace("{user_id}", user_id);

        Ion.with(ctx)
                .load("GET", url)
                .noCache()
                .setHeader("Authorization-Key", authKey.getAuth_key())
                .setHeader("Authorization-Secret", authKey.getAuth_secret())
                .addQuery("page", (page == null) ? "" : page)
                .asJsonObject()
                .setCallback(callback);
    }

    /**
     * Uses the same page and header handling as getNewsFeed: a null page becomes an empty query
     * value and the caller's authKey supplies both headers.
     */
    public static void getMentions(Context ctx, String user_id, String page, AuthKey authKey, FutureCallback<JsonObject> callback)
    {
        String url = "https://mobile-api.example/forum/mentions";

        Ion.with(ctx)
                .load("GET", url)
                .noCache()
                .setHeader("Authorization-Key", authKey.getAuth_key())
                .setHeader("Authorization-Secret", authKey.getAuth_secret())
                .addQuery("page", (page == null) ? "" : page)
                .asJsonObject()
                .setCallback(callback);
    }

    /**
     * A null Context returns at once, so the callback is never invoked. reply_to is only added
     * when present, which lets the same endpoint serve both top-level posts and replies.
     */
    public static void createPost(Context ctx, String body, @Nullable String reply_to, FutureCallback<JsonObject> callback)
    {
        if(ctx == null)
        {
            return;
        }

        JsonObject json = new JsonObject();
        if(reply_to != null) {
            json.addProperty("reply_to", reply_to);
        }
        json.addProperty("body", body);

        // The key is read from a new AppKeyManager here; a cached key must exist, since both of
        // its fields go into the headers.
        AppKeyManager appKeyManager = new AppKeyManager(ctx);
        AuthKey authKey = appKeyManager.getCachedAuthKey();

        Ion.with(ctx)
                .load("POST", "https://mobile-api.example/forum/post")
                .setHeader("Authorization-Key", authKey.getAuth_key())
                .setHeader("Authorization-Secret", authKey.getAuth_secret())
                .setJsonPojoBody(json)
                .asJsonObject()
                .setCallback(callback);
    }

    /**
     * Posts a fixed {"reaction":"love"} body to the reactions path of the given post id. As in
     * createPost, a null Context skips the call without invoking the callback.
     */
    public static void lovePost(Context ctx, String post_id, FutureCallback<JsonObject> callback)
    {
        if(ctx == null)
        {
            return;
        }

        JsonObject json = new JsonObject();
        json.addProperty("reaction", "love");

        AppKeyManager appKeyManager = new AppKeyManager(ctx);
        AuthKey authKey = appKeyManager.getCachedAuthKey();

        Ion.with(ctx)
                .load("POST", "https://mobile-api.example/forum/post/{post_id}/reactions".replace("{post_id}", post_id))
                .setHeader("Authorization-Key", authKey.getAuth_key())
                .setHeader("Authorization-Secret", authKey.getAuth_secret())
                .setJsonPojoBody(json)
                .asJsonObject()
                .setCallback(callback);
    }

    /**
     * Fetches one post by id with a GET and no body. It uses the same null-Context early return
     * and cached-key headers as the other post methods.
     */
    public static void retrievePost(Context ctx, String post_id, FutureCallback<JsonObject> callback)
    {
        if(ctx == null)
        {
            return;
        }

        AppKeyManager appKeyManager = new AppKeyManager(ctx);
        AuthKey authKey = appKeyManager.getCachedAuthKey();

        Ion.with(ctx)
                .load("GET", "https://mobile-api.example/forum/post/{post_id}".replace("{post_id}", post_id))
                .setHeader("Authorization-Key", authKey.getAuth_key())
                .setHeader("Authorization-Secret", authKey.getAuth_secret())
                .asJsonObject()
                .setCallback(callback);
    }
}
