/*
 * Fetches one page of audio, video or picture items from the media endpoint, choosing the
 * endpoint's type segment from the media kind fixed at construction. Like the other list helpers,
 * the request is authenticated and tagged with the device id. Each entry of the content array
 * becomes a ChurchMedia carrying that same kind. The latest page metadata is kept on the instance,
 * and errors produce null.
 */
package ng.echurch.mobile.android_eng.engine.helpers;

import android.support.annotation.Nullable;

import java.util.ArrayList;

import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.ChurchMedia;
import ng.echurch.mobile.android_eng.engine.dt.PageData;
import ng.echurch.mobile.android_eng.engine.helpers.ion.AuthenticateHelper;
import ng.echurch.mobile.android_eng.handypack.RestClient;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;
import ng.echurch.mobile.android_eng.misc.LoadSide;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaHelper {

    final String TAG = this.getClass().getSimpleName();
    protected BaseChurchProfile bcp;
    /**
     * Fixed for the helper's lifetime, so one instance only ever loads a single kind.
     */
    private ChurchMedia.MediaType mt;
    private PageData pd;
    private AppKeyManager appKeyManager;

    public MediaHelper(BaseChurchProfile bcp, ChurchMedia.MediaType mt, AppKeyManager appKeyManager) {

        this.bcp = bcp;
        this.mt = mt;
        this.appKeyManager = appKeyManager;

    }

    /**
     * Returns the parsed list, which is empty when content is empty. It returns null on a non-200
     * reply, a status other than 1, or any exception. A null page sends no page parameter, and
     * "null" in any letter case sends page 2.
     */
    public ArrayList<ChurchMedia> getAllChurchMedia(LoadSide loadSide, @Nullable String page) {

        ArrayList<ChurchMedia> churchMediaList = new ArrayList<>();
        String URL = "https://mobile-prod.api.congregation.example/media/{type}";
        RestClient client = new RestClient(URL);
        // AUDIO becomes /media/1, VIDEO becomes /media/2 and PICTURE becomes /media/3, beside the
        // 4 for newsletters and 5 for devotionals. With a null kind no branch runs and the
        // "{type}" placeholder stays in the URL.
        if (mt == ChurchMedia.MediaType.AUDIO) {
            client.updateURL("{type}", "1");
        } else if (mt == ChurchMedia.MediaType.VIDEO) {
            client.updateURL("{type}", "2");
        } else if (mt == ChurchMedia.MediaType.PICTURE) {
            client.updateURL("{type}", "3");
        }
        AuthenticateHelper.HTTP_AUTH(bcp, client, appKeyManager);
        client.AddParam("device_id", bcp.getUserDeviceId());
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
                    // Saved before the items are built, so a failing item still leaves this page
                    // data in place although null is returned.
                    setCurrentPageData(new PageData(data.getJSONObject("page_data")));
                    for (int i = 0; i < thisArr.length(); ++i) {
                        JSONObject obj = thisArr.getJSONObject(i);
                        // Passing mt tags every item with the requested kind, because ChurchMedia
                        // does not read a kind from the JSON.
                        ChurchMedia churchMedia = new ChurchMedia(obj, mt);
                        churchMediaList.add(churchMedia);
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
        return churchMediaList;
    }

    private void setCurrentPageData(PageData pageData) {
        this.pd = pageData;
    }

    public PageData getCurrentPageData() {
        return pd;
    }

}
