package org.odinmobile.android;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

/**
 * Small replacement for the ODIN device id library: ODIN-1 is the lowercase hex SHA-1 of the
 * device's ANDROID_ID (null when the device has none).
 */
public class ODIN {
    public static String getODIN1(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            return null;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(androidId.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
