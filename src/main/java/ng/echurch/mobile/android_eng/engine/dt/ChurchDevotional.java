/*
 * Devotional entry built entirely by the ChurchNewsletter constructor, adding nothing.
 */
package ng.echurch.mobile.android_eng.engine.dt;

import org.json.JSONObject;

public class ChurchDevotional extends ChurchNewsletter {
    public ChurchDevotional(JSONObject jobj) throws Exception{
        super (jobj);
    }
}
