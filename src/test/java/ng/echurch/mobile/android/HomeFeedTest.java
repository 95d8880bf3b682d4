/*
 * Robolectric tests open a church's home screen against a StubServer and check the home feed list.
 * They cover how rows render, what a refresh reloads, and which screen or activity each row type
 * opens. They also cover a guest paying, a devotional list that fails to load, a start with no
 * network, and a feed answer that arrives after the user has moved on. The @Before method sets
 * server, home and feed for every test, and tap empties the back stack so the feed is showing
 * again for the next row.
 */
package ng.echurch.mobile.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.etsy.android.grid.StaggeredGridView;
import com.koushikdutta.ion.Ion;

import ng.echurch.mobile.Host;
import ng.echurch.mobile.android.fragments.views.DevotionalsFragment;
import ng.echurch.mobile.android.fragments.views.EPaymentFragment;
import ng.echurch.mobile.android.fragments.views.EventsFragment;
import ng.echurch.mobile.android.fragments.views.ReadPdfFragment;
import ng.echurch.mobile.android.fragments.views.WelcomeFragment;
import ng.echurch.mobile.android.fragments.views.mediaviews.single.SingleAudioMediaFragment;
import ng.echurch.mobile.android.fragments.views.mediaviews.single.SinglePictureMediaFragment;
import ng.echurch.mobile.android.fragments.views.single.SingleMessageFragment;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home feed: its rows, refresh, and what a tap opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    private StubServer server;
    private HomeActivity home;
    private ListView feed;

    /**
     * Every test starts with a fresh server and a church entered. Waiting for a non-empty adapter
     * lets each test look rows up by title straight away.
     */
    @Before
    public void openHome() {
        server = Host.start();
        home = Host.enterChurch();
        Host.allow(home);
        feed = (ListView) home.findViewById(R.id.grid_view);
        Host.until(() -> feed.getAdapter().getCount() > 0);
    }

    /**
     * Builds each row view in turn and returns the first position whose title text matches. If no
     * row matches, it throws an AssertionError.
     */
    static int position(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(title))
                return i;
        }
        throw new AssertionError("no row " + title);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowViewsPriceAndCommentsAndRefreshReloads() throws Exception {
        // The expected texts for this row: 3 views in desc, a price of 500.00NGN and an empty
        // comments count.
        View paid = feed.getAdapter().getView(position(feed, "Midweek teaching: Hope"), null, feed);
        assertEquals("3 views", text(paid, R.id.desc));
        assertEquals("500.00NGN", text(paid, R.id.pricing));
        assertEquals("", text(paid, R.id.comments_count));

        // The row's Notification supplies the id for updateViewCount, and viewed.get() is called
        // before the refresh. The reloaded row must then read 4 views, one more than the 3 checked
        // above.
        String id = ((ng.echurch.mobile.android_eng.data.Notification) feed.getAdapter().getItem(position(feed, "Midweek teaching: Hope"))).getID();
        Host.Result<com.google.gson.JsonObject> viewed = new Host.Result<>();
        ng.echurch.mobile.android_eng.engine.helpers.ion.PostHelper.updateViewCount(home, id, viewed);
        viewed.get();
        Host.refresh(home.getWindow().getDecorView());
        Host.until(() -> text(feed.getAdapter().getView(position(feed, "Midweek teaching: Hope"), null, feed), R.id.desc).equals("4 views"));
    }

    /** Taps the row, waits for the screen it opens, and goes back to the feed. */
    private void tap(String title, Class<? extends Fragment> opens) {
        shadowOf(feed).performItemClick(position(feed, title));
        Host.until(() -> opens.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.container)));
        // popBackStackImmediate with a null name and POP_BACK_STACK_INCLUSIVE pops every entry at
        // once. The feed is then in the container again before the next tap.
        home.getSupportFragmentManager().popBackStackImmediate(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Test
    public void tapOpensEachItemByItsType() {
        tap("Sunday sermon: Faith", SingleAudioMediaFragment.class);
        tap("Harvest 2016", SinglePictureMediaFragment.class);
        tap("May newsletter", ReadPdfFragment.class);
        tap("Morning devotion: Psalm 23", ReadPdfFragment.class);
        tap("<p>Prayer meeting holds on Wednesday.</p>", SingleMessageFragment.class);
        tap("Midweek teaching: Hope", EPaymentFragment.class);
        // This row starts VideoPlayerActivity instead of replacing the container, so the check
        // reads the component of the next started activity.
        shadowOf(feed).performItemClick(position(feed, "Choir ministration"));
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGuestWhoLogsInFromThePaymentFormCanPay() {
        shadowOf(feed).performItemClick(position(feed, "Midweek teaching: Hope"));
        Host.until(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EPaymentFragment);
        View form = home.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        form.findViewById(R.id.pay).performClick();
        // With no saved key, Pay starts an activity whose intent carries login_intent. Clearing
        // the recorded starts means the second check sees only what the next click does.
        assertTrue(shadowOf(home).getNextStartedActivity().hasExtra("login_intent"));
        shadowOf(home).clearNextStartedActivities();
        // Once a key is saved, the same button must start no activity.
        new AppKeyManager(home).saveAppAuthKey("{\"auth_key\":\"k\",\"auth_secret\":\"s\"}");
        form.findViewById(R.id.pay).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aDevotionalListThatFailsToLoadStopsItsSpinner() throws Exception {
        // A profile built from inline JSON is handed straight to DevotionalsFragment. The load
        // must end with the no-content toast and the swipe spinner stopped.
        BaseChurchProfile unknown = new BaseChurchProfile(new JSONObject("{\"church_id\":\"76\",\"name\":\"Hope\",\"vision\":\"\","
                + "\"mission\":\"\",\"description\":\"\",\"twitter_handle\":\"\",\"theme_id\":\"7\",\"logo\":\"\",\"epage\":\"hope\","
                + "\"email\":\"\",\"gcm_id\":\"\",\"device_id\":\"d\"}"));
        home.getSupportFragmentManager().beginTransaction().replace(R.id.container, new DevotionalsFragment(unknown)).commit();
        Host.until(() -> "No Content Available Yet!".equals(Host.toast()));
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.swipe_container)).isRefreshing());
    }

    @Test
    public void offlineListsStoredPushesAndAWordlessIdOpensItsList() {
        // Host.push stores a push that carries one devotional upload. With the active network
        // cleared, a freshly built HomeActivity must list only that stored push.
        Host.push("5", "Devotions", "Evening devotions are up", "[{\"id\":\"9001\",\"upload_type\":5,\"message\":\"Evening\","
                + "\"downloads\":\"0\",\"file_path\":\"http://mobile-api.example/files/john3.pdf\",\"reference\":\"-\","
                + "\"amount\":0,\"currency\":\"NGN\",\"created_at\":\"2016-05-06 10:00:00\"}]");
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        feed = (ListView) home.findViewById(R.id.grid_view);
        Host.until(() -> feed.getAdapter().getCount() == 1);
        assertEquals("Evening devotions are up", text(feed.getAdapter().getView(0, null, feed), R.id.title));
        shadowOf(feed).performItemClick(0);
        // Tapping the stored push opens DevotionalsFragment, whose list must hold two items.
        Host.until(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DevotionalsFragment);
        StaggeredGridView list = (StaggeredGridView) home.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.grid_view);
        Host.until(() -> list.getAdapter().getCount() == 2);
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException when no activity
        // resolves an intent. Opening the PDF therefore leads to the no-viewer toast.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(list).performItemClick(0);
        Host.until(() -> "No Application available to view PDF".equals(Host.toast()));
    }

    @Test
    public void anEmptyFeedThatAnswersAfterTheUserLeftForAnotherScreenKeepsTheAppRunning() throws Exception {
        // A different base profile is saved before the next activity is built.
        WelcomeFragment.saveBaseProfile(home, new BaseChurchProfile(new JSONObject("{\"church_id\":\"75\",\"name\":\"Hope Assembly\","
                + "\"vision\":\"\",\"mission\":\"\",\"description\":\"\",\"twitter_handle\":\"\",\"theme_id\":\"7\","
                + "\"logo\":\"http://mobile-api.example/files/logo75.png\",\"epage\":\"hope-assembly\",\"email\":\"\",\"gcm_id\":\"\",\"device_id\":\"d\"}")));
        ActivityController<HomeActivity> run = Robolectric.buildActivity(HomeActivity.class);
        HomeActivity hope = run.get();
        // The server answers nothing while the test holds it, so the empty feed lands after the
        // user has left for the events.
        synchronized (server) {
            run.setup();
            Host.drawer(hope, 5);
            assertTrue(hope.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EventsFragment);
        }
        // When Ion has no pending request left for the activity, the empty feed has landed, and
        // the events screen must still be shown.
        Host.until(() -> Ion.getDefault(hope).getPendingRequestCount(hope) == 0);
        assertTrue(hope.getSupportFragmentManager().findFragmentById(R.id.container).getView().isShown());
    }
}
