/*
 * Builds a forum post from Gson JSON without throwing on missing or null fields: text fields fall
 * back to "", and a missing owner or lovers list is replaced by an empty one. love can be updated
 * later, and the loved and mine flags start false until a screen sets them.
 */
package ng.echurch.mobile.android_eng.engine.dt.forum;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A forum post. Missing keys read as empty; loved and mine are set by the screens.
 */
public class NewsfeedItem {
    private final String id, body, reply_count, created_at;
    /**
     * Not final, unlike the other fields, so setLove can replace the count.
     */
    private String love;
    private final Owner owner;
    private final JsonArray lovers;
    /**
     * Never read from JSON; false until setIsLoved or setIsMine is called.
     */
    private boolean isLoved, isMine;

    public NewsfeedItem(JsonObject obj) {
        id = text(obj, "id");
        body = text(obj, "body");
        reply_count = text(obj, "reply_count");
        love = text(obj, "love");
        created_at = text(obj, "created_at");
        // A missing or non-object owner gives an Owner whose id and nickname are both "".
        JsonObject ownerObj = obj.has("owner") && obj.get("owner").isJsonObject() ? obj.getAsJsonObject("owner") : new JsonObject();
        owner = new Owner(text(ownerObj, "id"), text(ownerObj, "nickname"));
        // Defaults to an empty array, so getLovers never returns null.
        lovers = obj.has("lovers") && obj.get("lovers").isJsonArray() ? obj.getAsJsonArray("lovers") : new JsonArray();
    }

    /**
     * An absent key or a JSON null gives "". A number is returned as text, e.g. 3 becomes "3". An
     * object or array value can throw from getAsString.
     */
    private static String text(JsonObject obj, String key) {
        JsonElement e = obj.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    public String getId() {
        return id;
    }

    public String getBody() {
        return body;
    }

    public String getReply_count() {
        return reply_count;
    }

    public String getLove() {
        return love;
    }

    public void setLove(String love) {
        this.love = love;
    }

    public String getCreated_at() {
        return created_at;
    }

    public Owner getOwner() {
        return owner;
    }

    /**
     * The parsed array itself, so changes to it show in this item.
     */
    public JsonArray getLovers() {
        return lovers;
    }

    public boolean isLoved() {
        return isLoved;
    }

    public void setIsLoved(boolean isLoved) {
        this.isLoved = isLoved;
    }

    public boolean isMine() {
        return isMine;
    }

    public void setIsMine(boolean isMine) {
        this.isMine = isMine;
    }

    /**
     * The post's creator.
     */
    public static class Owner {
        private final String id, nickname;

        public Owner(String id, String nickname) {
            this.id = id;
            this.nickname = nickname;
        }

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
