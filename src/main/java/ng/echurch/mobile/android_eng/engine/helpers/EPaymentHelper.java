/*
 * Starts and finishes an electronic payment to a church through two asynchronous Ion POST
 * requests. Each request sends the cached authorization key and secret as headers and hands the
 * JSON reply to the caller's callback. The start request targets the church's ePage and carries
 * the user's email, amount, currency, giving cause and note. The end request reports a payment id
 * and a transaction reference. Both methods are static and build their own AppKeyManager from the
 * given context, taking the profile as an argument rather than from the instance.
 */
package ng.echurch.mobile.android_eng.engine.helpers;

import android.content.Context;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;

/**
 * Handles service payment between users and churches.
 */

public class EPaymentHelper {
    BaseChurchProfile bcp;

    public EPaymentHelper(BaseChurchProfile bcp) {

        this.bcp = bcp;
    }

    /**
     * Returns at once, and the callback later receives either the parsed JSON object or the
     * exception from Ion. The payment is always marked as not anonymous, and the amount and
     * currency are passed through as the caller's text.
     */
    public static void start(Context ctx, BaseChurchProfile bcp, String amount, String currency, String paymentCategory, String note, FutureCallback<JsonObject> callback) {
        // The optional placeholder in the path is replaced by the church's ePage value, so an
        // ePage of "grace" posts to .../epage/grace/epayment-start.
        String URL = "https://congregation-web.example/epage/{epage_url?}/epayment-start".replace("{epage_url?}", bcp.getePage());
        AppKeyManager appKeyManager = new AppKeyManager(ctx);
        Ion.with(ctx).load("POST", URL)
                .addHeader("Authorization-Key", appKeyManager.getCachedAuthKey().getAuth_key())
                .addHeader("Authorization-Secret", appKeyManager.getCachedAuthKey().getAuth_secret())
                .setBodyParameter("email", bcp.getUserEmail())
                .setBodyParameter("amount", amount)
                .setBodyParameter("currency", currency)
                .setBodyParameter("giving_cause", paymentCategory)
                .setBodyParameter("note", note)
                .setBodyParameter("anonymous", "false")
                .asJsonObject().setCallback(callback);
    }
    /**
     * Sends only the id and the transaction reference as form fields. No user email or church
     * value goes with this request.
     */
    public static void end(Context ctx, String id, String transaction_ref, FutureCallback<JsonObject> callback){
        String URL = "https://congregation-web.example/epayment-end";
        AppKeyManager appKeyManager = new AppKeyManager(ctx);
        Ion.with(ctx).load("POST", URL)
                .addHeader("Authorization-Key", appKeyManager.getCachedAuthKey().getAuth_key())
                .addHeader("Authorization-Secret", appKeyManager.getCachedAuthKey().getAuth_secret())
                .setBodyParameter("id", id)
                .setBodyParameter("transaction_ref", transaction_ref)
                .asJsonObject().setCallback(callback);
    }

}
