/*
 * Reads a list page's has_next flag and next value.
 */
package ng.echurch.mobile.android_eng.engine.dt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list's paging, from its response's page_data.
 */
public class PageData {
    private final boolean hasNext;
    private final String next;

    public PageData(JSONObject pageData) throws JSONException {
        // Both keys are required; a missing one throws JSONException.
        hasNext = pageData.getBoolean("has_next");
        next = pageData.getString("next");
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public String getNext() {
        return next;
    }
}
