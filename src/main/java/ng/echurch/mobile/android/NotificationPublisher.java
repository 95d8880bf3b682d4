/*
 * Posts a notification when a broadcast arrives: the intent carries a ready-built Notification
 * under the NOTIFICATION extra and an int id under the extra named by NOTIFICATION_ID, and both go
 * to the system NotificationManager.
 */
package ng.echurch.mobile.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationPublisher extends BroadcastReceiver {

    public static String NOTIFICATION_ID = "123579";
    public static String NOTIFICATION = "NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            NotificationManager notificationManager = (NotificationManager)

                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = intent.getParcelableExtra(NOTIFICATION);
            // A missing id defaults to 0, so notifications sent without one replace each other.
            int id = intent.getIntExtra(NOTIFICATION_ID, 0);
            notificationManager.notify(id, notification);
        }
        catch (Exception e){
            // Any failure, such as a missing Notification extra, is only printed, and no
            // notification is shown.
            e.printStackTrace();
        }
    }
}
