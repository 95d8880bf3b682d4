package ng.echurch.mobile.android_eng.engine.dt;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A document (PDF), read from the same keys as ChurchMedia: the title from "message" and the
 * view count from "downloads".
 */
public class ChurchNewsletter {
    public boolean hasComments = false;
    private final String id, upload_title, upload_desc, file_path, currency, created_at;
    private final int amount;
    private JSONArray comments;

    public ChurchNewsletter(JSONObject obj) throws Exception {
        id = obj.getString("id");
        upload_title = obj.getString("message");
        upload_desc = obj.getString("downloads");
        file_path = obj.getString("file_path");
        amount = obj.getInt("amount");
        currency = obj.getString("currency");
        created_at = obj.getString("created_at");
        if (obj.has("comments")) {
            comments = obj.getJSONArray("comments");
            hasComments = true;
        }
    }

    public String getId() {
        return id;
    }

    public String getUpload_title() {
        return upload_title;
    }

    public String getUpload_desc() {
        return upload_desc;
    }

    public String getFile_path() {
        return file_path;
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
