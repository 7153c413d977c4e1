/*
 * Builds and posts a status-bar notification from a Bundle of string keys, whether a broadcast
 * arrives here or fxGCMBroadcastReceiver calls sendNotification directly. The bundle's requestCode
 * is used both as the PendingIntent request code and as the notification id, so posting twice with
 * the same code replaces the first notification. Title, subtitle, icons, sound, vibration, ticker
 * and channel each come from an optional key, and a missing key leaves a default and usually a log
 * line. When drawables named after the message_view and game_name keys exist for both sides,
 * custom layouts named after game_name replace the standard look. Errors raised while posting are
 * logged and reported to Bugsnag instead of being thrown.
 */
package gl.fx.unity_android_library;

import android.app.Notification;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.widget.RemoteViews;

public class fxAlarmManagerReceiver extends android.content.BroadcastReceiver {

    /**
     * Fallback id and request code for a bundle without requestCode; fxGCMBroadcastReceiver also
     * starts its own id from this value.
     */
    public static final int NOTIFICATION_ID = 101;

    @Override
    public void onReceive(android.content.Context context, android.content.Intent intent) {

        android.os.Bundle extras = intent.getExtras();

        // The whole extras Bundle is handed on unchanged, so a broadcast must carry the same keys
        // a direct caller of sendNotification would put in the bundle.
        sendNotification(context, extras);
    }

    /**
     * Static so other receivers can post with a bundle they built themselves; apart from
     * requestCode, every key is optional and is checked with containsKey before it is read.
     */
    @android.annotation.SuppressLint("NewApi")
    public static void sendNotification(android.content.Context context, android.os.Bundle extras)
    {
        // Try and resurrect the old ID and pending intent
        int requestCode = extras.getInt("requestCode", NOTIFICATION_ID);

        // Get the game class for sending pending intent based on app package.
        android.content.pm.PackageManager mPackage = context.getPackageManager();
        // The app's own launch intent is looked up only to learn the class name of its launcher
        // activity.
        String packageName = context.getPackageName();
        android.content.Intent intent = mPackage.getLaunchIntentForPackage(packageName);
        String className = intent.getComponent().getClassName();

        // An explicit component with no action is enough to open that activity, and it carries
        // only the notificationData extra.
        android.content.ComponentName compName = new android.content.ComponentName(context.getPackageName(), className);
        android.content.Intent notificationIntent = new android.content.Intent().setComponent(compName);

        // send the bundle data through as an extra to the notification intent.
        notificationIntent.putExtra("notificationData", extras.getString("data"));

        // With FLAG_UPDATE_CURRENT, a second post with the same request code (for example 101
        // twice) reuses the existing PendingIntent and replaces its extras, so tapping either
        // notification delivers the newest data string.
        android.app.PendingIntent pi = android.app.PendingIntent.getActivity(context, requestCode, notificationIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT);
        android.app.NotificationManager nm = (android.app.NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        // Prepare the default values for notification.
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true)
                .setContentIntent(pi);

        // Kept outside the if below because the custom layouts later write this text into their
        // textMessage view.
        String subtitle = "";

        // Becomes the suffix of every drawable and layout name looked up below; when the key is
        // absent it stays empty, so a name ends in "_" and the layout is "notification_".
        String game_name = "";

        if (extras.containsKey("game_name"))
        {
            game_name = extras.getString("game_name");
        }
        else
        {
            android.util.Log.e("Unity", "No game for push! Using default " + game_name);
        }

        if (extras.containsKey("title")) {
            String title = extras.getString("title");
            builder.setContentTitle(title);
        }
        else
        {
            android.util.Log.e("Unity", "No title for push!");
        }

        if (extras.containsKey("subtitle")) {
            subtitle = extras.getString("subtitle");
            builder.setContentText(subtitle);
        }
        else
        {
            android.util.Log.e("Unity", "No subtitle for push!");
        }

        if (extras.containsKey("smallIcon")) {
            // smallIcon is expected to be the name of an asset (which should match with the filename of an icon <name>.png that
            //   the user has added to their project).
            // If found an asset, pass in it's resource ID to the smallIcon.
            String smallIconName = extras.getString("smallIcon");
            try {
                android.util.Log.i("Unity", "attempting to find smallIcon resource ID dynamically...");
                // The value is a drawable name without extension, e.g. "ic_push" for
                // res/drawable/ic_push.png. A result of 0 means no drawable has that name, and the
                // app icon stays.
                int smallIconResourceId = context.getResources().getIdentifier(smallIconName, "drawable", context.getPackageName());
                android.util.Log.i("Unity", "smallIcon resource ID: " + smallIconResourceId);
                // getIdentifier returns 0 for an unknown name, so only a found drawable replaces
                // the application icon set on the builder.
                if (smallIconResourceId > 0)
                    builder.setSmallIcon(smallIconResourceId);
            }
            catch (Exception resourceException) {
                android.util.Log.i("Unity", "Exception loading largeIcon via asset ID: " + resourceException);
            }
        }

        if (extras.containsKey("largeIcon"))
        {
            // Stays false when the name is not a drawable or decoding throws, which sends the same
            // string on to the assets lookup below.
            boolean largeIconFound = false;

            // largeIcon is expected to be the name of an asset (which should match with the filename of an icon <name>.png that
            //   the user has added to their project).
            // If found an asset, pass in it's resource ID to the largeIcon.
            // Else, attempt to load the image from the path location instead via InputStream.
            String largeIconPath = extras.getString("largeIcon");
            android.util.Log.i("Unity", "found largeIcon path: " + largeIconPath);

            try {
                android.util.Log.i("Unity", "attempting to find largeIcon resource ID dynamically...");
                // The same value is tried first as a drawable name, e.g. "big_icon", and only
                // afterwards as a file path inside assets.
                int resourceId = context.getResources().getIdentifier(largeIconPath, "drawable", context.getPackageName());
                android.util.Log.i("Unity", "resource ID: " + resourceId);

                if (resourceId > 0)
                {
                    android.graphics.Bitmap largeIcon = android.graphics.BitmapFactory.decodeResource(context.getResources(), resourceId);
                    android.util.Log.i("Unity", "found large icon: " + largeIcon);
                    builder.setLargeIcon(largeIcon);

                    largeIconFound = true;
                }
            }
            catch (Exception resourceException) {
                android.util.Log.i("Unity", "Exception loading largeIcon via asset ID: " + resourceException);
            }

            if (!largeIconFound)
            {
                android.util.Log.i("Unity", "attempting to load icon via path...");
                android.content.res.AssetManager assetManager = context.getAssets();
                try {
                    // Here the value is a path relative to the assets folder, such as
                    // "icons/big_icon.png", not a resource name.
                    java.io.InputStream largeIconStream = assetManager.open(largeIconPath);
                    try {
                        android.graphics.Bitmap largeIcon = android.graphics.BitmapFactory.decodeStream(largeIconStream);
                        builder.setLargeIcon(largeIcon);
                    }
                    finally {
                        // Closing in finally releases the stream even when decoding throws, and
                        // the outer catch then only logs.
                        largeIconStream.close();
                    }
                }
                catch (Exception inputStreamException) {
                    android.util.Log.i("Unity", "Exception loading largeIcon via InputStream: " + inputStreamException);
                }
            }
        }

        Vibrator vb = (Vibrator) context.getSystemService(android.content.Context.VIBRATOR_SERVICE);

        android.content.pm.PackageManager pm = context.getPackageManager();
        boolean permissionGranted = (
                pm.checkPermission(android.Manifest.permission.VIBRATE, context.getPackageName()) == android.content.pm.PackageManager.PERMISSION_GRANTED);

        // Vibration is offered only when the app holds VIBRATE and the device has a vibrator;
        // otherwise the defaults fall back to sound alone.
        boolean vibrateAvailable = vb.hasVibrator();
        boolean canVibrate = permissionGranted && vibrateAvailable;

        // DEFAULT_ALL covers sound, vibration and lights together, so without canVibrate only
        // DEFAULT_SOUND is requested.
        int sound_and_vibrate_defaults = (canVibrate) ? Notification.DEFAULT_ALL : Notification.DEFAULT_SOUND;

        boolean playSound = true;
        boolean doVibrate = true;

        // The notification tone is preferred, then the alarm tone, then the ringtone; the Uri
        // stays null only if all three lookups return null.
        android.net.Uri notificationUri = android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION);
        if (notificationUri == null) {
            notificationUri = android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_ALARM);
            if (notificationUri == null)
                notificationUri = android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_RINGTONE);
        }
        
        // Only the presence of the keys counts, never their values, so "vibrate":"false" still
        // selects vibration.
        if (extras.containsKey("vibrate") || extras.containsKey("sound")) {
            // override sound/vibrate settings based on which of the keys are present in the payload
            try {
                // Trace: vibrate only gives DEFAULT_VIBRATE (or DEFAULT_SOUND without canVibrate)
                // and no sound; sound only gives DEFAULT_SOUND and no vibration; both keys keep
                // the value chosen above with both flags true.
                if (extras.containsKey("vibrate") && !extras.containsKey("sound")) {
                    sound_and_vibrate_defaults = (canVibrate) ? Notification.DEFAULT_VIBRATE : Notification.DEFAULT_SOUND;
                    playSound = false;
                }
                else if (extras.containsKey("sound") && !extras.containsKey("vibrate")) {
                    sound_and_vibrate_defaults = Notification.DEFAULT_SOUND;
                    doVibrate = false;
                }
            }
            catch (Exception e)
            {
                android.util.Log.e("Unity", "Error fetching 'defaults' from the bundle: " + e);
            }


            android.util.Log.i("Unity", "using notification defaults value: " + sound_and_vibrate_defaults);
            builder.setDefaults(sound_and_vibrate_defaults);

            // An explicit Uri is set after setDefaults so the chosen tone is named outright rather
            // than left to the default flag.
            if (playSound && notificationUri != null) {
                try {
                    android.util.Log.i("Unity", "notification Uri: " + notificationUri);

                    builder.setSound(notificationUri);
                } catch (Exception e) {
                    android.util.Log.i("Unity", "couldn't find Uri for a sound: " + e);
                }
            }
        } else {
            // if no 'vibrate' or 'sound' value was supplied use defaults for both
            //   'sound' and 'vibrate'. Using new Notification.Builder, you have to specify patterns for both
            //   of these things yourself or they are both disabled.
            builder.setDefaults(sound_and_vibrate_defaults);
            builder.setVibrate(null);
        }

        String tickerText = "";
        if (extras.containsKey("tickerText")) {
            tickerText = extras.getString("tickerText");
        }
        // The ticker is always set, as an empty string when the payload has none.
        builder.setTicker(tickerText);

        String channelId = null;
        if (extras.containsKey("display_dot")) {
            // The display_dot value serves as both the channel id and its visible name, so each
            // distinct value produces a separate channel.
            channelId = extras.getString("display_dot");
        }

        // Channels exist only from Android O; on older versions the key is read but has no effect.
        if (channelId != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            // The user-visible name of the channel.
            CharSequence name = channelId;

            int importance = android.app.NotificationManager.IMPORTANCE_MAX;

            android.app.NotificationChannel mChannel = new android.app.NotificationChannel(channelId, name, importance);

            // Configure the notification channel.
            mChannel.setShowBadge(true);

            // The playSound and doVibrate flags from the sound/vibrate step carry over to the
            // channel, since on O and later the channel's settings decide sound and vibration.
            if (playSound)
            {
                android.media.AudioAttributes audioAttributes = new android.media.AudioAttributes.Builder()
                        .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .build();
                mChannel.setSound(notificationUri, audioAttributes);
            }

            mChannel.enableVibration(doVibrate);

            mChannel.enableLights(true);

            // The channel is registered once it is configured, since later changes to it are
            // ignored, and the notification is attached to it.
            nm.createNotificationChannel(mChannel);
            builder.setChannelId(channelId);

            // On the channel path the standard content text is cleared, yet the subtitle still
            // reaches the custom layouts through the subtitle variable.
            builder.setContentText("");
        }

        builder.setWhen(System.currentTimeMillis());

        // Without the key, "general" is used, which makes the fallback lookups below repeat the
        // first ones.
        String message_view = "general";

        if (extras.containsKey("message_view")) {
            message_view = extras.getString("message_view");
        }

        // Example: side "left", message_view "sale", game_name "puzzle" looks for
        // push_img_left_sale_puzzle and then push_img_left_general_puzzle.
        Bitmap bitmapLeft = getBitmapFromResources(context, "left", message_view, game_name);
        if (bitmapLeft == null)
            bitmapLeft = getBitmapFromResources(context, "left", "general", game_name);

        Bitmap bitmapRight = getBitmapFromResources(context, "right", message_view, game_name);
        if (bitmapRight == null)
            bitmapRight = getBitmapFromResources(context, "right", "general", game_name);

        Notification notif;
        // The custom layouts are used only when both side images were found; if either one is
        // missing, the standard notification is built.
        if (bitmapLeft != null && bitmapRight != null) {
            // Create Custom notification here.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

                // The collapsed layout is named notification_ plus game_name and is filled with
                // the subtitle and both images through ids resolved by fxSupport.
                RemoteViews customNotificationView = new RemoteViews(context.getPackageName(), fxSupport.applicationResourceLayout(context, "notification_" + game_name));
                customNotificationView.setTextViewText(fxSupport.applicationResourceId(context, "textMessage"), subtitle);
                customNotificationView.setImageViewBitmap(fxSupport.applicationResourceId(context, "imageRight"), bitmapRight);
                customNotificationView.setImageViewBitmap(fxSupport.applicationResourceId(context, "imageLeft"), bitmapLeft);

                builder.setContent(customNotificationView);
            }

            // getNotification is used before Jelly Bean and build from then on; both produce the
            // Notification that is posted.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                notif = builder.getNotification();
            } else {
                notif = builder.build();
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                // The expanded layout is named big_notification_ plus game_name and is given the
                // same text and images as the collapsed one.
                RemoteViews mExpandedView = new RemoteViews(context.getPackageName(), fxSupport.applicationResourceLayout(context, "big_notification_" + game_name));
                mExpandedView.setTextViewText(fxSupport.applicationResourceId(context, "textMessage"), subtitle);
                mExpandedView.setImageViewBitmap(fxSupport.applicationResourceId(context, "imageRight"), bitmapRight);
                mExpandedView.setImageViewBitmap(fxSupport.applicationResourceId(context, "imageLeft"), bitmapLeft);

                // bigContentView is a field of the built Notification, so it can only be set after
                // the build step above.
                notif.bigContentView = mExpandedView;
            }
        }
        else
        {
            android.util.Log.e("Unity", "Either left or right icons are null");

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                notif = builder.getNotification();
            }
            else
            {
                notif = builder.build();
            }
        }

        try {
            // Reusing requestCode as the id means a notification already showing with that id is
            // replaced instead of a second one being added.
            nm.notify(requestCode, notif);

            android.util.Log.i("Unity", "notification posted with requestCode/notification Id: " + requestCode);
        }
        catch (Exception notificationBuildException)
        {
            android.util.Log.e("Unity", "Error building notification", notificationBuildException);

            // The Bugsnag report has its own try so that a failure there is only logged and
            // nothing escapes sendNotification.
            try
            {
                // Send error over to bugsnag
                com.bugsnag.android.Bugsnag.notify(notificationBuildException);
            }
            catch (Exception bugsnagException) {
                android.util.Log.e("Unity", "Error sending bugsnag error", bugsnagException);
            }
        }
    }

    /**
     * Returns the decoded bitmap, or null when no drawable has the composed name or loading
     * throws, so callers can test for null to fall back.
     */
    private static android.graphics.Bitmap getBitmapFromResources(android.content.Context context, String side, String message_view, String game_name)
    {
        android.graphics.Bitmap bitmapView = null;
        try {
            android.util.Log.i("Unity", "attempting to find " + "message_view resource ID dynamically...");
            // The name is composed as push_img_<side>_<message_view>_<game_name> and looked up
            // among this package's drawables.
            int resourceId = context.getResources().getIdentifier("push_img_" + side + "_" + message_view + "_" + game_name, "drawable", context.getPackageName());
            android.util.Log.i("Unity", "resource ID: " + resourceId);

            if (resourceId > 0)
            {
                bitmapView = android.graphics.BitmapFactory.decodeResource(context.getResources(), resourceId);
                android.util.Log.i("Unity", "found message_view " + side + " icon: " + bitmapView);
            }
        }
        catch (Exception resourceException) {
            android.util.Log.i("Unity", "Exception loading message_view icon via asset ID: " + resourceException);
        }

        return bitmapView;
    }
}
