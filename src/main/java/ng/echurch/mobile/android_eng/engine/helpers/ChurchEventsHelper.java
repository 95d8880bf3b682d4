/*
 * Fetches one page of church events from the events endpoint with a GET request and turns each
 * item of the response's content array into a ChurchEvent. Each call authenticates the request
 * through AuthenticateHelper and sends the profile's device id. The page metadata from the latest
 * parsed response is kept so callers can read it afterwards through getCurrentPageData. Every kind
 * of failure comes back as null rather than as an exception.
 */
package ng.echurch.mobile.android_eng.engine.helpers;

import android.support.annotation.Nullable;

import java.util.ArrayList;

import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.ChurchEvent;
import ng.echurch.mobile.android_eng.engine.dt.PageData;
import ng.echurch.mobile.android_eng.engine.helpers.ion.AuthenticateHelper;
import ng.echurch.mobile.android_eng.handypack.RestClient;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;
import ng.echurch.mobile.android_eng.misc.LoadSide;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChurchEventsHelper {

    final String TAG = this.getClass().getSimpleName();

    protected BaseChurchProfile bcp;

    private PageData pd;

    public ChurchEventsHelper(BaseChurchProfile bcp) {
        this.bcp = bcp;
    }

    /**
     * Returns the parsed list, which is empty when content is empty. It returns null on a non-200
     * reply, a status other than 1, or any exception from the request or the parsing. A null page
     * leaves out the page parameter, and the literal text "null" in any letter case requests page
     * 2.
     */
    public ArrayList<ChurchEvent> getAllChurchEvents(LoadSide loadSide, @Nullable String page, AppKeyManager appKeyManager ) {
        ArrayList<ChurchEvent> churchEventsList = new ArrayList<>();
        String URL = "https://mobile-prod.api.congregation.example/events";
        RestClient client = new RestClient(URL);
        AuthenticateHelper.HTTP_AUTH(bcp, client,appKeyManager);
        client.AddParam("device_id", bcp.getUserDeviceId());
        if (page != null){
            if (page.equalsIgnoreCase("null"))
                client.AddParam("page", "2");
            else
                client.AddParam("page", page);
        }
        try {
            client.Execute(RestClient.RequestMethod.GET);
            // Checking the HTTP code first means an error body is never parsed as data.
            if (client.getResponseCode() == 200) {
                JSONObject responseJson = new JSONObject(client.getResponse());
                int status = responseJson.getInt("status");
                if (status == 1) {
                    JSONObject data = responseJson.getJSONObject("data");
                    JSONArray thisArr = data.getJSONArray("content");
                    // The page data is stored before the items are parsed. If a later item throws,
                    // getCurrentPageData already reflects this response even though the method
                    // returns null.
                    setCurrentPageData(new PageData(data.getJSONObject("page_data")));
                    for (int i = 0; i < thisArr.length(); ++i) {
                        JSONObject obj = thisArr.getJSONObject(i);
                        ChurchEvent churchEvent = new ChurchEvent(obj);
                        churchEventsList.add(churchEvent);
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
        return churchEventsList;
    }

    private void setCurrentPageData(PageData pageData) {
        this.pd = pageData;
    }

    /**
     * Null until the first response with status 1 reaches the page data step.
     */
    public PageData getCurrentPageData() {
        return pd;
    }

}
