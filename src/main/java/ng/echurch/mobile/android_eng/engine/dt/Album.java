/*
 * Reads an album from server JSON. id, album_title, album_desc, init_image, amount, currency and
 * created_at are all required, and comments is optional.
 */
package ng.echurch.mobile.android_eng.engine.dt;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A picture album: its cover, view count, price and comments (never null).
 */
public class Album {
    /**
     * True only when a comments key is present, even if its array is empty.
     */
    public boolean hasComments = false;
    private final String id, album_title, album_desc, initImage, currency, created_at;
    private final int amount;
    /**
     * Defaults to an empty array, so getComments never returns null.
     */
    private JSONArray comments = new JSONArray();

    public Album(JSONObject obj) throws Exception {
        id = obj.getString("id");
        album_title = obj.getString("album_title");
        album_desc = obj.getString("album_desc");
        initImage = obj.getString("init_image");
        // amount must be readable as an int; otherwise the constructor throws.
        amount = obj.getInt("amount");
        currency = obj.getString("currency");
        created_at = obj.getString("created_at");
        // A comments value that is not an array makes getJSONArray throw, failing the whole album.
        if (obj.has("comments")) {
            comments = obj.getJSONArray("comments");
            hasComments = true;
        }
    }

    public String getId() {
        return id;
    }

    public String getAlbum_title() {
        return album_title;
    }

    public String getAlbum_desc() {
        return album_desc;
    }

    public String getInitImage() {
        return initImage;
    }

    public int getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCreated_at() {
        return created_at;
    }

    public JSONArray getComments() {
        return comments;
    }
}
