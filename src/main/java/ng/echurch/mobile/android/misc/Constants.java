/*
 * Holds shared app constants: regex patterns, a key string, the ordered side-menu entries and
 * integer request codes for permissions.
 */
package ng.echurch.mobile.android.misc;

import java.util.ArrayList;
import java.util.regex.Pattern;

import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android_eng.engine.dt.SideMenuItem;

public class Constants {

    public static  final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
    /**
     * With matcher().matches() the whole input must be digits; with find() one digit anywhere is
     * enough. WORD behaves the same way for letters, digits and underscore.
     */
    public static  final Pattern DIGITS = Pattern.compile("\\d+");
    public static  final Pattern WORD = Pattern.compile("\\w+");

    public abstract static class Keys{
        public static final String MINT_KEY = "YOUR_MINT_KEY";
    }

    public abstract static class Data{
        /**
         * Menu entries appear in list order, at the positions HomeActivity switches on (9 leaves
         * the church). "Home" passes 0 in place of a drawable id.
         */
        public static ArrayList<SideMenuItem> sideMenuItems = new ArrayList<>();
        static {
            sideMenuItems.add(new SideMenuItem("Home", 0));
            sideMenuItems.add(new SideMenuItem("ePayment", R.drawable.credit_card));
            sideMenuItems.add(new SideMenuItem("Messages", R.drawable.message));
            sideMenuItems.add(new SideMenuItem("Media", R.drawable.media));
            sideMenuItems.add(new SideMenuItem("Talk to Pastor", R.drawable.talk));
            sideMenuItems.add(new SideMenuItem("Events", R.drawable.event));
            sideMenuItems.add(new SideMenuItem("Forum", R.drawable.forum));
            sideMenuItems.add(new SideMenuItem("Church Tweets", R.drawable.tweet));
            sideMenuItems.add(new SideMenuItem("About", R.drawable.about));
            sideMenuItems.add(new SideMenuItem("Leave Church", R.drawable.leave));

        }
    }

    /**
     * Distinct request codes for permission requests, so the result callback can tell which
     * request it is answering.
     */
    public class Permissions{
        public static final int ALL_PERMISSIONS = 1;
        public static final int READ_PHONE_STATE = 2;
        public static final int RECORD_AUDIO = 3;
        public static final int WRITE_EXTERNAL_STORAGE = 4;
        public static final int GET_ACCOUNTS = 5;
    }
}
