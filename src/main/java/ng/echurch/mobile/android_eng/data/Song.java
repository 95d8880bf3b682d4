/*
 * Wraps playlist JSON. Each Song keeps its raw object, and SongPlayList reads a name and an
 * ordered list of songs from the playlistName and playListData keys.
 */
package ng.echurch.mobile.android_eng.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A playlist entry, kept as the JSON it was made from.
 */
public class Song {
    /**
     * Kept raw, so callers read any field themselves.
     */
    private final JSONObject songJson;

    public Song(JSONObject songJson) {
        this.songJson = songJson;
    }

    public JSONObject getSongJson() {
        return songJson;
    }

    /**
     * A named playlist, read from {playListName, playListData: [song...]}.
     */
    public static class SongPlayList {
        private final String playListName;
        private final ArrayList<Song> songs = new ArrayList<>();

        /**
         * Throws JSONException if either key is missing or any array entry is not an object; array
         * order is kept.
         */
        public SongPlayList(JSONObject o) throws JSONException {
            playListName = o.getString("playListName");
            JSONArray data = o.getJSONArray("playListData");
            for (int i = 0; i < data.length(); i++)
                songs.add(new Song(data.getJSONObject(i)));
        }

        public String getPlayListName() {
            return playListName;
        }

        public ArrayList<Song> getSongs() {
            // The live list, not a copy.
            return songs;
        }
    }
}
