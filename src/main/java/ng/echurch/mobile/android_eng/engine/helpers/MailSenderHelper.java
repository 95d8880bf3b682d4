/*
 * Sends a message to the contact-pastor endpoint as one asynchronous Ion POST with a JSON body,
 * authenticated by the cached key and secret headers. The JSON reply or the error goes to the
 * caller's callback. The static sendMail takes the profile as an argument rather than reading it
 * from an instance.
 */
package ng.echurch.mobile.android_eng.engine.helpers;

import android.content.Context;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;

/**
 * Main helper for handling emails.
 */

public class MailSenderHelper {
    BaseChurchProfile bcp;

    public MailSenderHelper(BaseChurchProfile bcp) {

        this.bcp = bcp;
    }


    /**
     * The fields are sent as a JSON object rather than as form parameters. The device id from the
     * profile is added beside the subject, message and recipient.
     */
    public static void sendMail(Context ctx, BaseChurchProfile bcp, String subject, String message, String recipient, FutureCallback<JsonObject> callback) {
        String URL = "https://mobile-prod.api.congregation.example/contact-pastor";
        AppKeyManager appKeyManager = new AppKeyManager(ctx);
        JsonObject myJson = new JsonObject();
        myJson.addProperty("device_id", bcp.getUserDeviceId());
        myJson.addProperty("subject", subject);
        myJson.addProperty("message", message);
        myJson.addProperty("recipient", recipient);
        // Returns immediately, and the callback fires once Ion completes or fails the request.
        Ion.with(ctx).load("POST", URL)
                .addHeader("Authorization-Key", appKeyManager.getCachedAuthKey().getAuth_key())
                .addHeader("Authorization-Secret", appKeyManager.getCachedAuthKey().getAuth_secret())
                .setJsonPojoBody(myJson)
                .asJsonObject().setCallback(callback);
    }
}
