package ng.echurch.mobile.android.fragments.views;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import ng.echurch.mobile.android.HomeActivity;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.helpers.ion.ProfileHelper;

/**
 * Helps the screens with their host activity: the action bar's title, the activity itself, and
 * the HTML page a message is shown in. Made with the activity, never added as a screen.
 */
public class HelperFragment extends Fragment {

    private Activity activity;

    public HelperFragment(Activity activity) {
        this.activity = activity;
    }

    public void restoreActionBar(String title) {
        ActionBar actionBar = getActionBar();
        if (actionBar == null)
            return;
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
    }

    public ActionBar getActionBar() {
        return activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
    }

    public HomeActivity getHomeActivity() {
        return (HomeActivity) activity;
    }

    /**
     * The saved church profile, or null when none is saved: what a screen that the framework
     * re-created through its no-argument constructor reads instead of the one it was given.
     */
    public BaseChurchProfile getSavedProfile() {
        try {
            return ProfileHelper.getProfile(activity);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A whole page around the message's HTML, in the app's font, with images fitted to the
     * screen.
     */
    public static String styleHtml(String html) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width\"/><style>"
                + "@font-face{font-family:roboto;src:url('fonts/roboto_regular.ttf')}"
                + "body{font-family:roboto,sans-serif;margin:12px;line-height:1.4}"
                + "img{max-width:100%;height:auto}</style></head><body>"
                + (html == null ? "" : html) + "</body></html>";
    }
}
