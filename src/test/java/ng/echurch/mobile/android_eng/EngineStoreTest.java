/*
 * Robolectric tests of the local stores behind sign-in and the saved church profile. They cover
 * the byte cache in the HANDYPACK database and the saved auth key, round trips of a church profile
 * through its string form, saved notifications and playlists, and PhoneUtil's fallbacks. Each
 * store is written through one instance and read through a new one, so each check reads data that
 * was saved rather than held in an object.
 */
package ng.echurch.mobile.android_eng;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;

import ng.echurch.mobile.android_eng.data.Notification;
import ng.echurch.mobile.android_eng.data.storage.handler.NotificationStorageHandler;
import ng.echurch.mobile.android_eng.data.storage.handler.SongStorageHandler;
import ng.echurch.mobile.android_eng.engine.dt.AuthKey;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurch;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.helpers.ion.ProfileHelper;
import ng.echurch.mobile.android_eng.handypack.AppCache;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;
import ng.echurch.mobile.android_eng.misc.PhoneUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The stores that sign-in and the saved church profile rest on. */
@RunWith(RobolectricTestRunner.class)
public class EngineStoreTest {

    /**
     * The Robolectric application; its databases and preferences start afresh for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cacheKeepsDataAcrossInstancesAndLosesItWithItsDatabase() {
        // An unknown key reads back as null, not as an empty array.
        assertNull(new AppCache(app).getData("BASE_PROFILE"));
        new AppCache(app).putData("BASE_PROFILE", "{\"a\":1}".getBytes());
        // A new AppCache reads what another instance wrote, so data is kept in storage and not in
        // the instance.
        assertEquals("{\"a\":1}", new String(new AppCache(app).getData("BASE_PROFILE")));
        new AppCache(app).removeData("BASE_PROFILE");
        assertNull(new AppCache(app).getData("BASE_PROFILE"));

        new AppCache(app).putData("BASE_PROFILE", "{}".getBytes());
        // Deleting the HANDYPACK database drops the cache, so getProfile must throw rather than
        // return a profile.
        app.deleteDatabase("HANDYPACK");
        try {
            ProfileHelper.getProfile(app);
            fail("a deleted HANDYPACK database must leave no profile");
        } catch (Exception expected) {
        }
    }

    @Test
    public void savedAuthKeyReadsBackUntilDeleted() {
        AppKeyManager keys = new AppKeyManager(app);
        assertNull(keys.getCachedAuthKey());
        // The key is saved as the JSON text of an AuthKey and parsed back on read.
        keys.saveAppAuthKey(new AuthKey("k1", "s1").toJsonObject().toString());
        AuthKey read = new AppKeyManager(app).getCachedAuthKey();
        assertEquals("k1", read.getAuth_key());
        assertEquals("s1", read.getAuth_secret());
        keys.deleteAppAuthKey();
        // After deleteAppAuthKey even a new manager finds no key, so the delete is stored as well.
        assertNull(new AppKeyManager(app).getCachedAuthKey());
    }

    @Test
    public void aProfileBuiltFromAChurchReadsBackWithItsChurchAndUsername() throws Exception {
        BaseChurch church = new BaseChurch(new JSONObject("{\"church_id\":\"74\",\"name\":\"Grace Chapel\",\"vision\":\"v\","
                + "\"mission\":\"m\",\"description\":\"d\",\"twitter_handle\":\"t\",\"theme_id\":\"5\",\"logo\":\"l\",\"epage\":\"e\"}"));
        // The profile is rebuilt from its own toString output, which checks that the string holds
        // the church id, name and username.
        BaseChurchProfile read = new BaseChurchProfile(new BaseChurchProfile(church, "080", "gcm", "device", "ada@example.com", "Ada").toString());
        assertEquals("74", read.getChurch_id());
        assertEquals("Grace Chapel", read.getName());
        assertEquals("Ada", read.getUsername());
    }

    @Test
    public void savedRecordsReadBackOnceAndWithoutAPayloadTheyHaveNone() throws Exception {
        NotificationStorageHandler.saveNotification(app, new Notification(1, "t", "c", "o", "2016-01-01", "f", null, 0, "NGN", "1").toJSON());
        // A notification saved with a null payload reads back with isHasPayload false.
        assertFalse(NotificationStorageHandler.getSavedNotifications(app).get(0).isHasPayload());

        SongStorageHandler.savePlayList(app, "Sunday", new JSONObject());
        SongStorageHandler.savePlayList(app, "Sunday", new JSONObject());
        // Saving the same playlist name twice leaves one name.
        assertEquals(1, SongStorageHandler.getPlayListNames(app).size());
    }

    @Test
    public void phoneUtilFallsBackOnUnusableInput() {
        // A string that isn't a date comes back unchanged.
        assertEquals("next Sunday", PhoneUtil.getDateString("next Sunday"));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // With read-phone-state permission denied, getUniqueId must return some value other than
        // "NONE".
        assertNotEquals("NONE", PhoneUtil.getInstance(app).getUniqueId());
    }
}
