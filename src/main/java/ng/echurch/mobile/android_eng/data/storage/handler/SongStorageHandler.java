/*
 * Stores song playlists in AppCache as JSON text under caller-chosen keys, and keeps a separate
 * JSON array of those keys under playListNameString. savePlayList first records the key through
 * saveSongPlayListKey, then writes the data. getPlayListByKey reads the data back into a
 * Song.SongPlayList, and getPlayListNames lists the recorded keys. createSongPlayListJSONArray
 * builds the stored object with playListName and playListData keys.
 */
package ng.echurch.mobile.android_eng.data.storage.handler;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import ng.echurch.mobile.android_eng.data.Song;
import ng.echurch.mobile.android_eng.handypack.AppCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongStorageHandler {
    private static final String playListNameString = "PLNS";

    private SongStorageHandler(){

    }

    /**
     * Returns a new instance on every call; only parseSongPlayList needs an instance.
     */
    public static SongStorageHandler getSingleInstance(){
        return new SongStorageHandler();
    }

    public static JSONObject createSongPlayListJSONArray(String playListName, ArrayList<Song> aSongArrayList)throws JSONException{
        JSONObject playListObject = new JSONObject();
        playListObject.put("playListName", playListName);

        JSONArray playListArray = new JSONArray();
        for (Song aSong: aSongArrayList){
            playListArray.put(aSong.getSongJson());
        }
        playListObject.put("playListData", playListArray);

        return playListObject;
    }

    /**
     * Returns null when the Song.SongPlayList constructor throws JSONException.
     */
    public Song.SongPlayList parseSongPlayList(JSONObject songPayload){
        try{
            return new Song.SongPlayList(songPayload);
        }catch (
                JSONException e
                ){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The key is listed before the data is written. A failure while listing is only printed.
     * A key that is already listed is not listed again.
     */
    public static void savePlayList(Context context, String key, JSONObject data){
        AppCache appCache = new AppCache(context);

        try {
            saveSongPlayListKey(context, key);
        }catch (Exception e){
            e.printStackTrace();
        }

        appCache.putData(key, data.toString().getBytes());
    }

    public static Song.SongPlayList getPlayListByKey(Context context, String key) throws JSONException{
        AppCache appCache = new AppCache(context);
        String data = null;
        try{
            // A read failure is printed and yields null, but stored text that is not a JSON object
            // throws from the line below.
            data = new String(appCache.getData(key));
        }catch (Exception e){
            e.printStackTrace();
        }

        if (data != null) return new Song.SongPlayList(new JSONObject(data));
        else return null;
    }

    public static void saveSongPlayListKey(Context context, String key){
        AppCache appCache = new AppCache(context);
        JSONArray jsonArray = null;
        try {
            ArrayList<String> names = getPlayListNames(context);
            // A key that is already listed returns before anything is removed or written, so the
            // list holds no duplicates.
            if (names.contains(key)) return;
            jsonArray = makeArrayListJSONArray(names);
            appCache.removeData(playListNameString);

        }catch (Exception e){
            e.printStackTrace();
        }

        // Only a failure before makeArrayListJSONArray leaves jsonArray null; in that case an
        // empty array replaces the list and key is not added. Otherwise key is appended, so stored
        // ["a","b"] with key "c" becomes ["a","b","c"].
        if (jsonArray != null){
            jsonArray.put(key);
            appCache.putData(playListNameString, jsonArray.toString().getBytes());
        }else
            appCache.putData(playListNameString, new JSONArray().toString().getBytes());
    }

    public static ArrayList<String> getPlayListNames(Context context)throws JSONException{
        AppCache appCache = new AppCache(context);
        ArrayList<String> resArray = new ArrayList<>();

        String jsonString = null;
        try{
            jsonString = new String(appCache.getData(playListNameString));
        }catch (Exception e){
            e.printStackTrace();
        }

        // Empty or unreadable storage gives an empty list.
        if (jsonString == null || TextUtils.isEmpty(jsonString)) return resArray;
        JSONArray jsonArray = new JSONArray(jsonString);
        for (int i = 0; i < jsonArray.length(); i++)
            resArray.add((String)jsonArray.get(i));
        return resArray;
    }

    private static JSONArray makeArrayListJSONArray(ArrayList<String> aStringArrayList){
        JSONArray jsArray = new JSONArray();

        for (int i = 0; i < aStringArrayList.size(); i++)
            jsArray.put(aStringArrayList.get(i));

        return jsArray;
    }
}
