/*
 * Turns a reply's data into BaseChurch objects, accepting either one object or an array. The
 * second constructor records only a user id and leaves the list empty.
 */
package ng.echurch.mobile.android_eng.engine.helpers.responses;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import ng.echurch.mobile.android_eng.engine.dt.BaseChurch;

/**
 * A server reply: the churches under "data" (one object or an array), or the user id of a login.
 */
public class LoginResponse {
    private final ArrayList<BaseChurch> baseChurchs = new ArrayList<>();
    private String user_id;

    public LoginResponse(JsonObject response) {
        JsonElement data = response.get("data");
        // No data key leaves the list empty and user_id null.
        if (data == null)
            return;
        // Wraps a lone object in a one-element list, so both shapes go through the same loop.
        for (JsonElement church : data.isJsonArray() ? data.getAsJsonArray() : java.util.Collections.singletonList(data)) {
            try {
                // An entry that is not an object, or that BaseChurch rejects, is logged and
                // skipped; the other entries are kept.
                baseChurchs.add(new BaseChurch(church.getAsJsonObject()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The response is not read here, so getBaseChurchs returns an empty list.
     */
    public LoginResponse(JsonObject response, String userId) {
        this.user_id = userId;
    }

    public ArrayList<BaseChurch> getBaseChurchs() {
        return baseChurchs;
    }

    public String getUser_id() {
        return user_id;
    }
}
