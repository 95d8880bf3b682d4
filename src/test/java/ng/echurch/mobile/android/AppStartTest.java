/*
 * Checks a first launch. With the server started, FirstActivity is built from the launcher intent
 * for the app's package, and its welcome note must name the church the server returns.
 */
package ng.echurch.mobile.android;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ng.echurch.mobile.Host;

import static org.junit.Assert.assertTrue;

/** A new install started from the launcher picks church 74 from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensChurchPickerWithChurch74() {
        Host.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ng.echurch.mobile.android");
        Activity first = Robolectric.buildActivity(FirstActivity.class, launch).setup().get();
        // The test waits until the welcome note view exists before reading it.
        Host.until(() -> first.findViewById(R.id.welcomenote) != null);
        String note = ((TextView) first.findViewById(R.id.welcomenote)).getText().toString();
        // The note text is also the assertion message, so a failure shows what was displayed.
        assertTrue(note, note.contains("Grace Chapel Lagos"));
    }
}
