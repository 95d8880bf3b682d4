/*
 * Loads church media albums in two ways. getAllChurchMedia runs a RestClient GET and reads the
 * response after Execute, parses the album list and keeps the response's page data on the
 * instance. getAlbumPictures uses Ion to fetch one album's pictures asynchronously as a string.
 * The profile and AppKeyManager passed to the constructor supply the auth headers and the
 * device_id query value for both.
 */
package ng.echurch.mobile.android_eng.engine.helpers.ion;

import android.content.Context;
import android.support.annotation.Nullable;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import ng.echurch.mobile.android_eng.engine.dt.Album;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.PageData;
import ng.echurch.mobile.android_eng.handypack.RestClient;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;
import ng.echurch.mobile.android_eng.misc.LoadSide;

import org.json.JSONArray;
import org.json.JSONObject;

public class PictureGalleryHelper {
    private Context ctx;
    AppKeyManager appKeyManager;
    BaseChurchProfile bcp;

    /**
     * Holds the page data of the last response that had status 1. A failed call leaves the
     * previous value in place, so getCurrentPageData can describe an earlier page.
     */
    PageData pd;

    public PictureGalleryHelper(BaseChurchProfile baseChurchProfile, AppKeyManager appKeyManager) {
        bcp = baseChurchProfile;
        this.appKeyManager = appKeyManager;
    }

    /**
     * Loads the church's media albums for the given page.
     *
     * @return ArrayList<Album>, or null if the request fails
     * */

    public ArrayList<Album> getAllChurchMedia(LoadSide loadSide, @Nullable String page) {
        ArrayList<Album> albumArrayList = new ArrayList<Album>();

        RestClient rc = new RestClient("https://mobile-api.example/media/{type}");

        rc.updateURL("{type}", "3");

        // Adds the auth headers before any params are set and before Execute.
        AuthenticateHelper.HTTP_AUTH(bcp, rc, appKeyManager);

        rc.AddParam("device_id", bcp.getUserDeviceId());
        // A null page sends no page param. The literal text "null", in any case, sends page 2. Any
        // other value is sent as given, so "5" sends page=5.
        if (page != null)  {
            if (page.equalsIgnoreCase("null")) {
                rc.AddParam("page", "2");
            } else {
                rc.AddParam("page", page);
            }
        }

        try {
            rc.Execute(RestClient.RequestMethod.GET);
            // The method returns null in three cases: a non-200 response, a status other than 1,
            // or any exception while executing or parsing. Callers must tell null apart from an
            // empty list, which means a successful page with no albums.
            if (rc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                JSONObject responseJson = new JSONObject(rc.getResponse());

                if (responseJson.getInt("status") == 1) {
                    JSONObject dataObj = responseJson.getJSONObject("data");
                    JSONArray jsonArray = dataObj.getJSONArray("content");

                    JSONObject pageDataObj = dataObj.getJSONObject("page_data");

                    PageData pageData = new PageData(pageDataObj);

                    // Page data is stored before the albums are parsed. If a later album entry
                    // fails to parse, the method returns null even though pd has already moved to
                    // the new page.
                    setCurrentPageData(pageData);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        albumArrayList.add(new Album(jsonObject));
                    }

                    return albumArrayList;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void setCurrentPageData(PageData pd) {
        this.pd = pd;
    }

    public PageData getCurrentPageData() {
        return this.pd;
    }

    /**
     * This Context is only read back through getCtx; neither request method uses it, and
     * getAlbumPictures takes its own Context.
     */
    public Context getCtx() {
        return ctx;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Puts album_id into the path and sends the device id from the constructor's profile as a
     * query value; the raw body goes to the callback.
     */
    public void getAlbumPictures(Context ctx, String album_id, FutureCallback<String> callback)  {
        Ion.with(ctx)
                .load("GET", "https://mobile-api.example/albums/{album_id}".replace("{album_id}", album_id))
                .addQuery("device_id", bcp.getUserDeviceId())
                .asString()
                .setCallback(callback);
    }
}
