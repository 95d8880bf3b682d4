/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package ng.echurch.mobile.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ng.echurch.mobile.android.permission.C2D_MESSAGE";
    }
}
