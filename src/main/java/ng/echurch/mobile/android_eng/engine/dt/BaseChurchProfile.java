/*
 * Combines a church's fields with a user's email, gcm_id, device_id and user_name, and converts
 * them to and from JSON. One constructor copies from a BaseChurch and extends its data object. The
 * other two parse a JSON object or its text and also build a BaseChurch from it. toString writes
 * the keys the parsing constructors read, so its output can be passed back to the String
 * constructor. Many getters turn a null field into the text "null", which changes what toString
 * writes.
 */
package ng.echurch.mobile.android_eng.engine.dt;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseChurchProfile {
    /**
     * phoneNumber is read from and written as the "church_phone" key, while the first constructor
     * takes it from its phoneNumber argument.
     */
    private String id, church_id, name, vision, mission, description, twitter_handle,
            theme_id, logoPath, userEmail, userGCMId, userDeviceId,
            address, phoneNumber, pastorEmail, ePage, pastorName, pastorNumber, username;
    /**
     * In the JSON constructors bc wraps the same object as data, so each sees the other's changes.
     */
    private BaseChurch bc;

    private JSONObject data;

    /**
     * Copies the church fields from baseChurch, then adds email, gcm_id, device_id and user_name to
     * baseChurch's data in place and shares that object as data. If that is null, as after the
     * no-arg BaseChurch constructor, the put throws and is printed, and data stays null.
     */
    public BaseChurchProfile(BaseChurch baseChurch, String phoneNumber, String userGCMId, String userDeviceId, String userEmail, String username){
        // A null baseChurch throws at the first getter after setBc; the catch prints it, and every
        // field stays null.
        try {
            setBc(baseChurch);
            setId(baseChurch.getId());
            setChurch_id(baseChurch.getChurch_id());
            setName(baseChurch.getName());
            setVision(baseChurch.getVision());
            setMission(baseChurch.getMission());
            setDescription(baseChurch.getDescription());
            setTwitter_handle(baseChurch.getTwitter_handle());
            setTheme_id(baseChurch.getTheme_id());
            setLogoPath(baseChurch.getLogoPath());
            setePage(baseChurch.getEpage());
            setPastorEmail(baseChurch.getPastor_email());
            setPastorName(baseChurch.getPastor_name());
            setPastorNumber(baseChurch.getPastor_phone());
            setAddress(baseChurch.getAddress());
            setPhoneNumber(phoneNumber);
            setUserGCMId(userGCMId);
            setUserDeviceId(userDeviceId);
            setUserEmail(userEmail);
            setUsername(username);

            JSONObject jData = baseChurch.getData();

            // getUserEmail and getUserDeviceId turn null into "null", so those two keys are always
            // written. getUserGCMId and getUsername return null, and put with null removes
            // "gcm_id" and "user_name". A JSON constructor given this data would then fail at
            // getString("gcm_id").
            jData.put("email", getUserEmail());
            jData.put ("gcm_id", getUserGCMId());
            jData.put("device_id", getUserDeviceId());
            jData.put("user_name", getUsername());

            setData(jData);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public BaseChurchProfile (JSONObject regObj) throws Exception {
        setData(regObj);

        // Building the BaseChurch first means a missing church key, such as "vision", throws
        // before any profile field is set.
        setBc(new BaseChurch(regObj));

        setId(regObj.getString("church_id"));
        setChurch_id(regObj.getString("church_id"));
        setName(regObj.getString("name"));
        setVision(regObj.getString("vision"));
        setMission(regObj.getString("mission"));
        setDescription(regObj.getString("description"));
        setTwitter_handle(regObj.getString("twitter_handle"));
        setTheme_id(regObj.getString("theme_id"));
        setLogoPath(regObj.getString("logo"));
        // email, gcm_id, device_id and epage are required as well; a missing one throws out of the
        // constructor.
        setUserEmail(regObj.getString("email"));
        setUserGCMId (regObj.getString("gcm_id"));
        setUserDeviceId(regObj.getString("device_id"));
        setePage(regObj.getString("epage"));
        // Missing pastor keys become the text "null", which matches what the getters return for a
        // null field; BaseChurch uses "" instead.
        setPastorEmail(regObj.optString("pastor_email", "null"));
        setPastorName(regObj.optString("pastor_name", "null"));
        setPastorNumber(regObj.optString("pastor_phone", "null"));

        // address, church_phone and user_name default to "" when absent.
        setAddress(regObj.optString("address"));
        setPhoneNumber(regObj.optString("church_phone"));

        setUsername(regObj.optString("user_name"));



    }

    /**
     * Same parsing as the JSONObject constructor, but errors are only printed and leave later
     * fields null.
     */
    public BaseChurchProfile (String aData){
        try {
            JSONObject regObj = new JSONObject(aData);
            // Set before any key is read, so data is kept even when a later key is missing.
            setData(regObj);

            setBc(new BaseChurch(regObj));

            setId(regObj.getString("church_id"));
            setChurch_id(regObj.getString("church_id"));
            setName(regObj.getString("name"));
            setVision(regObj.getString("vision"));
            setMission(regObj.getString("mission"));
            setDescription(regObj.getString("description"));
            setTwitter_handle(regObj.getString("twitter_handle"));
            setTheme_id(regObj.getString("theme_id"));
            setLogoPath(regObj.getString("logo"));
            setUserEmail(regObj.getString("email"));
            setUserGCMId (regObj.getString("gcm_id"));
            setUserDeviceId(regObj.getString("device_id"));
            setePage(regObj.getString("epage"));
            setPastorEmail(regObj.optString("pastor_email", "null"));
            setPastorName(regObj.optString("pastor_name", "null"));
            setPastorNumber(regObj.optString("pastor_phone", "null"));

            setAddress(regObj.optString("address"));
            setPhoneNumber(regObj.optString("church_phone"));
            setUsername(regObj.optString("user_name"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Values come through the getters. A null name, vision or other prefixed field is written as
     * "null", while a null id, theme_id, gcm_id or user_name leaves its key out. Example: a
     * profile whose gcm_id is null gives text without "gcm_id". The String constructor then stops
     * there and prints the error, and device_id, epage, the pastor fields, address, phone and
     * username stay null.
     */
    @Override
    public String toString(){
        JSONObject cData = new JSONObject();
        try{
            // church_id is written from id; after the JSON constructors both hold the same key's
            // value.
            cData.put("church_id", getId());
            cData.put("name", getName());
            cData.put("vision", getVision());
            cData.put("mission", getMission());
            cData.put("description", getDescription());
            cData.put("twitter_handle", getTwitter_handle());
            cData.put("theme_id", getTheme_id());
            cData.put("logo", getLogoPath());
            cData.put("email", getUserEmail());
            cData.put("gcm_id", getUserGCMId());
            cData.put("device_id", getUserDeviceId());
            cData.put("epage", getePage());
            cData.put("address", getAddress());
            cData.put("church_phone", getPhoneNumber());

            cData.put("pastor_email", getPastorEmail());
            cData.put("pastor_name",getPastorName());
            cData.put("pastor_phone",getPastorNumber());
            cData.put("user_name",getUsername());

        }catch (JSONException e){
            e.printStackTrace();
        }

        return cData.toString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChurch_id() {
        return church_id;
    }

    public void setChurch_id(String church_id) {
        this.church_id = church_id;
    }

    /**
     * "" + name yields "null" for a null field. Most string getters below do the same, except
     * getId, getChurch_id, getTheme_id, getUserGCMId and getUsername, which return null as is.
     */
    public String getName() {
        return "" + name;
    }

    /**
     * This is the only setter with the prefix, so a null name is stored as the text "null".
     */
    public void setName(String name) {
        this.name = "" + name;
    }

    public String getVision() {
        return "" + vision;
    }

    public void setVision(String vision) {
        this.vision = vision;
    }

    public String getMission() {
        return "" + mission;
    }

    public void setMission(String mission) {
        this.mission = mission;
    }

    public String getDescription() {
        return "" + description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTwitter_handle() {
        return "" + twitter_handle;
    }

    public void setTwitter_handle(String twitter_handle) {
        this.twitter_handle = twitter_handle;
    }

    public String getTheme_id() {
        return theme_id;
    }

    public void setTheme_id(String theme_id) {
        this.theme_id = theme_id;
    }

    public String getLogoPath() {
        return "" + logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getUserEmail() {
        return "" + userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserGCMId() {
        return userGCMId;
    }

    public void setUserGCMId(String userGCMId) {
        this.userGCMId = userGCMId;
    }

    public String getUserDeviceId() {
        return "" + userDeviceId;
    }

    public void setUserDeviceId(String userDeviceId) {
        this.userDeviceId = userDeviceId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAddress() {
        return "" +address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhoneNumber() {
        return "" + phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public BaseChurch getBc() {
        return bc;
    }

    public void setBc(BaseChurch bc) {
        this.bc = bc;
    }

    public String getPastorEmail() {
        return "" + pastorEmail;
    }

    public void setPastorEmail(String pastorEmail) {
        this.pastorEmail = pastorEmail;
    }

    public String getePage() {
        return "" + ePage;
    }

    public void setePage(String ePage) {
        this.ePage = ePage;
    }

    public String getPastorName() {
        return "" + pastorName;
    }

    public void setPastorName(String pastorName) {
        this.pastorName = pastorName;
    }

    public String getPastorNumber() {
        return "" + pastorNumber;
    }

    public void setPastorNumber(String pastorNumber) {
        this.pastorNumber = pastorNumber;
    }
}
