package com.amazon.device.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Amazon Device Messaging: registering gives the app a new id, kept in its
 * SharedPreferences, which getRegistrationId returns from then on (null until registered).
 */
public class ADM {
    private final SharedPreferences prefs;

    public ADM(Context context) {
        prefs = context.getSharedPreferences("adm", Context.MODE_PRIVATE);
    }

    public String getRegistrationId() {
        return prefs.getString("registration_id", null);
    }

    public void startRegister() {
        // Stores a random id at once; real ADM registers asynchronously.
        prefs.edit().putString("registration_id", UUID.randomUUID().toString()).commit();
    }
}
