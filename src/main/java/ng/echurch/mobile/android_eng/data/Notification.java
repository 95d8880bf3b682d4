/*
 * Holds one notification in memory and converts it to and from org.json objects. The JSON
 * constructor reads the same keys toJSON writes, so NotificationStorageHandler can store a list of
 * toJSON output and rebuild each entry through that constructor. An optional Payload wraps a
 * nested JSON object and is written out as text. hasPayload only turns true inside the two parsing
 * constructors, never through setPayload. Comments are attached only through setComments and are
 * not part of the JSON form.
 */
package ng.echurch.mobile.android_eng.data;

import android.support.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification {

    private int notificationType;
    private String title;
    private String content;
    private Payload payload;
    /**
     * Stays false unless a constructor parses a payload; calling setPayload alone does not change
     * it.
     */
    private boolean hasPayload = false;
    private String createdTime;
    private int amount;
    private String currency;
    /**
     * Set to true by every setComments call, even when the array passed is null.
     */
    public boolean hasComments = false;
    private String ID;
    private String filePath;
    private String objectId;

    /**
     * Neither toJSON nor the JSON constructor touches this array, so it is lost when a
     * notification is stored and read back.
     */
    private JSONArray comments;

    public Notification() {

    }

    /**
     * When payloadStr is non-null it must be valid JSON, or the JSONException propagates to the
     * caller.
     */
    public Notification(int nType, String nTitle, String nContent,String objectId, String timeCreated, String filePath, @Nullable
                        String payloadStr, int amount, String currency, String ID) throws JSONException {
        setNotificationType(nType);
        setTitle(nTitle);
        setContent(nContent);
        setCreatedTime(timeCreated);
        setObject_Id(objectId);
        setFilePath(filePath);
        setAmount(amount);
        setCurrency(currency);
        setID(ID);


        // A null payloadStr leaves payload null and hasPayload false.
        if (payloadStr != null){
            JSONObject payloadObj = new JSONObject(payloadStr);
            if (payloadObj != null){
                setPayload(new Payload(payloadObj));
                setHasPayload(true);
            }else setPayload(null);

        }else setPayload(null);
    }

    public Notification(JSONObject notifObj) {

        // title, notification_type and content are required. A missing one throws, the catch
        // prints it, and every field set after it keeps its default. For example, with no
        // "content" key, title and type are set but createdTime stays null and amount stays 0. The
        // optional keys fall back to "" or 0.
        try {
            setTitle(notifObj.getString("title"));
            setNotificationType(notifObj.getInt("notification_type"));
            setContent(notifObj.getString("content"));
            setCreatedTime(notifObj.optString("created_at"));
            setObject_Id(notifObj.optString("object_id"));
            setFilePath(notifObj.optString("file_path"));
            setAmount(notifObj.optInt("amount"));
            setCurrency(notifObj.optString("currency"));
            setID(notifObj.optString("id"));

            // hasPayload is set only once the payload parses.
            if (notifObj.has("payload")){
                // Make payload here.
                // String.valueOf then reparsing accepts the payload as either a nested object or
                // JSON text. A payload stored as the string "null", as toJSON writes it, fails
                // here and is caught, leaving payload null and hasPayload false.
                setPayload(new Payload(new JSONObject(String.valueOf(notifObj.get("payload")))));
                this.setHasPayload(true);

            }else {
                setPayload(null);
                this.setHasPayload(false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public enum NotificationType {
        NEW_EVENT, NEW_MESSAGE, NEW_AUDIO, NEW_VIDEO, NEW_PICTURE, NEW_NEWSLETTER, NEW_DEVOTIONAL,
    }

    public JSONObject toJSON() throws JSONException{
        JSONObject jsObj = new JSONObject();

            // put with a null value drops the key, so a null title produces no "title" key, and
            // the JSON constructor then stops at its first read.
            jsObj.put("notification_type", getNotificationType());
            jsObj.put("title", getTitle());
            jsObj.put("content", getContent());
            jsObj.put("created_at", getCreatedTime());
            jsObj.put("object_id", getObject_Id());
            jsObj.put("file_path", getFilePath());
            jsObj.put("amount", getAmount());
            jsObj.put("currency", getCurrency());
            jsObj.put("id", getID());
            if (getPayload() != null) {
                // The payload goes in as JSON text, not as a nested object, and the reader's
                // reparse turns it back into an object. The "hasPayload" key is written only here,
                // and the JSON constructor does not read it.
                jsObj.put("payload", getPayload().toString());
                jsObj.put("hasPayload", true);
            } else jsObj.put("payload", "null");

            return jsObj;

    }

    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Payload getPayload() {
        return payload;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }

    public boolean isHasPayload() {
        return hasPayload;
    }

    public void setHasPayload(boolean hasPayload) {
        this.hasPayload = hasPayload;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setFilePath(String aFilePath){
        this.filePath = aFilePath;
    }
    public String getFilePath(){
        return this.filePath;
    }

    public String getObject_Id() {
        return objectId;
    }

    public void setObject_Id(String objectId) {
        this.objectId = objectId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    /**
     * Stores the caller's array reference as given.
     */
    public void setComments(JSONArray aComments){
        hasComments = true;
        this.comments = aComments;
    }
    public JSONArray getComments(){
        return this.comments;
    }
}
