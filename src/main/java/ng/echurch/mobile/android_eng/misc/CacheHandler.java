package ng.echurch.mobile.android_eng.misc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Text cache in the SQLite database echurchuniversal, which logout deletes. A missing key gives
 * null.
 */
public class CacheHandler {

    private final Context context;

    public CacheHandler(Context context) {
        this.context = context;
    }

    private SQLiteDatabase open() {
        SQLiteDatabase db = context.openOrCreateDatabase("echurchuniversal", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS cache (k TEXT PRIMARY KEY, v TEXT)");
        return db;
    }

    public String getCachedData(String key) {
        SQLiteDatabase db = open();
        try (Cursor c = db.rawQuery("SELECT v FROM cache WHERE k = ?", new String[]{key})) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    public void saveCacheData(String key, String data) {
        SQLiteDatabase db = open();
        ContentValues values = new ContentValues();
        values.put("k", key);
        values.put("v", data);
        db.replace("cache", null, values);
        db.close();
    }

    public void unSetCachedData(String key) {
        SQLiteDatabase db = open();
        db.delete("cache", "k = ?", new String[]{key});
        db.close();
    }
}
