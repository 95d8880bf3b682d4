/*
 * Robolectric tests of the first launch and the church picker. They cover entering a church and a
 * later launch that goes straight to HomeActivity, and the welcome shown again after saved state
 * is restored. They also cover a picker destroyed while the church list is still pending, and the
 * search box that filters the picker's grid. Two tests hold the StubServer's monitor with
 * synchronized (server) while they act, so that the server's answer arrives only after the block
 * ends.
 */
package ng.echurch.mobile.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import com.etsy.android.grid.StaggeredGridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import ng.echurch.mobile.Host;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing the church, entering it, and the saved profile on the next launch. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Test
    public void enterChurchOpensHomeAndNextLaunchGoesStraightHome() {
        Host.start();
        HomeActivity home = Host.enterChurch();
        ListView feed = (ListView) home.findViewById(R.id.grid_view);
        // The feed's condition checks for a null adapter first, because the adapter may not be
        // attached yet when the home screen first shows.
        Host.until(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 0);

        FirstActivity again = Host.launch();
        // Once a church has been entered, a second launch finishes FirstActivity straight away and
        // starts HomeActivity.
        assertTrue(again.isFinishing());
        Host.next(again, HomeActivity.class);
    }

    @Test
    public void theWelcomeComesBackAfterTheProcessIsKilled() {
        Host.start();
        // The package manager's launch intent is the same intent a launcher tap would send.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<FirstActivity> run = Robolectric.buildActivity(FirstActivity.class, launch).setup();
        Host.allow(run.get());
        Host.until(() -> run.get().findViewById(R.id.enterEchurchButton) != null);
        Bundle state = new Bundle();
        // Saving the instance state before pause, stop and destroy gives the bundle that
        // setup(state) hands to the new activity, as when a killed process is restored.
        run.saveInstanceState(state).pause().stop().destroy();
        FirstActivity restored = Robolectric.buildActivity(FirstActivity.class, launch).setup(state).get();
        assertTrue(Host.shows(restored, "Welcome to Grace Chapel Lagos! Tap below to enter your church."));
    }

    @Test
    public void aPickerLeftBeforeTheChurchesArriveDropsThem() {
        StubServer server = Host.start();
        // Holding the server's monitor keeps its answer back until the picker has already been
        // destroyed.
        synchronized (server) {
            Robolectric.buildActivity(FirstActivity.class).setup().pause().stop().destroy();
        }
        // The test then lets one second pass (1,000,000,000 ns) so the late church list arrives at
        // a destroyed picker; it passes if nothing throws.
        long end = System.nanoTime() + 1_000_000_000L;
        Host.until(() -> System.nanoTime() > end);
    }

    @Test
    public void searchFiltersTheChurchGrid() {
        StubServer server = Host.start();
        Host.enterChurch();
        // Deleting HANDYPACK removes the saved profile (EngineStoreTest shows getProfile then
        // throws), so this launch shows the picker instead of going home.
        RuntimeEnvironment.getApplication().deleteDatabase("HANDYPACK");
        FirstActivity picker;
        StaggeredGridView grid;
        // The server holds its answer, so the picker shows the churches of the last load.
        synchronized (server) {
            picker = Host.launch();
            grid = (StaggeredGridView) picker.findViewById(R.id.grid_view);
            // Within the lock the grid can only show the single church kept from the last load.
            assertEquals(1, grid.getAdapter().getCount());
            Menu menu = shadowOf(picker).getOptionsMenu();
            assertEquals("Search Church", menu.getItem(0).getTitle().toString());
            // The first options item is the search action; running it puts the search field in the
            // action bar's custom view.
            menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
            EditText search = (EditText) picker.getSupportActionBar().getCustomView().findViewById(R.id.edtSearch);
            search.setText("hope");
            // "hope" matches no church, so the grid empties.
            assertEquals(0, grid.getAdapter().getCount());
            search.setText("GRACE");
            // "GRACE" in capitals still matches the one church, so the filter ignores case.
            assertEquals(1, grid.getAdapter().getCount());
        }
        FirstActivity chosen = picker;
        // After the lock is released, the picker must go on to show the welcome note.
        Host.until(() -> chosen.findViewById(R.id.welcomenote) != null);
    }
}
