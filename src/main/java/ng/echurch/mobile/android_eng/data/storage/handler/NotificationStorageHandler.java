/*
 * Keeps every saved notification in one JSON array, stored as text under a single AppCache key.
 * Saving reads the whole array, appends the new object and rewrites the text. Reading turns each
 * array element back into a Notification.
 */
package ng.echurch.mobile.android_eng.data.storage.handler;

import android.content.Context;

import java.util.ArrayList;

import ng.echurch.mobile.android_eng.data.Notification;
import ng.echurch.mobile.android_eng.handypack.AppCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationStorageHandler {
    static final String NOTIF_KEY = "NOTIFICATIONKEY";
    public static void saveNotification(Context context, JSONObject notificationObj)throws JSONException{
        // Each save rereads and rewrites the full list, so its cost grows with the number of
        // stored notifications.
        JSONArray jsArray = getNotifications(context);

        jsArray.put(notificationObj);

        saveNotification(context, jsArray);
    }

    public static ArrayList<Notification> getSavedNotifications(Context context)throws JSONException{
        ArrayList<Notification> myRes = new ArrayList<>();
        JSONArray jsarray = getNotifications(context);

        for (int i = 0; i < jsarray.length(); i++){
            JSONObject notifJs = jsarray.getJSONObject(i);
            myRes.add(new Notification(notifJs));
        }

        return myRes;
    }

    private static JSONArray getNotifications(Context context)throws JSONException{
        AppCache appCache = new AppCache(context);
        JSONArray myRes;
        String res = null;
        // Any exception while reading is swallowed, leaving res null so the list starts empty.
        try{
            res = new String(appCache.getData(NOTIF_KEY));
        }catch (Exception e){}

        // Stored text that is not a JSON array throws JSONException to the caller.
        if (res != null) myRes = new JSONArray(res);
        else myRes = new JSONArray();

        return myRes;
    }

    private static void saveNotification(Context context, JSONArray jsArray){
        AppCache appCache = new AppCache(context);

        String aString = jsArray.toString();

        try{
            // A failed removal is ignored, and putData still writes the new text.
            appCache.removeData(NOTIF_KEY);
        }catch (Exception e){}

        appCache.putData(NOTIF_KEY, aString.getBytes());
    }


}
