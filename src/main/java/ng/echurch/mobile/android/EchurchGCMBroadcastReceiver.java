package ng.echurch.mobile.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * This {@code WakefulBroadcastReceiver} takes care of creating and managing a
 * partial wake lock for your app. It passes off the work of processing the GCM
 * message to an {@code IntentService}, while ensuring that the device does not go
 * back to sleep in the transition. The {@code IntentService} calls
 * {@code EchurchGCMBroadcastReceiver.completeWakefulIntent()} when it is ready to release
 * the wake lock.
 */
public class EchurchGCMBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that GCMMessageHandlerService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GCMMessageHandlerService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // RESULT_OK tells the sender of the ordered broadcast that it was handled.
        // GCMMessageHandlerService must call completeWakefulIntent on every exit path, or the wake
        // lock stays held until it times out.
        setResultCode(Activity.RESULT_OK);
    }
}
