/*
 * Loads one page of devotionals from the shared media endpoint, filling in its type path segment
 * before the request is sent. It builds a ChurchDevotional from each entry of the returned content
 * array. The profile and key manager given to the constructor are reused on every call to
 * authenticate the request and supply the device id. The page metadata from the last parsed
 * response stays on the instance for getCurrentPageData, and every failure path yields null.
 */
package ng.echurch.mobile.android_eng.engine.helpers;

import android.support.annotation.Nullable;

import java.util.ArrayList;

import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.ChurchDevotional;
import ng.echurch.mobile.android_eng.engine.dt.PageData;
import ng.echurch.mobile.android_eng.engine.helpers.ion.AuthenticateHelper;
import ng.echurch.mobile.android_eng.handypack.RestClient;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;
import ng.echurch.mobile.android_eng.misc.LoadSide;

import org.json.JSONArray;
import org.json.JSONObject;

public class DevotionsHelper {

    final String TAG = this.getClass().getSimpleName();
    protected BaseChurchProfile bcp;
    private PageData pd;
    /**
     * Held from construction so that each fetch can pass it to AuthenticateHelper without the
     * caller supplying it again.
     */
    protected AppKeyManager appKeyManager;

    public DevotionsHelper(BaseChurchProfile bcp, AppKeyManager appKeyManager) {

        this.bcp = bcp;
        this.appKeyManager = appKeyManager;

    }

    /**
     * The result is an empty list when the content array is empty and the parsed list on success.
     * It is null on a non-200 code, a status other than 1, or any thrown exception.
     */
    public ArrayList<ChurchDevotional> getAllChurchDevotionals(LoadSide loadSide, @Nullable String page) {

        ArrayList<ChurchDevotional> churchDevotionList = new ArrayList<>();
        String URL = "https://mobile-prod.api.congregation.example/media/{type}";
        RestClient client = new RestClient(URL);
        // media type 5: devotionals
        client.updateURL("{type}", "5");
        AuthenticateHelper.HTTP_AUTH(bcp, client, appKeyManager);
        client.AddParam("device_id", bcp.getUserDeviceId());
        // A page such as "7" is sent as given. The string "null" in any letter case becomes page
        // 2, and a null reference sends no page at all.
        if (page != null) {
            if (page.equalsIgnoreCase("null")) {
                client.AddParam("page", "2");
            } else {
                client.AddParam("page", page);
            }
        }
        try {
            client.Execute(RestClient.RequestMethod.GET);
            if (client.getResponseCode() == 200) {
                JSONObject responseJson = new JSONObject(client.getResponse());
                int status = responseJson.getInt("status");
                if (status == 1) {
                    JSONObject data = responseJson.getJSONObject("data");
                    JSONArray thisArr = data.getJSONArray("content");
                    // Stored before the loop, so an item that fails to parse still leaves this
                    // response's page data in place while the method returns null.
                    setCurrentPageData(new PageData(data.getJSONObject("page_data")));
                    for (int i = 0; i < thisArr.length(); ++i) {
                        JSONObject obj = thisArr.getJSONObject(i);
                        ChurchDevotional churchDevotional = new ChurchDevotional(obj);
                        churchDevotionList.add(churchDevotional);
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
        return churchDevotionList;
    }

    private void setCurrentPageData(PageData pageData) {
        this.pd = pageData;
    }

    public PageData getCurrentPageData() {
        return pd;
    }
}
