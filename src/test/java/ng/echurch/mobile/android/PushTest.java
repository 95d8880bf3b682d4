/*
 * Robolectric tests of pushes given to Host.push after entering a church. A push posts a
 * notification, and a tap is played by building HomeActivity from the last intent saved in the
 * notification's contentIntent. The tests check which fragment or activity that intent opens for
 * content, for unusable payloads and for events. Type "0" with no text makes the app fetch the
 * church profile again and apply its theme. An event push also sets an alarm an hour before the
 * event starts, and firing it posts a reminder notification.
 */
package ng.echurch.mobile.android;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.List;

import ng.echurch.mobile.Host;
import ng.echurch.mobile.android.fragments.views.EventsFragment;
import ng.echurch.mobile.android.fragments.views.mediaviews.single.SingleAudioMediaFragment;
import ng.echurch.mobile.android.fragments.views.MediaFragment;
import ng.echurch.mobile.android_eng.engine.helpers.ion.ProfileHelper;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes as the host delivers them: content, the church profile refresh, and event reminders. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * A one-item array describing an audio upload (upload_type 1) with its file URL; the video
     * test reuses it with the file and type swapped.
     */
    private static final String SERMON = "[{\"id\":\"101\",\"upload_type\":1,\"message\":\"Sunday sermon\",\"downloads\":\"0\","
            + "\"file_path\":\"http://mobile-api.example/files/faith.mp3\",\"reference\":\"101\",\"amount\":0,"
            + "\"currency\":\"NGN\",\"created_at\":\"2016-05-01 10:20:30\"}]";

    private StubServer server;
    private Context app;

    @Before
    public void enter() {
        server = Host.start();
        Host.enterChurch();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Every notification posted so far, read from the shadow NotificationManager.
     */
    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The user taps the notification: HomeActivity opens with its intent. */
    private HomeActivity tap(Notification notification) {
        // The last saved intent of the PendingIntent is the one most recently sent through it.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntents()[shadowOf(notification.contentIntent).getSavedIntents().length - 1];
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private static Fragment screen(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void aContentPushIsPostedAndOpensItsItem() {
        Host.push("1", "New sermon", "Listen now", SERMON);
        Notification notification = posted().get(posted().size() - 1);
        // The notification's title is "eChurch", not the push's title; the push's message becomes
        // its text.
        assertEquals("eChurch", shadowOf(notification).getContentTitle().toString());
        assertEquals("Listen now", shadowOf(notification).getContentText().toString());
        // An audio payload opens SingleAudioMediaFragment.
        assertTrue(screen(tap(notification)) instanceof SingleAudioMediaFragment);

        Host.push("2", "New video", "Watch now", SERMON.replace("faith.mp3", "choir.mp4").replace("\"upload_type\":1", "\"upload_type\":2"));
        HomeActivity home = tap(posted().get(posted().size() - 1));
        // A video payload makes HomeActivity start a further activity, and its intent is handed to
        // VideoPlayerActivity.
        Intent video = shadowOf(home).getNextStartedActivity();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, video).setup().get();
        // The player's VideoView gets the file URL from the payload, so the mp4 swapped in above.
        assertEquals("http://mobile-api.example/files/choir.mp4", shadowOf((android.widget.VideoView) player.findViewById(R.id.video)).getVideoURIString());
    }

    @Test
    public void aPushWithAnUnusablePayloadOpensItsList() {
        Host.push("1", "Broken", "No payload", "not json");
        // Of the two pushes, only the last posted notification is tapped: an empty type with a
        // null payload, which opens MediaFragment.
        Host.push("", "Empty", "No type", null);
        assertTrue(screen(tap(posted().get(posted().size() - 1))) instanceof MediaFragment);
    }

    @Test
    public void aProfilePushBringsTheChurchsNewTheme() throws Exception {
        String church = "{\"church_id\":\"74\",\"name\":\"Grace Chapel Lagos\",\"vision\":\"A home for every family.\","
                + "\"mission\":\"To teach, to serve and to give.\",\"description\":\"A church in the heart of Lagos.\","
                + "\"twitter_handle\":\"gracechapel\",\"theme_id\":\"%s\",\"logo\":\"http://mobile-api.example/files/logo74.png\","
                + "\"epage\":\"grace-chapel\",\"pastor_name\":\"Pastor John Ade\",\"pastor_email\":\"pastor@gracechapel.example\","
                + "\"pastor_phone\":\"+2348000000074\",\"church_phone\":\"+2348000000001\",\"address\":\"12 Marina Road, Lagos\","
                + "\"split_code\":\"SPL_grace74\"}";
        // Seeds church 74 with theme_id 8 so the refresh has a new theme to pick up.
        server.seed("{\"churches\":[" + String.format(church, "8") + "]}");
        try {
            // Type "0" with no title, message or payload asks the app to reload the church
            // profile.
            Host.push("0", null, null, null);
            Host.until(() -> {
                try {
                    return "8".equals(ProfileHelper.getProfile(app).getTheme_id());
                } catch (Exception e) {
                    return false;
                }
            });
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // A new HomeActivity built after theme 8 is saved takes R.style.ThemeOrangeRed.
            assertEquals(R.style.ThemeOrangeRed, (int) shadowOf(home).callGetThemeResId());
        } finally {
            // Seeds church 74 back with theme_id 5 even if the test fails, so later tests see the
            // usual theme.
            server.seed("{\"churches\":[" + String.format(church, "5") + "]}");
        }
    }

    @Test
    public void anEventPushRemindsAnHourBeforeAndOpensTheEvents() throws Exception {
        // Type "8" is an event push whose payload gives the event's name, description and start
        // time.
        Host.push("8", "Harvest", "Harvest thanksgiving on Sunday", "[{\"event_name\":\"Harvest thanksgiving\","
                + "\"event_desc\":\"Come with your family.\",\"start_time\":\"2030-06-05 09:00:00\"}]");
        Notification notice = posted().get(posted().size() - 1);
        assertEquals("Harvest thanksgiving on Sunday", shadowOf(notice).getContentText().toString());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Host.until(() -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm reminder = alarms.getNextScheduledAlarm();
        // The alarm triggers one hour before start: a 09:00:00 start gives 08:00:00, parsed in the
        // default time zone as the app must have done.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2030-06-05 08:00:00").getTime(), (long) reminder.getTriggerAtMs());
        PendingIntent fire = reminder.operation;
        // Sending the alarm's PendingIntent plays the alarm firing.
        fire.send();
        // The reminder's text is "[Reminder]! " followed by the event name.
        Host.until(() -> posted().stream().anyMatch(n -> "[Reminder]! Harvest thanksgiving".equals(String.valueOf(shadowOf(n).getContentText()))));

        // Tapping the original event notification opens EventsFragment.
        assertTrue(screen(tap(notice)) instanceof EventsFragment);
    }
}
