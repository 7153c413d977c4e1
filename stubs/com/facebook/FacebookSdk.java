package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's install attribution (an ad service): it logs the app id whose
 * install it was asked to publish.
 */
public final class FacebookSdk {
    public static void publishInstallAsync(Context context, String applicationId) {
        // Only logs; the real SDK publishes the install over the network.
        Log.i("FacebookSdk", "publishInstallAsync " + applicationId);
    }
}
