/*
 * Application subclass whose startup only runs the platform's default onCreate.
 */
package ng.echurch.mobile.android_eng;

import android.app.Application;

public class EChurch_Engine extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
