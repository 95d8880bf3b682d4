/*
 * Entry screen that decides where the app starts. With a login_intent extra it shows
 * FirstFragment. Otherwise it shows ChooseChurchFragment when no profile is stored, or forwards a
 * logged-in user to HomeActivity and closes itself. Before any of this it sets the theme and
 * starts Fabric with Twitter, adding Crashlytics only in non-debug builds. Its context is wrapped
 * by Calligraphy so views use the app's fonts.
 */
package ng.echurch.mobile.android;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import ng.echurch.mobile.android.fragments.views.ChooseChurchFragment;
import ng.echurch.mobile.android.fragments.views.FirstFragment;
import ng.echurch.mobile.android.misc.Miscellaneous;
import ng.echurch.mobile.android_eng.engine.helpers.ion.ProfileHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FirstActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the window and inflated views pick it up.
        setTheme(R.style.ThemeRoyalBlue);
        TwitterAuthConfig authConfig = new TwitterAuthConfig(getString(R.string.t_key),
                getString(R.string.t_secret));
        // Debug builds skip Crashlytics, so their crashes are not reported.
        if (Miscellaneous.isDebugVersion(this)) {
            Fabric.with(this, new Twitter(authConfig));
        } else {
            Fabric.with(this, new Twitter(authConfig), new Crashlytics());
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        // A login_intent extra shows FirstFragment whatever the login state, once: a recreated
        // activity's fragment manager already holds it.
        if (getIntent().hasExtra("login_intent")) {
            if (savedInstanceState == null)
                getSupportFragmentManager().beginTransaction().add(R.id.container, new FirstFragment())
                        .commitAllowingStateLoss();
        } else {
            if (!isLoggedIn()) {
                if (savedInstanceState == null) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.container, new ChooseChurchFragment()).commitAllowingStateLoss();
                }
            } else {
                // Finishing before starting HomeActivity removes this screen from the back stack,
                // so pressing Back from home does not return here.
                finish();
                startActivity(new Intent(this, HomeActivity.class));
            }
        }
    }

    /**
     * Returns a new, uncommitted support fragment transaction; the caller must add its changes and
     * commit it.
     */
    public FragmentTransaction getFragmentTransaction() {
        return getSupportFragmentManager().beginTransaction();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy must wrap the base context so that text views inflated in this activity get
        // the configured default font.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    public void onBackPressed() {
        // Back pops one entry from the platform fragment manager's back stack when it holds any;
        // otherwise the default behaviour runs.
        FragmentManager fm = getFragmentManager();

        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Counts the user as logged in when ProfileHelper returns a profile; any exception while
     * reading it is printed and treated as logged out.
     */
    private boolean isLoggedIn() {
        boolean result = false;
        try {
            if (ProfileHelper.getProfile(this) != null) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
