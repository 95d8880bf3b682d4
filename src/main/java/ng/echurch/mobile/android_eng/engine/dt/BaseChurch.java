/*
 * Reads a church's profile strings from either an org.json JSONObject or a Gson JsonObject, using
 * the same keys for both. Nine keys are required through getString. Five are optional through
 * optString, which gives "" when a key is absent. BaseChurchProfile copies these fields and adds
 * user keys to the object kept in data.
 */
package ng.echurch.mobile.android_eng.engine.dt;

import com.google.gson.JsonObject;

import org.json.JSONObject;

/**
 * Church record built from JSON. The source object is kept in data.
 */
public class BaseChurch {
    /**
     * id and church_id are both filled from the "church_id" key; no separate "id" key is read.
     */
    private String id, church_id, name, vision, mission, description, twitter_handle,
            theme_id, logoPath, epage, pastor_email, pastor_name, pastor_phone,
            church_phone, address;

    /**
     * The JSONObject constructor keeps the caller's object itself. Puts made through getData, as
     * BaseChurchProfile makes, therefore change that object too.
     */
    private JSONObject data;

    public String getPastor_email() {
        return pastor_email;
    }

    public void setPastor_email(String pastor_email) {
        this.pastor_email = pastor_email;
    }

    public String getPastor_name() {
        return pastor_name;
    }

    public void setPastor_name(String pastor_name) {
        this.pastor_name = pastor_name;
    }

    public String getPastor_phone() {
        return pastor_phone;
    }

    public void setPastor_phone(String pastor_phone) {
        this.pastor_phone = pastor_phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public BaseChurch (){

    }

    /**
     * Throws on the first missing required key, leaving the object unfinished. getString also
     * converts other values, so a church_id sent as the number 42 is stored as "42".
     */
    public BaseChurch(JSONObject regObj) throws Exception {
        setId(regObj.getString("church_id"));
        setChurch_id(regObj.getString("church_id"));
        setName(regObj.getString("name"));
        setVision(regObj.getString("vision"));
        setMission(regObj.getString("mission"));
        setDescription(regObj.getString("description"));
        setTwitter_handle(regObj.getString("twitter_handle"));
        setTheme_id(regObj.getString("theme_id"));
        setLogoPath(regObj.getString("logo"));
        setEpage(regObj.getString("epage"));
        // Optional keys fall back to "", so these fields are never null after this constructor.
        setPastor_email(regObj.optString("pastor_email"));
        setAddress(regObj.optString("address"));
        setPastor_name(regObj.optString("pastor_name"));
        setPastor_phone(regObj.optString("pastor_phone"));
        setChurch_phone(regObj.optString("church_phone"));

        setData(regObj);
    }

    public BaseChurch (JsonObject objjsData) throws Exception {
        // The Gson object is turned into text and reparsed, so the rest of the constructor works
        // on an org.json copy.
        JSONObject jsData = new JSONObject(objjsData.toString());
        setId(jsData.getString("church_id"));
        setChurch_id(jsData.getString("church_id"));
        setName(jsData.getString("name"));
        setVision(jsData.getString("vision"));
        setMission(jsData.getString("mission"));
        setDescription(jsData.getString("description"));
        setTwitter_handle(jsData.getString("twitter_handle"));
        setTheme_id(jsData.getString("theme_id"));
        setLogoPath(jsData.getString("logo"));
        setEpage(jsData.getString("epage"));

        setPastor_email(jsData.optString("pastor_email"));
        setAddress(jsData.optString("address"));
        setPastor_name(jsData.optString("pastor_name"));
        setPastor_phone(jsData.optString("pastor_phone"));
        setChurch_phone(jsData.optString("church_phone"));

        // data holds the converted object, so later edits to it do not reach objjsData.
        setData(jsData);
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVision() {
        return vision;
    }

    public void setVision(String vision) {
        this.vision = vision;
    }

    public String getMission() {
        return mission;
    }

    public void setMission(String mission) {
        this.mission = mission;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTwitter_handle() {
        return twitter_handle;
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
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    /**
     * Returns the stored object itself, which BaseChurchProfile's first constructor adds keys to.
     */
    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public String getEpage() {
        return epage;
    }

    public void setEpage(String epage) {
        this.epage = epage;
    }

    public String getChurch_phone() {
        return church_phone;
    }

    public void setChurch_phone(String church_phone) {
        this.church_phone = church_phone;
    }
}
