/*
 * Holds one media item parsed from a server JSON object, tagged with the AUDIO, VIDEO or PICTURE
 * kind that the caller passes in. The constructor copies each required field through its setter. A
 * comments array is attached only when the object carries one, which also sets the public
 * hasComments flag.
 */
package ng.echurch.mobile.android_eng.engine.dt;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChurchMedia {
    /**
     * Starts false and is set true only by setComments, so it shows whether getComments holds an
     * array rather than null.
     */
    public boolean hasComments = false;
    private String id, upload_title, upload_desc, create_at;
    private MediaType mediaType;
    private int amount;
    private String file_path;
    private String currency;
    private JSONArray comments;
    /**
     * Any required key that is missing, or an amount that org.json cannot read as an int, makes
     * the getter throw and stops construction. The title is read from "message" and the
     * description from "downloads".
     */
    public ChurchMedia(JSONObject obj, MediaType mt) throws Exception {
        setMediaType(mt);
        setId(obj.getString("id"));
        setUpload_title(obj.getString("message"));
        setUpload_desc(obj.getString("downloads"));
        setFile_path(obj.getString("file_path"));
        setAmount(obj.getInt("amount"));
        setCurrency(obj.getString("currency"));
        setCreate_at(obj.getString("created_at"));
        if (obj.has("comments"))
           setComments(obj.getJSONArray("comments"));
    }
    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType myMediaType) {
        this.mediaType = myMediaType;
    }

    public String getId () {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUpload_title() {
        return upload_title;
    }

    public void setUpload_title(String upload_title) {
        this.upload_title = upload_title;
    }

    public String getUpload_desc() {
        return upload_desc;
    }

    public void setUpload_desc(String upload_desc) {
        this.upload_desc = upload_desc;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getCreate_at() {
        return create_at;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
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

    /**
     * Sets hasComments to true whatever array is passed in, null included.
     */
    public void setComments(JSONArray commentsArr){
        this.hasComments = true;
        comments = commentsArr;

    }

    public JSONArray getComments(){
        return comments;
    }

    /**
     * MediaHelper turns these kinds into the numeric type segment of the media endpoint: 1, 2 and
     * 3 in this order.
     */
    public enum MediaType {
        AUDIO,
        VIDEO,
        PICTURE
    }
}
