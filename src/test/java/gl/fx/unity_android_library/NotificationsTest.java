/*
 * Schedules local notifications and fires their alarms by hand. It drives the cloud-messaging
 * plugin's register, send and unregister calls, and broadcasts push intents with the activity in
 * front or stopped. AsyncTask work runs inline and the main looper is idled after each step, so
 * every result is in place before the next assertion. Checks read the shadow alarm and
 * notification managers, the toast and the messages recorded for Unity.
 */
package gl.fx.unity_android_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class NotificationsTest extends UnityHost {
    private ActivityController<fxActivityGoogle> controller;
    private Context context;

    @Before
    public void start() {
        // Running AsyncTask bodies on the calling thread makes background work finish inside the
        // call that started it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = launch(new Intent(Intent.ACTION_MAIN));
        context = controller.get();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Runs everything queued on the main looper, such as broadcast receivers and task completions,
     * before results are read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Schedules a notification 60 seconds ahead and checks it is an RTC alarm due 60000 ms after
     * some moment between the helper's start and the check. It then sends the alarm's
     * PendingIntent itself and idles so the receiver posts it. Returns the newest posted
     * notification.
     */
    private Notification scheduleAndFire(boolean sound, boolean vibrate) throws Exception {
        long now = System.currentTimeMillis();
        fxActivity.instance().scheduleNotification(60, "Title", "Energy is full", "Tick", "payload", sound, vibrate, "general", null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        assertTrue(alarm.triggerAtTime >= now + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
        alarm.operation.send();
        idle();
        return posted().get(posted().size() - 1);
    }

    @Test
    public void scheduledNotificationIsPostedWithTheGameViews() throws Exception {
        Notification n = scheduleAndFire(true, true);
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Energy is full", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Tick", n.tickerText);
        assertEquals(gl.fx.arena.R.drawable.ic_notice_small_gc, n.getSmallIcon().getResId());
        assertEquals(gl.fx.arena.R.layout.notification_gc, n.contentView.getLayoutId());
        assertEquals(gl.fx.arena.R.layout.big_notification_gc, n.bigContentView.getLayoutId());
        assertEquals("payload", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("notificationData"));
        // With both sound and vibrate on, defaults are DEFAULT_ALL and a sound is set.
        assertEquals(Notification.DEFAULT_ALL, n.defaults);
        assertTrue(n.sound != null);
    }

    @Test
    public void soundAndVibrateFlagsSwitchTheOtherOff() throws Exception {
        // Sound alone gives DEFAULT_SOUND with a sound, and vibrate alone gives DEFAULT_VIBRATE
        // with no sound. Neither still gives DEFAULT_ALL, but with no vibrate pattern.
        Notification soundOnly = scheduleAndFire(true, false);
        assertEquals(Notification.DEFAULT_SOUND, soundOnly.defaults);
        assertTrue(soundOnly.sound != null);
        Notification vibrateOnly = scheduleAndFire(false, true);
        assertEquals(Notification.DEFAULT_VIBRATE, vibrateOnly.defaults);
        assertNull(vibrateOnly.sound);
        Notification neither = scheduleAndFire(false, false);
        assertEquals(Notification.DEFAULT_ALL, neither.defaults);
        assertNull(neither.vibrate);
    }

    @Test
    public void cancellingClearsTheAlarmsAndThePostedNotifications() throws Exception {
        scheduleAndFire(false, false);
        // scheduleNotification returns the id used to cancel it. Afterwards no alarm is scheduled
        // and no notification is posted, including the one fired just before.
        int id = fxActivity.instance().scheduleNotification(600, "Later", "", "", "", false, false, "general", "gc");
        fxActivity.instance().cancelAllLocalNotifications(new int[] {id});
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertTrue(posted().isEmpty());

        scheduleAndFire(false, false);
        // The cloud-messaging cancelAll also removes posted local notifications.
        fxGoogleCloudMessaging.instance().cancelAll();
        assertTrue(posted().isEmpty());
    }

    @Test
    public void launchNotificationDataGoesToUnity() {
        // The notificationData extra of the launching intent is forwarded unchanged once
        // checkForNotifications runs.
        launch(new Intent(Intent.ACTION_MAIN).putExtra("notificationData", "{\"gift\":1}"));
        fxActivity.instance().checkForNotifications();
        assertTrue(sent().contains("EtceteraAndroidManager notificationReceived {\"gift\":1}"));
    }

    private static String lastSent() {
        List<String> messages = sent();
        return messages.get(messages.size() - 1);
    }

    @Test
    public void cloudMessagingRegistersSendsAndUnregisters() throws Exception {
        fxGoogleCloudMessaging gcm = fxGoogleCloudMessaging.instance();
        // Unregistering before any registration fails with an explanatory message, and an empty
        // sender id fails with INVALID_SENDER.
        gcm.unRegister();
        assertEquals("GoogleCloudMessagingManager unregistrationFailed Device was not registered so it cannot be unregistered.", lastSent());
        gcm.register("");
        idle();
        assertEquals("GoogleCloudMessagingManager registrationFailed INVALID_SENDER", lastSent());
        // Sending before a successful registration writes nothing to the GoogleCloudMessaging log.
        // The later count of 1 therefore comes only from ping, sent to the sender id at
        // gcm.googleapis.com with message id 1.
        gcm.sendTestMessage("before");
        idle();

        gcm.register("1234");
        idle();
        String succeeded = lastSent();
        assertTrue(succeeded.matches("GoogleCloudMessagingManager registrationSucceeded \\S+"));
        // Registering again with the same sender leaves the last message unchanged.
        gcm.register("1234");
        assertEquals(succeeded, lastSent());
        gcm.sendTestMessage("ping");
        idle();
        assertEquals(1, ShadowLog.getLogsForTag("GoogleCloudMessaging").size());
        assertTrue(ShadowLog.getLogsForTag("GoogleCloudMessaging").get(0).msg.startsWith("send to 1234@gcm.googleapis.com id 1: "));

        gcm.unRegister();
        idle();
        assertEquals("GoogleCloudMessagingManager unregistrationSucceeded ", lastSent());

        gcm.register("1234");
        idle();
        // Unregistering directly through GoogleCloudMessaging makes the plugin's own unRegister
        // fail with NOT_REGISTERED.
        GoogleCloudMessaging.getInstance(context).unregister();
        gcm.unRegister();
        idle();
        assertEquals("GoogleCloudMessagingManager unregistrationFailed NOT_REGISTERED", lastSent());
    }

    private void push(Intent intent) {
        context.sendBroadcast(intent);
        idle();
    }

    /**
     * Builds a cloud-messaging receive intent from alternating key and value strings. An odd count
     * throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Intent message(String... extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    @Test
    public void pushInTheForegroundGoesToUnityAndShowsTheToast() {
        // With the activity in front, the extras go to Unity as JSON and a toast is shown, with
        // nothing posted.
        push(message("title", "Raid"));
        assertEquals("GoogleCloudMessagingManager notificationReceived {\"title\":\"Raid\"}", lastSent());
        assertEquals("RECEIVE MESSAGE", ShadowToast.getTextOfLatestToast());
        assertTrue(posted().isEmpty());
    }

    @Test
    public void pushInTheBackgroundIsPostedWithThePreferencesFillingTheGaps() {
        controller.pause().stop();
        // With these preferences, the title is read from extra t, falling back to title when t is
        // absent. The subtitle Come back fills a push that has no text.
        context.getSharedPreferences("PushPrefs", Context.MODE_PRIVATE).edit()
                .putString("alternateKey.title", "t").putString("defaultValue.subtitle", "Come back").commit();
        push(message("title", "Second", "display_dot", "events"));
        push(message("t", "Raid", "notificationId", "7"));

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notificationId extra chooses the posted id, here 7. Without one, the push is posted
        // under fxAlarmManagerReceiver.NOTIFICATION_ID, with display_dot naming its channel.
        Notification custom = shadowOf(nm).getNotification(7);
        assertEquals("Raid", custom.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", custom.extras.getString(Notification.EXTRA_TEXT));
        Notification second = shadowOf(nm).getNotification(fxAlarmManagerReceiver.NOTIFICATION_ID);
        assertEquals("Second", second.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("events", second.getChannelId());
        assertTrue(sent().isEmpty());
    }

    @Test
    public void errorsDeletionsAndOtherIntentsAreIgnored() {
        controller.pause().stop();
        // Error and deleted-messages pushes, and an intent with another action, post nothing and
        // send nothing.
        push(message("message_type", "send_error"));
        push(message("message_type", "deleted_messages"));
        new fxGCMBroadcastReceiver().onReceive(context, new Intent("com.example.OTHER").putExtra("title", "x"));
        assertTrue(posted().isEmpty());
        assertTrue(sent().isEmpty());
    }
}
