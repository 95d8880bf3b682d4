/*
 * Stores byte arrays by string key in a private SQLite table. Each call opens the database,
 * creates the table if needed, does one statement and closes it again, so no connection is held
 * between calls.
 */
package ng.echurch.mobile.android_eng.handypack;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The app cache: bytes by key in the SQLite database HANDYPACK, which logout deletes.
 * A missing key gives null.
 */
public class AppCache {

    private final Context context;

    public AppCache(Context context) {
        // Keeps the application context when there is one, so a cache built from an activity does
        // not hold on to that activity.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    private SQLiteDatabase open() {
        SQLiteDatabase db = context.openOrCreateDatabase("HANDYPACK", Context.MODE_PRIVATE, null);
        // Runs on every open, so the first call on a new install creates the table.
        db.execSQL("CREATE TABLE IF NOT EXISTS cache (k TEXT PRIMARY KEY, v BLOB)");
        return db;
    }

    public byte[] getData(String key) {
        SQLiteDatabase db = open();
        // The cursor is closed by try-with-resources and the database in finally, even if reading
        // throws.
        try (Cursor c = db.rawQuery("SELECT v FROM cache WHERE k = ?", new String[]{key})) {
            return c.moveToFirst() ? c.getBlob(0) : null;
        } finally {
            db.close();
        }
    }

    public void putData(String key, byte[] data) {
        SQLiteDatabase db = open();
        ContentValues values = new ContentValues();
        values.put("k", key);
        values.put("v", data);
        // replace inserts, or overwrites the row with the same key, so each key has at most one
        // value.
        db.replace("cache", null, values);
        db.close();
    }

    public void removeData(String key) {
        SQLiteDatabase db = open();
        // Removing a key that is absent changes nothing.
        db.delete("cache", "k = ?", new String[]{key});
        db.close();
    }
}
