/*
 * Reads a message's id, HTML body and creation date, with optional comments.
 */
package ng.echurch.mobile.android_eng.engine.dt;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A church message (HTML) with its comments.
 */
public class ChurchMessage {
    public boolean hasComments = false;
    private final String id, message, createdDate;
    /**
     * Unlike in Album, this stays null when no comments key arrives; check hasComments before use.
     */
    private JSONArray comments;

    public ChurchMessage(JSONObject obj) throws Exception {
        id = obj.getString("id");
        message = obj.getString("message");
        createdDate = obj.getString("created_at");
        if (obj.has("comments")) {
            comments = obj.getJSONArray("comments");
            hasComments = true;
        }
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public JSONArray getComments() {
        return comments;
    }
}
