package ng.echurch.mobile.android;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ng.echurch.mobile.Host;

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
        Host.until(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 0);

        FirstActivity again = Host.launch();
        assertTrue(again.isFinishing());
        Host.next(again, HomeActivity.class);
    }
}
