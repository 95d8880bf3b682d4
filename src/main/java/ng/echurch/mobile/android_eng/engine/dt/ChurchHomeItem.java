/*
 * Parses one item from JSON whose keys differ from Notification's, such as upload_type, message
 * and reference, and toNotification maps the item onto a Notification. The mapping crosses fields:
 * message becomes the title and downloads becomes the content.
 */
package ng.echurch.mobile.android_eng.engine.dt;

import ng.echurch.mobile.android_eng.data.Notification;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChurchHomeItem {
    private String id;
    private int notificationType;
    private String notificationContent;
    private String timecreated;
    private String object_id;
    /**
     * Kept as the raw text of the "downloads" key; optString gives "" when the key is absent.
     */
    private String downloads;
    private String filePath;
    private int amount;
    private String currency;


    private JSONArray comments;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public void setFilePath(String aFilePath){
        this.filePath = aFilePath;
    }
    public String getFilePath(){
        return this.filePath;
    }

    public String getObject_id() {
        return object_id;
    }

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }

    public String getNotificationContent() {
        return notificationContent;
    }

    public void setNotificationContent(String notificationContent) {
        this.notificationContent = notificationContent;
    }

    public ChurchHomeItem (JSONObject obj){
        // id and upload_type are required. If id is missing nothing is set, and if upload_type is
        // missing only id is set. Other keys fall back to "" or 0, and comments falls back to null
        // when absent or not an array.
        try{
            setId(obj.getString("id"));
            setNotificationType(obj.getInt("upload_type"));
            setNotificationContent(obj.optString("message"));
            setDownloads(obj.optString("downloads"));
            setFilePath(obj.optString("file_path"));
            setObject_id(obj.optString("reference"));
            setAmount(obj.optInt("amount"));
            setCurrency(obj.optString("currency"));
            setTimecreated(obj.optString("created_at"));
            setComments(obj.optJSONArray("comments"));

        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    public String getTimecreated() {
        return timecreated;
    }

    public void setTimecreated(String timecreated) {
        this.timecreated = timecreated;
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

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public JSONArray getComments() {
        return comments;
    }

    public void setComments(JSONArray comments) {
        this.comments = comments;
    }

    /**
     * The comments array is passed on, not copied, and setComments marks hasComments true even
     * when the array is null. Notification.toJSON does not write comments, so they are lost if the
     * result is stored.
     */
    public Notification toNotification (){
        Notification home = new Notification ();
        home.setNotificationType(this.getNotificationType());
        home.setContent(this.getDownloads());
        home.setCreatedTime(this.getTimecreated());
        home.setFilePath(this.getFilePath());
        home.setTitle(this.getNotificationContent());
        home.setObject_Id(this.getObject_id());
        home.setAmount(this.getAmount());
        home.setCurrency(this.getCurrency());
        home.setID(this.getId());
        // payload stays null and hasPayload false, so toJSON would write "payload" as the text
        // "null".
        home.setPayload(null);
        home.setComments(this.getComments());

        return home;
    }
}
