/*
 * Tests the events, tweets and about screens reached through HomeActivity's drawer, with a fresh
 * server and church entry before each test. Screens are found as the fragment in R.id.container,
 * and the about screen's pages as child fragments of AboutFragment picked by type. Lists are read
 * through their adapters once Host.until sees the expected count. Maps are checked through
 * AirMapView's markers, centre and zoom. Host.restore is used to check that drawer screens, and a
 * map opened from an event, come back after the activity is rebuilt.
 */
package ng.echurch.mobile.android;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.airbnb.android.airmapview.AirMapView;
import com.etsy.android.grid.StaggeredGridView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ng.echurch.mobile.Host;
import ng.echurch.mobile.android.fragments.views.AboutFragment;
import ng.echurch.mobile.android.fragments.views.aboutviews.single.AboutChurchFragment;
import ng.echurch.mobile.android.fragments.views.aboutviews.single.AbouteChurchFragment;
import ng.echurch.mobile.android.fragments.views.eventviews.single.MapFragment;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Events with their map, the church's tweets, and about the church. */
@RunWith(RobolectricTestRunner.class)
public class EventsTweetsAboutTest {

    private HomeActivity home;

    @Before
    public void enter() {
        Host.start();
        home = Host.enterChurch();
    }

    private Fragment screen() {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Casts without checking, so an id that is missing or not a TextView makes the test fail with
     * an exception.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void eventsAndTheirPlaceOnTheMap() {
        Host.drawer(home, 5);
        StaggeredGridView events = (StaggeredGridView) screen().getView().findViewById(R.id.grid_view);
        // Events arrive from the server, so the test waits until the grid's adapter holds both.
        Host.until(() -> events.getAdapter().getCount() == 2);
        View row = events.getAdapter().getView(1, null, events);
        assertEquals("Harvest thanksgiving", text(row, R.id.title));
        assertEquals("Theme : Come with your family.", text(row, R.id.desc));
        assertEquals("Date : Sunday, June 5, 2016", text(row, R.id.time));
        assertEquals("Venue : Church auditorium", text(row, R.id.venue));

        // Item 0 has no location, so clicking it only shows a toast. Item 1 has one and replaces
        // the screen with MapFragment.
        shadowOf(events).performItemClick(0);
        assertEquals("Location Not Set!", Host.toast());
        shadowOf(events).performItemClick(1);
        Host.until(() -> screen() instanceof MapFragment);
        AirMapView map = (AirMapView) screen().getView().findViewById(R.id.map_view);
        // The map must hold one marker titled with the event, be centred on the event's
        // coordinates to within 1e-9 degrees, and use zoom 15.
        Host.until(() -> map.getMarkers().size() == 1);
        assertEquals("Harvest thanksgiving", map.getMarkers().get(0).getTitle());
        assertEquals(6.4541, map.getCenter().latitude, 1e-9);
        assertEquals(3.3947, map.getCenter().longitude, 1e-9);
        assertEquals(15, map.getZoom());
    }

    @Test
    public void screensComeBackAfterTheProcessIsKilled() {
        // With an auth key saved, drawer entries that need login open their own screens here
        // instead of the log-in activity.
        new AppKeyManager(home).saveAppAuthKey("{\"auth_key\":\"k\",\"auth_secret\":\"s\"}");
        for (int position : new int[]{0, 2, 4, 5, 7, 8}) {
            ActivityController<HomeActivity> run = Robolectric.buildActivity(HomeActivity.class).setup();
            Host.drawer(run.get(), position);
            Fragment shown = run.get().getSupportFragmentManager().findFragmentById(R.id.container);
            // For each position, the fragment class shown before Host.restore must also be the one
            // shown after it.
            HomeActivity restored = Host.restore(run).get();
            assertEquals(shown.getClass(), restored.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        }

        // The key is then deleted and the event-to-map steps are repeated on a new activity, so
        // that the restore is checked on the map screen too.
        new AppKeyManager(home).deleteAppAuthKey();
        ActivityController<HomeActivity> run = Robolectric.buildActivity(HomeActivity.class).setup();
        home = run.get();
        Host.drawer(home, 5);
        StaggeredGridView events = (StaggeredGridView) screen().getView().findViewById(R.id.grid_view);
        Host.until(() -> events.getAdapter().getCount() == 2);
        shadowOf(events).performItemClick(1);
        Host.until(() -> screen() instanceof MapFragment);
        home = Host.restore(run).get();
        AirMapView map = (AirMapView) screen().getView().findViewById(R.id.map_view);
        Host.until(() -> map.getMarkers().size() == 1);
        assertEquals("Harvest thanksgiving", map.getMarkers().get(0).getTitle());
    }

    @Test
    public void churchTweets() {
        Host.drawer(home, 7);
        ListView tweets = (ListView) screen().getView().findViewById(R.id.tweets);
        Host.until(() -> tweets.getAdapter().getCount() == 2);
        assertEquals("Harvest thanksgiving is on June 5th.", tweets.getAdapter().getItem(0));
        // The progress bar must be GONE once the tweets are listed.
        assertEquals(View.GONE, screen().getView().findViewById(R.id.mProgressBar).getVisibility());
    }

    private Fragment page(Class<? extends Fragment> type) {
        // Returns the first child page of the given type, or throws an AssertionError naming the
        // type so the test fails clearly.
        for (Fragment f : ((AboutFragment) screen()).getChildFragmentManager().getFragments())
            if (type.isInstance(f))
                return f;
        throw new AssertionError("no page " + type);
    }

    @Test
    public void aboutTheChurchAndSharing() {
        Host.drawer(home, 8);
        View church = page(AboutChurchFragment.class).getView();
        assertEquals("Grace Chapel Lagos", text(church, R.id.churchname));
        assertEquals("Pastor John Ade", text(church, R.id.pastorname));
        assertEquals("@gracechapel", text(church, R.id.churchtwitterhandle));
        assertTrue(text(page(AbouteChurchFragment.class).getView(), R.id.abouteChurch).contains("eChurch brings your church"));

        // Options menu item 0 shares through an ACTION_CHOOSER intent. The fab on
        // AbouteChurchFragment's page does the same, and the wrapped intent's text must contain
        // the app's package name.
        Menu menu = shadowOf(home).getOptionsMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        page(AbouteChurchFragment.class).getView().findViewById(R.id.fab).performClick();
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("ng.echurch.mobile.android"));

        // Clicking the twitter handle must switch the container to TweetUpdatesFragment.
        church.findViewById(R.id.churchtwitterhandle).performClick();
        Host.until(() -> screen() instanceof ng.echurch.mobile.android.fragments.views.TweetUpdatesFragment);
    }

    @Test
    public void missingChurchDetailsReadNotUpdatedYet() throws Exception {
        // A second church profile has an empty mission and no pastor key, and is shown directly in
        // a new AboutChurchFragment. Both details must read Not updated yet, while the vision that
        // is set shows unchanged.
        BaseChurchProfile hope = new BaseChurchProfile(new JSONObject("{\"church_id\":\"75\",\"name\":\"Hope Assembly\","
                + "\"vision\":\"Hope for all.\",\"mission\":\"\",\"description\":\"\",\"twitter_handle\":\"hopeassembly\","
                + "\"theme_id\":\"7\",\"logo\":\"http://mobile-api.example/files/logo75.png\",\"epage\":\"hope-assembly\","
                + "\"email\":\"\",\"gcm_id\":\"\",\"device_id\":\"d\"}"));
        home.getSupportFragmentManager().beginTransaction().replace(R.id.container, new AboutChurchFragment(hope)).commit();
        Host.until(() -> screen() instanceof AboutChurchFragment);
        View church = screen().getView();
        assertEquals("Hope for all.", text(church, R.id.churchvision));
        assertEquals("Not updated yet", text(church, R.id.churchmission));
        assertEquals("Not updated yet", text(church, R.id.pastorname));
    }
}
