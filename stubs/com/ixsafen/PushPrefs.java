package com.ixsafen;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the game's push preferences (from its Unity plugin package): for each payload key,
 * an alternate key and a default value, kept in the app's SharedPreferences as
 * "alternateKey.KEY" and "defaultValue.KEY".
 */
public class PushPrefs {
    private final SharedPreferences prefs;

    public PushPrefs(Context context) {
        prefs = context.getSharedPreferences("PushPrefs", Context.MODE_PRIVATE);
    }

    public boolean containsNotificationAlternateKey(String key) {
        return prefs.contains("alternateKey." + key);
    }

    public String getNotificationAlternateKey(String key) {
        return prefs.getString("alternateKey." + key, null);
    }

    public boolean containsNotificationDefaultValueForKey(String key) {
        return prefs.contains("defaultValue." + key);
    }

    public String getDefaultValueForNotificationKey(String key) {
        return prefs.getString("defaultValue." + key, null);
    }
}
