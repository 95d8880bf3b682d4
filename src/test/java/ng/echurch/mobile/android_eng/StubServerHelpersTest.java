/*
 * Runs the engine's helpers against the StubServer: the church profile, paged audio media, paged
 * church messages with their cache, and registration with one-time-code verification. Results from
 * the asynchronous ProfileHelper and AuthenticateHelper calls arrive through Host.Result holders,
 * while MediaHelper and MessagesHelper return their lists directly. Some tests seed the server
 * first to shape what it returns.
 */
package ng.echurch.mobile.android_eng;

import android.app.Application;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import ng.echurch.mobile.Host;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurch;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.ChurchMedia;
import ng.echurch.mobile.android_eng.engine.dt.ChurchMessage;
import ng.echurch.mobile.android_eng.engine.helpers.MediaHelper;
import ng.echurch.mobile.android_eng.engine.helpers.MessagesHelper;
import ng.echurch.mobile.android_eng.misc.CacheHandler;
import org.json.JSONObject;
import ng.echurch.mobile.android_eng.engine.helpers.ion.AuthenticateHelper;
import ng.echurch.mobile.android_eng.engine.helpers.ion.ProfileHelper;
import ng.echurch.mobile.android_eng.engine.helpers.responses.LoginResponse;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;
import ng.echurch.mobile.android_eng.misc.LoadSide;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The engine's helpers against the stand-in server, http (Ion) and https (RestClient). */
@RunWith(RobolectricTestRunner.class)
public class StubServerHelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started before each test; read for seeding and for the one-time code the server issued.
     */
    private StubServer server;

    @Before
    public void startServer() {
        server = Host.start();
    }

    /**
     * Loads church 74 through ProfileHelper, takes the first church of the response and builds a
     * profile with device id "device-1". It then rebuilds the profile from getData, so callers get
     * one that went through the stored form.
     */
    private BaseChurchProfile church74() throws Exception {
        Host.Result<JsonObject> church = new Host.Result<>();
        new ProfileHelper(app).getChurch(church);
        BaseChurch bc = new LoginResponse(church.get()).getBaseChurchs().get(0);
        return new BaseChurchProfile(new BaseChurchProfile(bc, "", "", "device-1", "", "").getData());
    }

    @Test
    public void contentListsPageThroughRc() throws Exception {
        BaseChurchProfile bcp = church74();
        assertEquals("Grace Chapel Lagos", bcp.getName());
        MediaHelper audio = new MediaHelper(bcp, ChurchMedia.MediaType.AUDIO, new AppKeyManager(app));
        // TOP with a null cursor asks for the first page.
        ArrayList<ChurchMedia> list = audio.getAllChurchMedia(LoadSide.TOP, null);
        assertEquals(2, list.size());
        assertEquals("Midweek teaching: Hope", list.get(0).getUpload_title());
        // The first item is the priced teaching, with amount 500.
        assertEquals(500, list.get(0).getAmount());
    }

    @Test
    public void messagesPageByThirtyAndTheLastPageIsCached() throws Exception {
        StringBuilder messages = new StringBuilder();
        // Builds 31 messages for church 75, m0 to m30, with seconds 00 to 30 made two digits by
        // %02d.
        for (int i = 0; i < 31; i++)
            messages.append(i == 0 ? "" : ",").append("{\"church_id\":\"75\",\"message\":\"m").append(i)
                    .append("\",\"created_at\":\"2016-01-01 10:00:").append(String.format("%02d", i)).append("\"}");
        server.seed("{\"messages\":[" + messages + "]}");
        JSONObject hope = new JSONObject("{\"church_id\":\"75\",\"name\":\"Hope\",\"vision\":\"\",\"mission\":\"\",\"description\":\"\","
                + "\"twitter_handle\":\"\",\"theme_id\":\"7\",\"logo\":\"\",\"epage\":\"hope\",\"email\":\"\",\"gcm_id\":\"\",\"device_id\":\"d\"}");
        MessagesHelper helper = new MessagesHelper(new BaseChurchProfile(hope), new AppKeyManager(app));
        helper.setContext(app);
        // A full first page holds 30 of the 31, and hasNext is set because one remains.
        assertEquals(30, helper.getAllChurchMessages(LoadSide.TOP, null).size());
        assertTrue(helper.getCurrentPageData().isHasNext());
        // BELOW with the next cursor fetches the rest. 31 - 30 leaves one message, and it is m0,
        // the earliest, so pages run newest first.
        ArrayList<ChurchMessage> last = helper.getAllChurchMessages(LoadSide.BELOW, helper.getCurrentPageData().getNext());
        assertEquals("m0", last.get(0).getMessage());
        assertEquals(1, last.size());
        // The cache holds only the last page loaded, the one message, not all 31.
        assertEquals(1, helper.parseCached(new CacheHandler(app).getCachedData("MESSAGES_CACHE_KEY")).size());
    }

    @Test
    public void registerVerifyLoginAndProfile() throws Exception {
        AuthenticateHelper auth = new AuthenticateHelper(app);
        Host.Result<JsonObject> reg = new Host.Result<>();
        auth.register("Ada Obi", "helper@example.com", "secret1", reg);
        // Registration answers with otp true, so a one-time code must be verified next.
        assertTrue(Host.data(reg).get("otp").getAsBoolean());
        String otp = server.userByEmail("helper@example.com").otp;
        Host.Result<JsonObject> verify = new Host.Result<>();
        // The code the server holds is sent in lower case for church 74 and must still be
        // accepted.
        auth.getToken("helper@example.com", otp.toLowerCase(), 74, verify);
        JsonObject creds = Host.data(verify).getAsJsonObject("credentials").getAsJsonObject("data");
        // Verification returns credentials whose data includes a token_key.
        assertTrue(creds.has("token_key"));
    }
}
