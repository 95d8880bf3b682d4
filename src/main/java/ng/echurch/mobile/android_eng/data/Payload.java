/*
 * Wraps one JSONObject, and toString returns its JSON text, which Notification.toJSON stores.
 * toString throws a NullPointerException when the wrapped object is null.
 */
package ng.echurch.mobile.android_eng.data;

import org.json.JSONObject;

public class Payload {
    private JSONObject payloadObject;

    public Payload (JSONObject jsonObject){
        setPayloadObject(jsonObject);
    }

    public JSONObject getPayloadObject() {
        return payloadObject;
    }

    public void setPayloadObject(JSONObject payloadObject) {
        this.payloadObject = payloadObject;
    }

    @Override
    public String toString(){
        return this.getPayloadObject().toString();
    }
}
