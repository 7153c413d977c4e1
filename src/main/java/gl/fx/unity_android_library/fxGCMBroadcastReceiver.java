package gl.fx.unity_android_library;

/**
 * Handles GCM broadcasts. Real messages go to the plugin when the app is running; otherwise they
 * become a notification via fxAlarmManagerReceiver.
 */
public class fxGCMBroadcastReceiver extends android.content.BroadcastReceiver {
    private static final String C2DM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static final String C2DM_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String TAG = "Prime31-GCMReceiver";

    private android.os.Bundle _bundle;
    private com.ixsafen.PushPrefs _pushPrefs;
    /**
     * Because this is a field, a custom id from one push stays for later calls on the same
     * instance.
     */
    private int _notificationIdAndRequestCode = fxAlarmManagerReceiver.NOTIFICATION_ID;

    // Keys that can be sent in a push payload to customize the notification
    private final String NOTIFICATION_ID_KEY = "notificationId";
    private final String GROUP_ID_KEY = "groupKey";
    private final String VIBRATE_KEY = "vibrate";
    private final String SOUND_KEY = "sound";
    private final String LIGHTS_KEY = "lights";
    private final String TICKER_TEXT_KEY = "tickerText";
    private final String TITLE_KEY = "title";
    private final String SUBTITLE_KEY = "subtitle";
    private final String SMALL_ICON_KEY = "smallIcon";
    private final String LARGE_ICON_KEY = "largeIcon";
    private final String COLOR_KEY = "color";
    private final String IS_GROUP_SUMMARY_KEY = "isGroupSummary";

    /**
     * Always returns a JSON string: "{}" on any failure, never null.
     */
    private String jsonize(android.os.Bundle bundle)
    {
        String json = null;

        try {
            java.util.HashMap<String, Object> dataHashMap = new java.util.HashMap<String, Object>();
            for (String key : bundle.keySet())
                dataHashMap.put(key, bundle.get(key));

            org.json.JSONObject jsonObject = new org.json.JSONObject(dataHashMap);

            json = jsonObject.toString();
        }
        catch (Exception e) {
            android.util.Log.i(TAG, "Error creating JSON" + e.getMessage());
            json = "{}";
        }

        return json;
    }

    @Override
    public void onReceive(android.content.Context context, android.content.Intent intent) {

        String registration_id = null;

        // See if we have a registration_id and log it to console for easy copy/paste
        try
        {
            // extras may be null. The exception is swallowed, so a missing registration id never
            // stops handling.
            android.os.Bundle extras = intent.getExtras();
            registration_id = extras.getString("registration_id");
            if (registration_id != null && !registration_id.equals(""))
            {
                android.util.Log.i(TAG, "FOUND REGISTRATION ID: " + registration_id);
            }
        }
        catch (Exception registrationException)
        {
        }


        // log the received action
        if (C2DM_RECEIVE.equals(intent.getAction())) {
            android.util.Log.i(TAG, "got action: " + C2DM_RECEIVE);
        } else if (C2DM_REGISTRATION.equals(intent.getAction())) {
            android.util.Log.i(TAG, "got action: " + C2DM_REGISTRATION);
        }

        com.google.android.gms.gcm.GoogleCloudMessaging gcm = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(context);

        android.os.Bundle bundle = intent.getExtras();
        String messageType = gcm.getMessageType(intent);

        android.util.Log.i(TAG, "recieved broadcast. message type from bundle is " + messageType);
        // A null type means this is not a GCM message. send_error and deleted_messages carry no
        // payload to show.
        if (messageType == null) {
            android.util.Log.i(TAG, "received a null message type so we arent interested. aborting");
        } else if ("send_error".equals(messageType)) {
            android.util.Log.i(TAG, "received a send error so aborting");
        } else if ("deleted_messages".equals(messageType)) {
            android.util.Log.i(TAG, "received a message deleted so aborting");
        } else {
            android.util.Log.i(TAG, "received a proper push notification.");

            // Create a JSON out of the bundle to be used with the notification broadcast
            String bundleJSON = jsonize(bundle);

            // first off, let's see if we are running. If so, Unity handles the notification
            //   and posting to the notification bar is bypassed
            if (fxGoogleCloudMessaging.instance().receivedNotification(bundleJSON)) {
                android.util.Log.i(TAG, "got notification while running. sending to Unity");                
            } else {
                // we are NOT running, post the notification
                android.util.Log.i(TAG, "got notification while we are NOT running so posting now");

                try {
                    sendNotification(context, bundle, bundleJSON);
                } catch (Exception e) {
                    android.util.Log.i(TAG, "Exception creating and sending notification: " + e);
                }
            }
        }
    }


    /*******************************************************************************************************************
     * helpers
     *******************************************************************************************************************/

    /**
     * is this a known key?
     */
    private boolean containsKey(String key) {
        // first, look for either the key or the alternate key in the bundle
        if (!_bundle.containsKey(key)) {
            // not in the bundle, look for the default value
            String alternateKey = _pushPrefs.getNotificationAlternateKey(key);

            // A key counts as present when the payload has it, has its alternate key, or the
            // preferences hold a default for it.
            if (alternateKey == null || !_bundle.containsKey(alternateKey)) {
                return _pushPrefs.containsNotificationDefaultValueForKey(key);
            }
        }
        return true;
    }

    /**
     * gets a valid key from the bundle and returns a String, null or the default value for the key
     */
    private String getString(String key) {
        return getString(key, null);
    }

    /**
     * gets a valid key from the bundle and returns a String or the value specified for defaultValue
     */
    private String getString(String key, String defaultValue) {
        // Lookup order is the key itself, then its alternate key, then the stored default, then
        // defaultValue.
        String val = _bundle.getString(key);
        // if our key was not found look for the alternate key
        if (val == null && _pushPrefs.containsNotificationAlternateKey(key)) {
            String alternateKey = _pushPrefs.getNotificationAlternateKey(key);
            android.util.Log.i(TAG, "Push payload did not contain key [" + key + "]. Going to use this alternate key instead: " + alternateKey);
            val = _bundle.getString(alternateKey);
        }

        // still null? Look for a default value
        if (val == null && _pushPrefs.containsNotificationDefaultValueForKey(key)) {
            val = _pushPrefs.getDefaultValueForNotificationKey(key);
            android.util.Log.i(TAG, "could not find any data for key [" + key + "] or it's alternate key but did find a preset default value to use: " + val);
        }

        return val != null ? val : defaultValue;
    }

    /**
     * gets a valid key from the bundle and returns an int or the value specified for defaultValue
     */
    private int getInt(String key, int defaultValue) {
        // A missing value gives defaultValue, but an unparsable one gives 0. E.g. "12" gives 12,
        // "abc" gives 0.
        String val = getString(key);
        if (val != null) {
            try {
                defaultValue = Integer.parseInt(val);
            } catch (Exception e) {
                android.util.Log.i(TAG, "The value you sent for " + key + " cannot be converted to an int");
                defaultValue = 0;
            }
        }

        return defaultValue;
    }

    private void sendNotification(android.content.Context context, android.os.Bundle bundle, String json) {
        // The helpers read these fields, so both must be set before any helper call.
        _pushPrefs = new com.ixsafen.PushPrefs(context);
        _bundle = bundle;

        // try and resurrect a custom id from the message
        if (containsKey(NOTIFICATION_ID_KEY)) {
            // A non-numeric or non-string value throws here. onReceive catches it, and nothing is
            // posted for that payload.
            _notificationIdAndRequestCode = Integer.parseInt(getString(NOTIFICATION_ID_KEY));
            android.util.Log.i(TAG, "found a custom notificationId to use for the notification: " + _notificationIdAndRequestCode);
        }


        // what the payload lacks is filled from its alternate keys and the stored defaults
        for (String key : new String[] {TITLE_KEY, SUBTITLE_KEY, TICKER_TEXT_KEY, SMALL_ICON_KEY, LARGE_ICON_KEY, VIBRATE_KEY, SOUND_KEY}) {
            if (containsKey(key))
                bundle.putString(key, getString(key));
        }

        // add the entire bundled payload to the broadcast json so that users can access any extra stuff they sent along
        bundle.putString("data", json);

        // save the requestCode/Id to relaunch/cancel/etc the notification afterwards
        bundle.putInt("requestCode", _notificationIdAndRequestCode);

        fxAlarmManagerReceiver.sendNotification(context, bundle);

        android.util.Log.i(TAG, "notification posted with id " + _notificationIdAndRequestCode);
    }
}
