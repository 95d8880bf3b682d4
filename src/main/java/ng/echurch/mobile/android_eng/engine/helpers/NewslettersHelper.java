/*
 * Requests one page of newsletters from the shared media endpoint, filling in its type path
 * segment before the call. It builds a ChurchNewsletter from each content entry of a successful
 * reply. The profile and key manager stored at construction authenticate every request and supply
 * the device id. The page metadata from the latest parse stays on the instance for
 * getCurrentPageData, and any failure is reported as null.
 */
package ng.echurch.mobile.android_eng.engine.helpers;

import android.support.annotation.Nullable;

import java.util.ArrayList;

import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.ChurchNewsletter;
import ng.echurch.mobile.android_eng.engine.dt.PageData;
import ng.echurch.mobile.android_eng.engine.helpers.ion.AuthenticateHelper;
import ng.echurch.mobile.android_eng.handypack.RestClient;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;
import ng.echurch.mobile.android_eng.misc.LoadSide;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewslettersHelper {

    final String TAG = this.getClass().getSimpleName();
    protected BaseChurchProfile bcp;
    private PageData pd;
    /**
     * Kept from construction and handed to AuthenticateHelper on every fetch.
     */
    AppKeyManager appKeyManager;

    public NewslettersHelper(BaseChurchProfile bcp,AppKeyManager appKeyManager) {

        this.bcp = bcp;
        this.appKeyManager = appKeyManager;

    }

    /**
     * Yields the parsed list, or an empty list for an empty content array. It yields null when the
     * reply is not 200, its status is not 1, or anything throws.
     */
    public ArrayList<ChurchNewsletter> getAllChurchNewsletters(LoadSide loadSide, @Nullable String page) {
        ArrayList<ChurchNewsletter> churchNewsletterList = new ArrayList<>();

        String URL = "https://mobile-prod.api.congregation.example/media/{type}";
        RestClient client = new RestClient(URL);
        // media type 4: newsletters
        client.updateURL("{type}", "4");
        AuthenticateHelper.HTTP_AUTH(bcp, client,appKeyManager);
        client.AddParam("device_id", bcp.getUserDeviceId());
        // For example, page "3" is sent as 3, the text "NULL" is sent as 2, and a null page sends
        // no page parameter.
        if (page != null){
            if (page.equalsIgnoreCase("null"))
                client.AddParam("page", "2");
            else
                client.AddParam("page", page);
        }
        try {
            client.Execute(RestClient.RequestMethod.GET);
            if (client.getResponseCode() == 200) {
                JSONObject responseJson = new JSONObject(client.getResponse());
                int status = responseJson.getInt("status");
                if (status == 1) {
                    JSONObject data = responseJson.getJSONObject("data");
                    JSONArray thisArr = data.getJSONArray("content");
                    // Written before the entries are parsed, so a failure partway through still
                    // updates the page data even though null is returned.
                    setCurrentPageData(new PageData(data.getJSONObject("page_data")));
                    for (int i = 0; i < thisArr.length(); ++i) {
                        JSONObject obj = thisArr.getJSONObject(i);
                        ChurchNewsletter churchNewsletter = new ChurchNewsletter(obj);
                        churchNewsletterList.add(churchNewsletter);
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return churchNewsletterList;
    }

    private void setCurrentPageData(PageData pageData) {
        this.pd = pageData;
    }

    public PageData getCurrentPageData() {
        return pd;
    }
}
