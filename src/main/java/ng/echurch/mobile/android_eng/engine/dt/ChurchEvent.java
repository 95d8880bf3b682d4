/*
 * Reads an event from JSON. The name, description, start time and location are required, and the
 * coordinates are optional strings.
 */
package ng.echurch.mobile.android_eng.engine.dt;

import org.json.JSONObject;

/**
 * A church event. Coordinates of "0.00" mean the place is not set.
 */
public class ChurchEvent {
    private final String eventName, eventDesc, eventStartTime, eventLocation, eventLatitude, eventLongitude;

    public ChurchEvent(JSONObject obj) throws Exception {
        // Any missing required key throws, so no event is built.
        eventName = obj.getString("event_name");
        eventDesc = obj.getString("event_desc");
        eventStartTime = obj.getString("start_time");
        eventLocation = obj.getString("location");
        // Kept as text; callers must parse these and treat "0.00" as no place. A missing key falls
        // back to that value.
        eventLatitude = obj.optString("latitude", "0.00");
        eventLongitude = obj.optString("longitude", "0.00");
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventDesc() {
        return eventDesc;
    }

    public String getEventStartTime() {
        return eventStartTime;
    }

    public String getEventLocation() {
        return eventLocation;
    }

    public String getEventLatitude() {
        return eventLatitude;
    }

    public String getEventLongitude() {
        return eventLongitude;
    }
}
