/*
 * Loads one page of church messages from the messages endpoint and keeps the raw reply in a local
 * cache, so the same list can be rebuilt later through parseCached. The network path and the cache
 * path parse the same response shape, turn each content entry into a ChurchMessage and overwrite
 * the shared page metadata. setContext must be called before a fetch, because the cache handler is
 * built from that context. Network and parsing failures return null.
 */
package ng.echurch.mobile.android_eng.engine.helpers;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.ChurchMessage;
import ng.echurch.mobile.android_eng.engine.dt.PageData;
import ng.echurch.mobile.android_eng.engine.helpers.ion.AuthenticateHelper;
import ng.echurch.mobile.android_eng.handypack.RestClient;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;
import ng.echurch.mobile.android_eng.misc.CacheHandler;
import ng.echurch.mobile.android_eng.misc.LoadSide;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessagesHelper {

    final String TAG = this.getClass().getSimpleName();
    /**
     * Null until setContext is called, and getAllChurchMessages hands it to CacheHandler on every
     * 200 response.
     */
    Context ctx;
    protected BaseChurchProfile bcp;
    protected AppKeyManager appKeyManager;
    private PageData pd;

    public MessagesHelper(BaseChurchProfile bcp,AppKeyManager appKeyManager) {
        this.bcp = bcp;
        this.appKeyManager = appKeyManager;

    }

    public void setContext(Context mContext) {
        ctx = mContext;
    }

    /**
     * Returns the parsed list, or null on a non-200 reply, a status other than 1, or any
     * exception. A null page sends no page parameter, "null" in any letter case asks for page 2,
     * and any other string is sent as it is.
     */
    public ArrayList<ChurchMessage> getAllChurchMessages(LoadSide loadSide, @Nullable String page) {
        ArrayList<ChurchMessage> churchMessagesList = new ArrayList<>();
        String URL = "https://mobile-prod.api.congregation.example/messages";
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
            if (client.getResponseCode() == 200){
                JSONObject responseJson = new JSONObject(client.getResponse());
                int status = responseJson.getInt("status");
                // The old cache entry is removed on every 200 reply, before the status is checked.
                // A reply with status 0 therefore leaves no cached messages at all.
                CacheHandler ch = new CacheHandler(ctx);
                ch.unSetCachedData("MESSAGES_CACHE_KEY");
                if (status == 1) {
                    // The whole raw response is stored, page_data included, so parseCached sees
                    // exactly the shape parsed below. The save happens before the items are
                    // parsed, so a status 1 reply whose items fail to parse is still cached.
                    ch.saveCacheData("MESSAGES_CACHE_KEY", client.getResponse());
                    JSONObject data = responseJson.getJSONObject("data");
                    JSONArray thisArr = data.getJSONArray("content");
                    setCurrentPageData(new PageData(data.getJSONObject("page_data")));
                    for (int i = 0; i < thisArr.length(); ++i){
                        JSONObject obj = thisArr.getJSONObject(i);

                        ChurchMessage churchMsg = new ChurchMessage(obj);
                        churchMessagesList.add(churchMsg);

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
        return churchMessagesList;
    }

    private void setCurrentPageData(PageData pageData) {
        this.pd = pageData;
    }


    public PageData getCurrentPageData() {
        return pd;
    }
    /**
     * Expects the string saved under MESSAGES_CACHE_KEY, or any reply of the same shape. It sends
     * no request and does not change the cache, but it does replace the page data, so
     * getCurrentPageData afterwards describes the cached page. It returns null for a status other
     * than 1 or for text that cannot be parsed.
     */
    public ArrayList<ChurchMessage> parseCached(String cachedStr){
        ArrayList<ChurchMessage> churchMessagesList = new ArrayList<>();
        try {
            JSONObject responseJson = new JSONObject(cachedStr);
            int status = responseJson.getInt("status");
            if (status == 1) {
                JSONObject data = responseJson.getJSONObject("data");
                JSONArray thisArr = data.getJSONArray("content");
                setCurrentPageData(new PageData(data.getJSONObject("page_data")));
                for (int i = 0; i < thisArr.length(); ++i){
                    JSONObject obj = thisArr.getJSONObject(i);

                    ChurchMessage churchMsg = new ChurchMessage(obj);
                    churchMessagesList.add(churchMsg);

                }
            } else {
                return null;
            }
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }

        return churchMessagesList;
    }
}
