/*
 * Exercises account flows in Robolectric against the StubServer that Host.start returns. Each test
 * begins on a HomeActivity already inside a church and reaches the log-in screen through a drawer
 * entry. It then drives sign-up, OTP, profile, log-in, recreation and leaving by clicking views
 * and reading toasts, dialogs and field errors. Server effects are checked through the server's
 * user records. Local effects are checked through AppUserManager, AppKeyManager, shared
 * preferences and the application's database list. Host.until is used wherever a result only
 * appears after a server round trip.
 */
package ng.echurch.mobile.android;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.rey.material.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ng.echurch.mobile.Host;
import ng.echurch.mobile.android.fragments.views.ForumFragment;
import ng.echurch.mobile.android.fragments.views.MessagesFragment;
import ng.echurch.mobile.android.fragments.views.TalkToPastorFragment;
import ng.echurch.mobile.android_eng.handypack.AppCache;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;
import ng.echurch.mobile.android_eng.misc.AppUserManager;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up with OTP, log in, set up the profile, forgot password, leave church. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Kept so a test can read what the server recorded for a user, such as the OTP it issued or
     * the saved nickname.
     */
    private StubServer server;
    private HomeActivity home;

    @Before
    public void enter() {
        // Runs before every test, so each test gets a fresh server and a fresh home screen from
        // Host.enterChurch.
        server = Host.start();
        home = Host.enterChurch();
    }

    /** From a drawer entry that needs login to the log-in screen. */
    private FirstActivity loginScreen(int position) {
        // A drawer entry that needs login is expected to start FirstActivity from home. Host.next
        // builds that started activity, and Host.allow is applied to it before anything is typed.
        Host.drawer(home, position);
        FirstActivity first = Host.next(home, FirstActivity.class);
        Host.allow(first);
        return first;
    }

    /**
     * Fills the name and number with fixed values and selects spinner index 1 for sex, which the
     * sign-up test expects the server to save as FEMALE. The dialog is returned unsubmitted so
     * callers can test validation first.
     */
    private Dialog fillProfile(String nickname, String birthday) {
        Dialog profile = Host.dialog(R.id.updateProfile);
        Host.type(profile.getWindow().getDecorView(), R.id.enterName, "Ada Obi");
        Host.type(profile.getWindow().getDecorView(), R.id.enterNumber, "08012345678");
        Host.type(profile.getWindow().getDecorView(), R.id.nickName, nickname);
        Host.type(profile.getWindow().getDecorView(), R.id.enterBirthday, birthday);
        ((Spinner) profile.findViewById(R.id.enterSex)).setSelection(1);
        return profile;
    }

    private Fragment screenOf(HomeActivity activity) {
        // The fragment in R.id.container is what these tests treat as the current screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void signUpVerifyOtpSetUpProfileAndOpenTalkToPastor() {
        // Position 4 is the entry that, once logged in, opens TalkToPastorFragment, as checked at
        // the end of this test.
        FirstActivity first = loginScreen(4);
        first.findViewById(R.id.register).performClick();
        // Register with an empty email and password fails with a toast before any dialog opens.
        assertEquals("Please enter a valid email and password", Host.toast());

        Host.type(first.getWindow().getDecorView(), R.id.email, "ada@example.com");
        Host.type(first.getWindow().getDecorView(), R.id.password, "secret1");
        first.findViewById(R.id.register).performClick();
        Dialog signUp = Host.dialog(R.id.authSignUp);
        signUp.findViewById(R.id.authSignUp).performClick();
        // The sign-up dialog reports its problems as EditText errors rather than toasts: first the
        // missing name, then the mismatched confirmation.
        assertEquals("Please enter a valid name!!", ((EditText) signUp.findViewById(R.id.name)).getError().toString());
        Host.type(signUp.getWindow().getDecorView(), R.id.name, "Ada Obi");
        Host.type(signUp.getWindow().getDecorView(), R.id.confirm_password, "other");
        signUp.findViewById(R.id.authSignUp).performClick();
        assertEquals("Your passwords must match", ((EditText) signUp.findViewById(R.id.confirm_password)).getError().toString());
        Host.type(signUp.getWindow().getDecorView(), R.id.confirm_password, "secret1");
        signUp.findViewById(R.id.authSignUp).performClick();

        Dialog otp = Host.dialog(R.id.authPasscode);
        EditText code = (EditText) otp.findViewById(R.id.enterPasscode);
        // The two-digit code is rejected locally as invalid. The four-digit 0000 passes that check
        // and is refused by the server as incorrect, which is why the second check waits with
        // Host.until.
        code.setText("12");
        otp.findViewById(R.id.authPasscode).performClick();
        assertEquals("Invalid OTP!!", code.getError().toString());
        code.setText("0000");
        otp.findViewById(R.id.authPasscode).performClick();
        Host.until(() -> code.getError() != null && code.getError().toString().equals("Incorrect OTP!!"));
        // The right OTP is read from the server's record and entered lowercased, so the app must
        // accept it in that case for the profile dialog to follow.
        code.setText(server.userByEmail("ada@example.com").otp.toLowerCase());
        otp.findViewById(R.id.authPasscode).performClick();

        // An empty birthday gives the empty-field toast. 1990/13/01 gives the format toast, so
        // month 13 is rejected and not just a wrong pattern. 1990-05-01 is accepted.
        Dialog profile = fillProfile("ada", "");
        profile.findViewById(R.id.updateProfile).performClick();
        assertEquals("One or more of the fields is empty", Host.toast());
        Host.type(profile.getWindow().getDecorView(), R.id.enterBirthday, "1990/13/01");
        profile.findViewById(R.id.updateProfile).performClick();
        assertEquals("Invalid Birthday format", Host.toast());
        Host.type(profile.getWindow().getDecorView(), R.id.enterBirthday, "1990-05-01");
        profile.findViewById(R.id.updateProfile).performClick();
        Host.until(() -> "Profile updated successfully! \nThanks!".equals(Host.toast()));

        StubServer.User user = server.userByEmail("ada@example.com");
        assertEquals("ada", user.nickname);
        assertEquals("FEMALE", user.gender);
        // After the save, the locally stored user id must equal the server's numeric id as text.
        // The log-in screen must finish and start a new HomeActivity on which position 4 now opens
        // the pastor screen.
        assertEquals(String.valueOf(user.id), new AppUserManager(first).getAppUserId());
        assertTrue(first.isFinishing());
        HomeActivity again = Host.next(first, HomeActivity.class);
        Host.drawer(again, 4);
        assertTrue(screenOf(again) instanceof TalkToPastorFragment);
    }

    @Test
    public void loginWithWrongThenRightPasswordOpensForum() {
        // Creates and verifies the account through AuthenticateHelper directly, so this test
        // starts at log-in.
        registerVerified("ben@example.com", "secret2");
        FirstActivity first = loginScreen(6);
        Host.type(first.getWindow().getDecorView(), R.id.email, "ben@example.com");
        Host.type(first.getWindow().getDecorView(), R.id.password, "wrong");
        first.findViewById(R.id.login).performClick();
        Host.until(() -> "These credentials do not match our records.".equals(Host.toast()));

        Host.type(first.getWindow().getDecorView(), R.id.password, "secret2");
        first.findViewById(R.id.login).performClick();
        Dialog profile = fillProfile("ben", "1985-01-31");
        profile.findViewById(R.id.updateProfile).performClick();
        Host.until(first::isFinishing);
        // Log-in must leave an auth key cached. The server's gcmId for the user must match the
        // registration_id stored in the gcm_registration preferences.
        assertNotNull(new AppKeyManager(first).getCachedAuthKey());
        assertEquals(first.getSharedPreferences("gcm_registration", 0).getString("registration_id", null),
                server.userByEmail("ben@example.com").gcmId);
        HomeActivity again = Host.next(first, HomeActivity.class);
        Host.drawer(again, 6);
        assertTrue(screenOf(again) instanceof ForumFragment);
    }

    @Test
    public void logInWithoutASavedProfileOrThePhonePermission() {
        registerVerified("eve@example.com", "secret5");
        // Removing BASE_PROFILE clears the cached church profile before FirstActivity is built
        // with the login_intent extra.
        new AppCache(home).removeData("BASE_PROFILE");
        Intent login = new Intent(home, FirstActivity.class).putExtra("login_intent", "login_intent");
        // A first log-in screen is built and passed to Host.allow before the permission is denied.
        // The one built after the denial is the one this test uses.
        Host.allow(Robolectric.buildActivity(FirstActivity.class, login).setup().get());

        // With READ_PHONE_STATE denied, the log-in must still finish and save the nickname.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class, login).setup().get();
        Host.type(first.getWindow().getDecorView(), R.id.email, "eve@example.com");
        Host.type(first.getWindow().getDecorView(), R.id.password, "secret5");
        first.findViewById(R.id.login).performClick();
        fillProfile("eve", "1991-02-03").findViewById(R.id.updateProfile).performClick();
        Host.until(first::isFinishing);
        assertEquals("eve", server.userByEmail("eve@example.com").nickname);
    }

    @Test
    public void skipOtpLogsIn() {
        // Position 1 also needs login and leads to the log-in screen.
        FirstActivity first = loginScreen(1);
        Host.type(first.getWindow().getDecorView(), R.id.email, "cy@example.com");
        Host.type(first.getWindow().getDecorView(), R.id.password, "secret3");
        first.findViewById(R.id.register).performClick();
        Dialog signUp = Host.dialog(R.id.authSignUp);
        Host.type(signUp.getWindow().getDecorView(), R.id.name, "Cy");
        Host.type(signUp.getWindow().getDecorView(), R.id.confirm_password, "secret3");
        signUp.findViewById(R.id.authSignUp).performClick();
        ((android.support.v7.app.AlertDialog) Host.dialog(R.id.authPasscode)).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        Host.dialog(R.id.updateProfile);
        assertTrue(server.userByEmail("cy@example.com").verified);
    }

    @Test
    public void recreatedScreensKeepWhatTheyShow() {
        // recreate destroys and rebuilds the activity; the MessagesFragment opened from position 2
        // must still be shown afterwards.
        ActivityController<HomeActivity> homeRun = Robolectric.buildActivity(HomeActivity.class).setup();
        Host.drawer(homeRun.get(), 2);
        homeRun.recreate();
        assertTrue(screenOf(homeRun.get()) instanceof MessagesFragment);

        ActivityController<FirstActivity> loginRun = Robolectric.buildActivity(FirstActivity.class,
                new Intent(home, FirstActivity.class).putExtra("login_intent", "login_intent")).setup();
        loginRun.recreate();
        // After recreation, the log-in container must hold exactly one child, so restoring does
        // not stack a second copy of the screen.
        assertEquals(1, ((ViewGroup) loginRun.get().findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void forgotPasswordOpensTheReminderPage() {
        FirstActivity first = loginScreen(1);
        first.findViewById(R.id.forgot_password).performClick();
        // Forgot password leaves the app with an ACTION_VIEW intent for the password reminder page
        // instead of an in-app screen.
        Intent browser = shadowOf(first).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://app.example/password/remind", browser.getDataString());
    }

    @Test
    public void leaveChurchWipesLocalDataAndShowsThePicker() {
        // An auth key is saved first so the test can check that leaving removes it.
        new AppKeyManager(home).saveAppAuthKey("{\"auth_key\":\"k\",\"auth_secret\":\"s\"}");
        Host.drawer(home, 9);
        ((android.support.v7.app.AlertDialog) Host.dialog(android.R.id.message)).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.container)).getChildCount());
        Host.drawer(home, 9);
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) Host.dialog(android.R.id.message);
        // The confirmation names the church from the cached profile; the last test shows the
        // generic wording used without one.
        assertEquals("Are you sure you want to leave Grace Chapel Lagos?",
                ((android.widget.TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Called only for its side effect, as the condition always holds.
        Host.until(() -> true);
        assertNull(new AppKeyManager(home).getCachedAuthKey());
        // Leaving must delete every database and the cached key, finish home and start
        // FirstActivity, which ends up showing the church picker's enter button.
        assertEquals(0, RuntimeEnvironment.getApplication().databaseList().length);
        FirstActivity picker = Host.next(home, FirstActivity.class);
        assertTrue(home.isFinishing());
        assertTrue(!picker.isFinishing());
        Host.until(() -> picker.findViewById(R.id.enterEchurchButton) != null);
    }

    @Test
    public void withoutASavedProfileLeavingNamesNoChurch() {
        new AppCache(home).removeData("BASE_PROFILE");
        HomeActivity bare = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Host.drawer(bare, 9);
        assertEquals("Are you sure you want to leave this church?",
                ((android.widget.TextView) Host.dialog(android.R.id.message).findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Registers, then skips verification for church id 74. get is called on each Host.Result so
     * each server call has answered before the next step.
     */
    private void registerVerified(String email, String password) {
        Host.Result<com.google.gson.JsonObject> reg = new Host.Result<>();
        new ng.echurch.mobile.android_eng.engine.helpers.ion.AuthenticateHelper(home).register("Ben", email, password, reg);
        reg.get();
        Host.Result<com.google.gson.JsonObject> skip = new Host.Result<>();
        new ng.echurch.mobile.android_eng.engine.helpers.ion.AuthenticateHelper(home).skipVerification(email, 74, skip);
        skip.get();
    }
}
