/*
 * Stand-in for Google Cloud Messaging (a push service that can't be had here). register gives a
 * registration id made once per install and kept; a push arrives as the host delivers it, a
 * com.google.android.c2dm.intent.RECEIVE broadcast with the data extras.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0)
            throw new IOException("INVALID_PARAMETERS");
        SharedPreferences preferences = context.getSharedPreferences("gcm_registration", Context.MODE_PRIVATE);
        String id = preferences.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("registration_id", id).commit();
        }
        return id;
    }

    /**
     * The type that the host put in "message_type"; a plain data message when none.
     */
    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))
            return null;
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
