package ng.echurch.mobile.android_eng;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ng.echurch.mobile.android_eng.engine.dt.AuthKey;
import ng.echurch.mobile.android_eng.engine.helpers.ion.ProfileHelper;
import ng.echurch.mobile.android_eng.handypack.AC;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** The stores that sign-in and the saved church profile rest on. */
@RunWith(RobolectricTestRunner.class)
public class EngineStoreTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cacheKeepsDataAcrossInstancesAndLosesItWithItsDatabase() {
        assertNull(new AC(app).getData("BASE_PROFILE"));
        new AC(app).putData("BASE_PROFILE", "{\"a\":1}".getBytes());
        assertEquals("{\"a\":1}", new String(new AC(app).getData("BASE_PROFILE")));
        new AC(app).removeData("BASE_PROFILE");
        assertNull(new AC(app).getData("BASE_PROFILE"));

        new AC(app).putData("BASE_PROFILE", "{}".getBytes());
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
        keys.saveAppAuthKey(new AuthKey("k1", "s1").toJsonObject().toString());
        AuthKey read = new AppKeyManager(app).getCachedAuthKey();
        assertEquals("k1", read.getAuth_key());
        assertEquals("s1", read.getAuth_secret());
        keys.deleteAppAuthKey();
        assertNull(new AppKeyManager(app).getCachedAuthKey());
    }
}
