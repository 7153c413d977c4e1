package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging (a messaging service): registering gives a new id for the
 * sender, kept until unregistered; sending only logs what would be sent.
 */
public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging instance;
    private String registrationId;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        // A random id, made here without contacting the service.
        registrationId = UUID.randomUUID().toString();
        return registrationId;
    }

    public synchronized void unregister() throws IOException {
        if (registrationId == null) {
            throw new IOException("NOT_REGISTERED");
        }
        registrationId = null;
    }

    public void send(String to, String msgId, Bundle data) throws IOException {
        // Only logs; the real method sends the message upstream.
        Log.i("GoogleCloudMessaging", "send to " + to + " id " + msgId + ": " + data);
    }

    /**
     * The intent's message_type extra; else "gcm" for a message received, else null.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        if (type == null && "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            type = MESSAGE_TYPE_MESSAGE;
        }
        return type;
    }
}
