package ng.echurch.mobile.android_eng.misc;

import android.content.Context;

import ng.echurch.mobile.android_eng.handypack.AppCache;

/**
 * Text cache over the app cache (AppCache), which logout deletes. A missing key gives null.
 */
public class CacheHandler {

    private final AppCache cache;

    public CacheHandler(Context context) {
        cache = new AppCache(context);
    }

    public String getCachedData(String key) {
        byte[] data = cache.getData(key);
        return data == null ? null : new String(data);
    }

    public void saveCacheData(String key, String data) {
        cache.putData(key, data.getBytes());
    }

    public void unSetCachedData(String key) {
        cache.removeData(key);
    }
}
