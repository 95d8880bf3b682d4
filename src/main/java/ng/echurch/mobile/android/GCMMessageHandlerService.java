/*
 * Handles each push message the wakeful receiver hands over, on the IntentService worker thread,
 * and releases the receiver's wake lock when done. A notification_type extra of 0, or one that is
 * not a number, refreshes the cached church profile from the server. Type 8 is an event notice
 * that also schedules a reminder one hour before the event through AlarmManager. Any other
 * positive type is stored through NotificationStorageHandler and then shown. Notifications are
 * built by getNotification and posted by showNotification, and the cached profile lives in
 * AppCache under BASE_PROFILE, read by getProfile and rewritten by saveBaseProfile.
 */
package ng.echurch.mobile.android;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.Calendar;
import java.util.Date;

import ng.echurch.mobile.android.misc.TimeParser;
import ng.echurch.mobile.android_eng.data.Notification;
import ng.echurch.mobile.android_eng.data.storage.handler.NotificationStorageHandler;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.handypack.AppCache;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMMessageHandlerService extends IntentService {

    /**
     * Assigned as a side effect of getNotification; showNotification reads it only after that
     * call, so it must not be used before a notification has been built.
     */
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    /**
     * Every shown notification uses this one ID, so each new message replaces the previous one in
     * the shade rather than stacking.
     */
    public static final int NOTIFICATION_ID = 57659651;
    /**
     * Holds the PendingIntent of the latest reminder alarm set by scheduleNotification.
     */
    PendingIntent pendingIntent;

    /**
     * Extra keys put on the HomeActivity intent: the numeric notification type and, when present,
     * the payload object as a JSON string.
     */
    public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
    public static final String PAYLOAD = "PAYLOAD";

    /**
     * IntentService uses this name for its worker thread, where intents are handled one at a time.
     */
    public GCMMessageHandlerService() {
        super("GCMMessageHandlerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        // The GCM message type read off the intent lets the branches below tell send errors and
        // deletion notices apart from real messages.
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // With no extras nothing is handled and control falls through to the wake lock release at
        // the end; the send-error and deleted branches likewise do nothing.
        if (!extras.isEmpty()) {
            /**
             * GCM indicates that the GCM server failed to send the message to it's
             * intended recipient.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

                /** GCM has deleted one or more messages on the device.
                 * This indicates that too many messages were sent while the device was offline,
                 * causing some GCM messages to be deleted.
                 */
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

                /** The device has just received a normal message from GCM server.
                 *
                 */
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                String not_type = extras.getString("notification_type");
                if (not_type == null) {
                    // The early return would skip the release at the end of the method, so the
                    // wake lock is released here first.
                    EchurchGCMBroadcastReceiver.completeWakefulIntent(intent);
                    return;
                }

                // A type that is not a number, such as "abc", "" or one too long for an int, stays
                // 0 and takes the profile-refresh path.
                int notification_type = 0;
                if (TextUtils.isDigitsOnly(not_type)) {
                    try {
                        notification_type = Integer.parseInt(not_type);
                    } catch (NumberFormatException e) {
                        Log.e("Error", "Bad notification type " + not_type);
                    }
                }

                // Type 0 asks for the cached church profile to be refreshed; this path posts no
                // user-visible notification.
                if (notification_type == 0) {
                    final BaseChurchProfile base_profile = getProfile();
                    // Without a cached profile there is no church ID to send, so the refresh is
                    // skipped and only logged.
                    if (base_profile != null) {
                        AppKeyManager keyManager = new AppKeyManager(getApplicationContext());
                        try {

                            // When a cached auth key exists, its key and secret are sent and the
                            // church ID header is empty. Without one, both key headers are empty
                            // and the profile's church ID identifies the caller. The request runs
                            // asynchronously, and onHandleIntent does not wait for this callback
                            // before releasing the wake lock.
                            Ion.with(getApplicationContext()).load("https://mobile-prod.api.service.example/church/profile")
                                    .addHeader("Authorization-Key", keyManager.getCachedAuthKey() != null ? keyManager.getCachedAuthKey().getAuth_key() : "")
                                    .addHeader("Authorization-Secret", keyManager.getCachedAuthKey() != null ? keyManager.getCachedAuthKey().getAuth_secret() : "")
                                    .addHeader("Authorization-Church-ID", keyManager.getCachedAuthKey() == null ? base_profile.getChurch_id() : "")
                                    .asString().setCallback(new FutureCallback<String>() {
                                @Override
                                public void onCompleted(Exception e, String result) {
                                    // A thrown error and a null body are both treated as a network
                                    // failure and leave the cached profile unchanged.
                                    if (e == null && result != null) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            // Fields come from the nested data object; a missing
                                            // required key throws and is logged, so the profile is
                                            // saved only when all of them are present.
                                            jsonObject = jsonObject.getJSONObject("data");

                                            base_profile.setePage(jsonObject.getString("epage"));
                                            base_profile.setTheme_id(jsonObject.getString("theme_id"));
                                            base_profile.setName(jsonObject.getString("name"));
                                            // The pastor fields are optional and fall back to the
                                            // four-letter string "null", not a Java null, when
                                            // absent.
                                            base_profile.setPastorName(jsonObject.optString("pastor_name", "null"));
                                            base_profile.setPastorEmail(jsonObject.optString("pastor_email", "null"));
                                            base_profile.setPastorNumber(jsonObject.optString("pastor_phone", "null"));
                                            base_profile.setVision(jsonObject.getString("vision"));
                                            base_profile.setMission(jsonObject.getString("mission"));
                                            base_profile.setDescription(jsonObject.getString("description"));
                                            base_profile.setTwitter_handle(jsonObject.getString("twitter_handle"));
                                            // The profile's string form is written back under
                                            // BASE_PROFILE, the same entry getProfile parses as
                                            // JSON.
                                            saveBaseProfile(base_profile.toString());
                                        } catch (Exception ex) {
                                            Log.e("Error", "Response Passing error", ex);
                                        }
                                    } else {
                                        Log.e("Error", "Network error");
                                    }
                                }
                            });

                        } catch (Exception e) {
                            Log.e("Error", "About error", e);
                        }
                    } else {
                        Log.e("Error", "BaseProfile Is Null");
                    }
                } else if (notification_type > 0) {
                    // Only digit strings are parsed above, so the type is never negative here. The
                    // title extra becomes the expanded big text and content the one-line text,
                    // while the notification's own title is always the app name.
                    String title = extras.getString("title");
                    String notification_content = extras.getString("content");

                    // Type 8 is an event: the payload is a JSON array whose first object must
                    // carry start_time, event_name and event_desc.
                    if(notification_type == 8){
                        try{
                            String payload = extras.getString("payload");
                            JSONArray jsonArray = new JSONArray(payload);
                            final JSONObject jsonObject = jsonArray.getJSONObject(0);

                            String startTime = jsonObject.getString("start_time");
                            final String eventName = jsonObject.getString("event_name");
                            String eventDesc = jsonObject.getString("event_desc");

                            Date date = TimeParser.toDate(startTime);

                            // One hour is taken off the parsed start time, so an event starting at
                            // 18:00 gets its reminder alarm at 17:00.
                            final Calendar cal = Calendar.getInstance();
                            cal.setTime(date);
                            //offset by one hour

                            cal.add(Calendar.HOUR, -1);

                            // The reminder is scheduled from a separate thread after a 5 s pause,
                            // while the event notice below is shown without waiting. The service
                            // waits for that thread before it releases the wake lock.
                            Thread thread = new Thread(){
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(5000);
                                        // The reminder reuses type 8 and the same payload, so
                                        // tapping it opens HomeActivity with the event data just
                                        // as the first notice does. cal.getTimeInMillis() is an
                                        // absolute wall-clock time, not a delay.
                                        scheduleNotification(getNotification(8, "[Reminder]!", "[Reminder]! "+eventName, jsonObject.toString()).getNotification(), cal.getTimeInMillis());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };

                            thread.start();

                            // The event notice is posted while the reminder thread is still
                            // sleeping.
                            showNotification(notification_type, title, notification_content, jsonObject.toString());
                            // Joining keeps onHandleIntent running, and so keeps the wake lock
                            // held, through the 5 s sleep and the alarm scheduling.
                            thread.join();
                        }catch (Exception e){
                            // A malformed payload throws here before the thread starts, so neither
                            // the notice nor the reminder is posted, and the raw extras are logged
                            // for inspection.
                            e.printStackTrace();
                            Log.e("Extras", extras.toString());
                        }
                    }else{
                        try {
                            // Other types expect a payload array whose first object describes an
                            // upload. The amount and upload_type keys must be integers, and every
                            // listed key must exist; otherwise a JSONException is thrown.
                            String payload = extras.getString("payload");
                            JSONArray jsonArray = new JSONArray(payload);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            String created_at = jsonObject.getString("created_at");
                            String file_path = jsonObject.getString("file_path");
                            String reference = jsonObject.getString("reference");
                            int price = jsonObject.getInt("amount");
                            int upload_type = jsonObject.getInt("upload_type");
                            String currency = jsonObject.getString("currency");
                            String notification_id = jsonObject.getString("id");
                            String file_name = jsonObject.getString("downloads");
                            Notification notification = new Notification(upload_type, notification_content, file_name, reference,
                                    created_at, file_path, jsonObject.toString(), price, currency, notification_id);
                            // The record is stored before the notification is posted, so it is
                            // already saved when the user taps through.
                            NotificationStorageHandler.saveNotification(getApplicationContext(), notification.toJSON());

                            showNotification(notification_type, title, notification_content, jsonObject.toString());
                        } catch (JSONException je) {
                            // On a bad payload nothing is stored, but the notification is still
                            // shown, with no PAYLOAD extra because the payload argument is null.
                            showNotification(notification_type, title, notification_content, null);
                            je.printStackTrace();
                        }
                    }
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        EchurchGCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Removing the old entry is best effort: a failure there is printed and the new bytes are
     * still written, in the platform default charset that new String in getProfile also uses.
     */
    void saveBaseProfile(String data){
        AppCache appCache = new AppCache(getApplicationContext());
        try{
            appCache.removeData("BASE_PROFILE");
        }catch (Exception e){
            e.printStackTrace();
        }
        appCache.putData("BASE_PROFILE", data.getBytes());
        Log.i("Data", "BaseProfileUpdate Successful!");
    }

    /**
     * Returns the cached profile, or null when the BASE_PROFILE entry is empty or does not parse
     * as JSON for BaseChurchProfile; callers must check for null.
     */
    BaseChurchProfile getProfile(){
        AppCache appCache = new AppCache(getApplicationContext());
        String data = new String(appCache.getData("BASE_PROFILE"));
        if(!TextUtils.isEmpty(data)){
            try{
                JSONObject jsonObject = new JSONObject(data);
                return new BaseChurchProfile(jsonObject);
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * The delay parameter is an absolute epoch time in milliseconds for RTC_WAKEUP, which fires
     * even while the device sleeps. The broadcast intent and request code 0 are the same on every
     * call, so FLAG_UPDATE_CURRENT replaces the stored notification extra and AlarmManager
     * replaces any earlier alarm. Only the most recently scheduled reminder stays pending.
     */
    private void scheduleNotification(android.app.Notification notification, long delay) {
        Intent notificationIntent = new Intent(getApplicationContext(), NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, 1);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        alarmManager.set(AlarmManager.RTC_WAKEUP, delay, pendingIntent);
    }

    /**
     * Relies on getNotification running first, since that call assigns mNotificationManager.
     */
    private void showNotification(int type, String title, String content, String jsonObject){
        NotificationCompat.Builder builder = getNotification(type, title, content, jsonObject);
        mNotificationManager.notify(
                NOTIFICATION_ID,
                builder.build());
    }

    /**
     * Builds but does not post a notification. Tapping it launches HomeActivity on top of a back
     * stack built from its declared parent, carrying the type and payload extras.
     */
    private NotificationCompat.Builder getNotification(int type, String title, String content, String jsonObject){
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent homeIntent = new Intent(this, HomeActivity.class);
        homeIntent.putExtra(NOTIFICATION_TYPE, type);
        // A null or empty payload leaves the PAYLOAD extra off rather than storing an empty
        // string.
        if(jsonObject != null && !jsonObject.isEmpty()){
            homeIntent.putExtra(PAYLOAD, jsonObject);
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(HomeActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(homeIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes each new notification overwrite the extras
        // of the previous pending intent, so an older notification still in the shade opens with
        // the latest type and payload.
        PendingIntent contentIntent = stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The small icon set first is overridden by the later getNotificationIcon call. The
        // vibration pattern waits 500 ms, then alternates 500 ms on and 500 ms off twice.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(title))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{500, 500, 500, 500, 500})
                .setContentText(content)
                .setSmallIcon(getNotificationIcon())
                .setColor(getResources().getColor(R.color.royalBlue))
                .setAutoCancel(true);

        builder.setContentIntent(contentIntent);
        return builder;
    }

    public int getNotificationIcon() {
        // Lollipop and later get the silhouette icon; earlier versions get the launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_silhouette : R.drawable.ic_launcher;
    }

    /**
     * Maps attachment types 2 to 7 onto file types 7, 1, 2, 3, 4 and 5. Any other value, such as 1
     * or 9, yields the default 6.
     */
    public int getFileType(int attach_type){
        int file_type = 6;
        switch (attach_type){
            case 2:
                file_type = 7;
                break;
            case 3:
                file_type = 1;
                break;
            case 4:
                file_type = 2;
                break;
            case 5:
                file_type = 3;
                break;
            case 6:
                file_type = 4;
                break;
            case 7:
                file_type = 5;
                break;
        }

        return file_type;
    }
}
