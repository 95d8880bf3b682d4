package ng.echurch.mobile.android_eng.engine.dt;

import org.json.JSONObject;

/**
 * A document (PDF): a media item read from the same keys as ChurchMedia, with no media type.
 */
public class ChurchNewsletter extends ChurchMedia {

    public ChurchNewsletter(JSONObject obj) throws Exception {
        super(obj, null);
    }

    public String getCreated_at() {
        return getCreate_at();
    }
}
