/*
 * Runs at application start on top of the engine's base class and makes the bundled Roboto Regular
 * face Calligraphy's default font, looked up through the fontPath attribute.
 */
package ng.echurch.mobile.android;

import android.app.PendingIntent;

import ng.echurch.mobile.android_eng.EChurch_Engine;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class EApplication extends EChurch_Engine {

    @Override
    public void onCreate() {
        super.onCreate();
        CalligraphyConfig.initDefault("fonts/roboto_regular.ttf", R.attr.fontPath);
    }

    public static class Constants {
        public static PendingIntent intent;
    }
}
