package ng.echurch.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import ng.echurch.mobile.android.FirstActivity;
import ng.echurch.mobile.android.GCMMessageHandlerService;
import ng.echurch.mobile.android.HomeActivity;
import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.fragments.views.WelcomeFragment;
import ng.echurch.mobile.android_eng.engine.dt.AuthKey;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.helpers.ion.AuthenticateHelper;
import ng.echurch.mobile.android_eng.engine.helpers.ion.ProfileHelper;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;
import ng.echurch.mobile.android_eng.misc.AppUserManager;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host the app runs on in the tests: the stand-in server, a signed install, and waiting for
 * the app's background work on the main looper.
 */
public final class Host {

    /** Starts the stand-in server and signs the installed package, as a release build is. */
    public static StubServer start() {
        try {
            StubServer.start();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keyStore.load(in, System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
            }
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[]{new Signature(keyStore.getCertificate("stub").getEncoded())};
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return StubServer.get();
    }

    /** Launches the app as the phone's launcher does. */
    public static FirstActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(FirstActivity.class, launch).setup().get();
    }

    /** The user taps Allow on the permissions the activity asked for last, if it asked. */
    public static void allow(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null)
            return;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
    }

    /** Starts the activity that the given one started last. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A new install: launch, allow the phone-state permission, choose church 74 and enter. */
    public static HomeActivity enterChurch() {
        FirstActivity first = launch();
        allow(first);
        until(() -> first.findViewById(R.id.enterEchurchButton) != null);
        first.findViewById(R.id.enterEchurchButton).performClick();
        return next(first, HomeActivity.class);
    }

    /**
     * A member who entered the church and signed in, as the log-in screen leaves it: a verified
     * account, its key, its user id, and the saved profile with the user's name. The home screen
     * opens anew.
     */
    public static HomeActivity signIn(String email, String name, String nickname) {
        HomeActivity home = enterChurch();
        AuthKey key = member(home, email, name, nickname);
        new AppKeyManager(home).saveAppAuthKey(key.toJsonObject().toString());
        new AppUserManager(home).saveAppUserId(String.valueOf(StubServer.get().userByEmail(email).id));
        try {
            BaseChurchProfile church = ProfileHelper.getProfile(home);
            WelcomeFragment.saveBaseProfile(home, new BaseChurchProfile(church.getBc(), "08012345678", "gcm-1", "device-1", email, name));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        HomeActivity signedIn = Robolectric.buildActivity(HomeActivity.class).setup().get();
        allow(signedIn);
        return signedIn;
    }

    /** A verified member of church 74 with a profile, made through the app's helpers; its key. */
    public static AuthKey member(Context context, String email, String name, String nickname) {
        AuthenticateHelper auth = new AuthenticateHelper(context);
        Result<JsonObject> registered = new Result<>(), verified = new Result<>(), saved = new Result<>();
        auth.register(name, email, "secret1", registered);
        registered.get();
        auth.skipVerification(email, 74, verified);
        JsonObject credentials = verified.get().getAsJsonObject("data").getAsJsonObject("credentials").getAsJsonObject("data");
        AuthKey key = new AuthKey(credentials.get("token_key").getAsString(), credentials.get("token_secret").getAsString());
        AppKeyManager keys = new AppKeyManager(context);
        AuthKey before = keys.getCachedAuthKey();
        keys.saveAppAuthKey(key.toJsonObject().toString());
        new ProfileHelper(context).saveUserProfile("device-1", name, "08012345678", "1990-01-01", "MALE", nickname,
                "SINGLE", "gcm-1", "74", email, keys, saved);
        saved.get();
        if (before == null)
            keys.deleteAppAuthKey();
        else
            keys.saveAppAuthKey(before.toJsonObject().toString());
        return key;
    }

    /**
     * The system kills the app's process in the background, then brings the home screen back from
     * its saved state: its screens are made again through their no-argument constructors.
     */
    public static ActivityController<HomeActivity> restore(ActivityController<HomeActivity> run) {
        Bundle state = new Bundle();
        run.saveInstanceState(state).pause().stop().destroy();
        ActivityController<HomeActivity> restored = Robolectric.buildActivity(HomeActivity.class).setup(state);
        until(() -> true);
        return restored;
    }

    /** The user pulls the screen's list down to refresh it. */
    public static void refresh(View screen) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swipe_container))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The user picks a row of the side menu. */
    public static void drawer(HomeActivity home, int position) {
        ListView menu = (ListView) home.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        shadowOf(menu).performItemClick(position);
        until(() -> true);
    }

    /** The dialog on top, once it shows with the given view. */
    public static Dialog dialog(int viewId) {
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Types into a field of the dialog or screen. */
    public static void type(View root, int id, String text) {
        View field = root.findViewById(id);
        if (field instanceof com.rey.material.widget.EditText)
            ((com.rey.material.widget.EditText) field).setText(text);
        else
            ((TextView) field).setText(text);
    }

    /** A push as the host delivers it: the RECEIVE broadcast, then the service it starts. */
    public static void push(String type, String title, String content, String payload) {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("notification_type", type).putExtra("title", title).putExtra("content", content);
        if (payload != null)
            push.putExtra("payload", payload);
        app.sendBroadcast(push);
        until(() -> true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMMessageHandlerService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GCMMessageHandlerService.class, started).create().handleIntent();
        until(() -> true);
    }

    /** Whether the screen shows the text in a visible view. */
    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (!view.isShown())
            return false;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until the condition holds. */
    public static void until(BooleanSupplier condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A callback whose result the test waits for. */
    public static class Result<T> implements FutureCallback<T> {
        final AtomicReference<T> value = new AtomicReference<>();
        volatile boolean done;

        @Override
        public void onCompleted(Exception e, T result) {
            if (e != null)
                e.printStackTrace();
            value.set(result);
            done = true;
        }

        public T get() {
            until(() -> done);
            return value.get();
        }
    }

    public static JsonObject data(Result<JsonObject> result) {
        return result.get().getAsJsonObject("data");
    }
}
