/*
 * Bridges a Unity Android game to platform services through a lazily created singleton plus static
 * lifecycle hooks that the launcher activity calls. onCreate must run first: it records the launch
 * intent's URI, caches the ActivityManager that the memory queries need, and reports an install
 * for an alternative Facebook app ID read from manifest meta-data. The current Activity comes from
 * Unity's UnityPlayer.currentActivity via reflection, with the static _activity as a fallback.
 * That activity backs local notification scheduling through AlarmManager broadcasts, forwarding of
 * launch extras to Unity, and memory statistics reported in bytes. A URI received by onCreate or
 * onNewIntent waits in lastUri until getLastUriAndClean takes it.
 */
package gl.fx.unity_android_library;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookSdk;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

public class fxActivity {

    /**
     * Set lazily by instance(); this one shared object holds the reflection handles and the Random
     * used for notification IDs.
     */
    private static fxActivity _instance = null;
    /**
     * Returned by getActivity only when the reflective read of Unity's activity field is
     * unavailable or throws; nothing in this class assigns it.
     */
    public static Activity _activity;
    /**
     * Set in onCreate; until then the memory methods report zero for every ActivityManager figure.
     */
    private static ActivityManager _activityManager;
    /**
     * Manifest meta-data key read by notifyAlternativeFacebookInstall.
     */
    private static final String ALTERNATIVE_FACEBOOK_ID_KEY = "alternative_facebook_id";

    private Class<?> _unityPlayerClass;
    private Field _unityPlayerActivityField;
    private Method _unitySendMessageMethod;
    /**
     * Source of the request codes that identify scheduled notifications.
     */
    private Random random = new Random();

    /**
     * Shared across instances; holds the most recent intent URI as a string, or an empty string
     * when none is pending or it was already taken.
     */
    public static String lastUri = "";

    /**
     * Looks up UnityPlayer, its static currentActivity field and UnitySendMessage once. Each
     * failure is only logged and leaves that handle and the later ones null, so construction still
     * succeeds without Unity and getActivity falls back to _activity.
     */
    public fxActivity(){
        try {
            _unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            _unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
            _unitySendMessageMethod = _unityPlayerClass
                    .getMethod("UnitySendMessage", String.class, String.class, String.class);
        } catch (ClassNotFoundException e) {
            Log.i("fxActivity", "could not find UnityPlayer class: " + e.getMessage());
        } catch (NoSuchFieldException e) {
            Log.i("fxActivity", "could not find currentActivity field: " + e.getMessage());
        } catch (Exception e) {
            Log.i("fxActivity", "unknown exception occurred locating getActivity(): " + e.getMessage());
        }
    }

    /**
     * Returns the single shared instance, creating it on the first call.
     */
    public static fxActivity instance() {

        if (_instance == null)
        {
            _instance = new fxActivity();
        }

        return _instance;
    }

    /**
     * The field is static, so the object passed to get is ignored. A null from Unity is logged and
     * returned as is; only a missing field handle or a thrown read falls through to _activity.
     */
    protected Activity getActivity()
    {
        if (_unityPlayerActivityField != null) {
            try {
                Activity activity = (Activity)_unityPlayerActivityField.get(_unityPlayerClass);
                if (activity == null) {
                    Log.e("Prime31",
                            "Something has gone terribly wrong. The Unity Activity does not exist. This could be due to a low memory situation");
                }
                return activity;
            } catch (Exception e) {
                Log.i("Prime31", "error getting currentActivity: " + e.getMessage());
            }
        }

        // Fall back to the statically assigned activity when Unity's one is unavailable
        return _activity;
    }

    /**
     * Forwards only at TRIM_MEMORY_COMPLETE or higher; milder trim levels are ignored.
     */
    public static void onTrimMemory(int level) {
        if (level >= android.content.ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            fxSupport.instance().sendLowMemoryToUnity();
        }
    }

    /**
     * fxActivityGoogle calls setIntent before this hook, so later getIntent reads see this same
     * intent.
     */
    public static void onNewIntent(Intent intent) {
        Log.d("Unity", "fx onNewIntent");
        instance().handleUrlScheme(intent);
    }

    /**
     * Reads the launch intent's URI, then caches ActivityManager for the memory queries, then
     * reports the alternative install. It needs getActivity to return a non-null activity;
     * otherwise the first call throws.
     */
    public static void onCreate(Bundle savedInstanceState) {
        Log.i("Unity", "fx onCreate");

        Intent intent = fxActivity.instance().getActivity().getIntent();
        instance().handleUrlScheme(intent);
        _activityManager=(ActivityManager) fxActivity.instance().getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        notifyAlternativeFacebookInstall();
    }

    /**
     * Returns true only when the meta-data holds a non-blank ID and publishInstallAsync returned
     * without throwing; the ID is trimmed first, so " 12345 " becomes "12345". If the app has no
     * meta-data bundle, metaData is null and the resulting exception lands in the generic catch,
     * giving false.
     */
    private static boolean notifyAlternativeFacebookInstall() {
        boolean result = false;

        PackageManager pm = fxActivity.instance().getActivity().getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(fxActivity.instance().getActivity().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle.containsKey(ALTERNATIVE_FACEBOOK_ID_KEY)) {
                String alternativeFacebookId = bundle.getString(ALTERNATIVE_FACEBOOK_ID_KEY);
                if (alternativeFacebookId != null && !alternativeFacebookId.trim().isEmpty()) {
                    alternativeFacebookId = alternativeFacebookId.trim();
                    Log.i("Unity", String.format("notifyAlternativeFacebookInstall: notifying %s alternative facebook id of app install", alternativeFacebookId));
                    FacebookSdk.publishInstallAsync(fxActivity.instance().getActivity().getApplication(), alternativeFacebookId);

                    result = true;
                } else {
                    Log.w("Unity", "notifyAlternativeFacebookInstall: alternative facebook id parsing error. check if it's int'");
                }
            } else {
                Log.i("Unity", "No alternative facebook id");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Unity", "Not found metadata while notifyAlternativeFacebookInstall", e);
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("Unity", "Error while notifyAlternativeFacebookInstall", e);
            e.printStackTrace();
        }

        return result;
    }

    public static void onResume() {
        Log.d("Unity", "fx onResume");
    }

    public static void onPause() {
    }

    /**
     * A null URI leaves lastUri unchanged, so an earlier unread URI survives an intent without
     * data. A null intent throws inside the try and is only logged.
     */
    private void handleUrlScheme(Intent intent) {
        try {
            Uri uri = intent.getData();
            if(uri != null){
                Log.d("Unity", "Saving uri: " + uri.toString());
                lastUri = uri.toString();
            }
            else{
                Log.e("Unity", "Uri empty");
            }
        } catch (Exception e) {
            Log.e("Unity", "Error while working with scheme intent: " + e.getMessage() + "\n" + TextUtils.join("\n", e.getStackTrace()));
        }
    }

    public void getAllUsersInfo() {
        fxGoogleSupport.getAllUsersInfo();
    }

    public void _andTheSkyShallRainFireAndTheRiversShallBecameAsBlood() {
        _andTheSkyShallRainFireAndTheRiversShallBecameAsBlood();
    }

    /**
     * Packs the notification fields into an explicit broadcast intent for fxAlarmManagerReceiver
     * and sets a one-shot alarm. It returns the random request code, which
     * cancelAllLocalNotifications needs to cancel it.
     */
    public int scheduleNotification(long secondsFromNow, String title, String subtitle, String tickerText, String data, boolean sound, boolean vibrate, String message_view, String game_name) {
        if (getClass().getName() == null) {
            Log.e("Unity", "Error scheduling notification: class is null");
            return 0;
        }

        // A null game_name falls back to "gc", which also selects the icon names below.
        if (game_name == null) {
            Log.e("Unity", "Trying to schedule old style notification. setting gc assets");
            game_name = "gc";
        }

        Activity context = getActivity();

        Intent intent = new Intent(context, fxAlarmManagerReceiver.class);
        intent.putExtra("title", title);
        intent.putExtra("subtitle", subtitle);
        intent.putExtra("tickerText", tickerText);
        intent.putExtra("data", data);
        intent.putExtra("contextClassName", getClass().getName());
        // Resource names are built from game_name, so "gc" gives ic_notice_small_gc and
        // ic_notice_gc.
        intent.putExtra("smallIcon", "ic_notice_small_" + game_name);
        intent.putExtra("largeIcon", "ic_notice_" + game_name);
        intent.putExtra("game_name", game_name);

        // These flags are present only when true and are stored as the string "1"; an absent extra
        // means off.
        if (vibrate) {
            intent.putExtra("vibrate", "1");
        }
        if (sound) {
            intent.putExtra("sound", "1");
        }

        intent.putExtra("message_view", message_view);


        fxSupport.LogDebug("Adding  push for className: " + getClass().getName() + ". Push: " + title);

        // Any int can be drawn, including zero and negatives; it serves as the PendingIntent
        // request code.
        int randomId = random.nextInt();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, randomId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake a sleeping device. For example,
        // secondsFromNow 90 fires at now + 90000 ms; the multiply is done in long because
        // secondsFromNow is long.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + (secondsFromNow * 1000), pendingIntent);

        return randomId;
    }

    /**
     * For each ID it rebuilds an intent with the same component and request code. PendingIntent
     * matching ignores extras, so this finds the alarm scheduled under that ID and cancels it,
     * then removes any posted notification with that ID. Each step has its own try, so one failure
     * does not stop the rest; a null array throws before the loop.
     */
    public void cancelAllLocalNotifications( int[] IDs) {

        Activity context = getActivity();

        for ( int i=0; i < IDs.length; i++) {
            int notificationId = IDs[i];
            try {
                Intent intent = new Intent(context, fxAlarmManagerReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
            } catch (Exception e) {
                Log.e("Unity", "Error cancelling notification: " + e.getMessage());
            }

            try {
                NotificationManager noteManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                noteManager.cancel(notificationId);
            } catch (Exception e) {
                Log.e("Unity", "Error cancelling notification part deux: " + e.getMessage());
            }
        }

        // After the loop, every notification posted by the app is cleared whether or not its ID
        // was listed, and this runs even for an empty array.
        try {
            NotificationManager noteManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            noteManager.cancelAll();
        } catch (Exception e) {
            Log.e("Unity", "Error cancelling all");
        }
    }

    /**
     * Reads the extras of the activity's current intent and forwards the "notificationData" string
     * to Unity's EtceteraAndroidManager.notificationReceived. Any extras, even without that key,
     * trigger the send, with null data in that case.
     */
    public void checkForNotifications() {
        Log.d("Unity", "Checking for local notifications");

        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            fxSupport.LogDebug("Sending event with pushes to Etcetera plugin");
            fxSupport.LogDebug("Data: " + extras.getString("notificationData"));

            fxSupport.instance().UnitySendMessage("EtceteraAndroidManager", "notificationReceived", extras.getString("notificationData"));
        } else {
            fxSupport.LogDebug("No data from pushes");
        }
    }

    /**
     * Read-and-clear, so each stored URI is returned once; later calls return an empty string
     * until a new intent with data arrives.
     */
    public static String getLastUriAndClean(){
        String lastUriTmp = lastUri;
        lastUri="";
        return lastUriTmp;
    }

    /**
     * True until onCreate has cached the service.
     */
    public boolean ActivityManagerIsNull() {
        return _activityManager==null;
    }

    /**
     * Takes a fresh snapshot on each call; its dirty and PSS figures are in kilobytes.
     */
    private Debug.MemoryInfo memoryInfo(){
        Debug.MemoryInfo memoryInfo=new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * With no cached ActivityManager the returned object is left unfilled, so its numeric fields
     * stay zero.
     */
    public ActivityManager.MemoryInfo GetActivityManagerMemoryInfo(){

        ActivityManager.MemoryInfo memoryInfo=new ActivityManager.MemoryInfo();
        if (!ActivityManagerIsNull()){
            _activityManager.getMemoryInfo(memoryInfo);
        }
        return memoryInfo;
    }

    /**
     * Maps a stat name to a value in bytes, scaling the Debug.MemoryInfo kilobyte figures by f; a
     * totalPss of 2048 kB yields 2097152. Unknown names and any exception, including a null name,
     * yield 0.
     */
    public long GetMemoryStat(String statName){
        long memoryStat = 0;
        long f = 1024;
        try {
            if (statName.equals("totalPss")){
                memoryStat = memoryInfo().getTotalPss()*f;
            }
            else if (statName.equals("activityManagerAvailMem")){
                memoryStat = GetActivityManagerMemoryInfo().availMem;
            }
            else if (statName.equals("activityManagerTotalMem")){
                // totalMem exists only from API level 16 (JELLY_BEAN), so older devices report 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    memoryStat = GetActivityManagerMemoryInfo().totalMem;
                } else {
                    memoryStat = 0;
                }
            }
            else if (statName.equals("totalDalvikPlusNativeMemory")){
                // One snapshot supplies all six kilobyte fields, so the sum comes from a single
                // moment and is scaled to bytes afterwards.
                Debug.MemoryInfo mI = memoryInfo();
                memoryStat = (mI.dalvikPrivateDirty + mI.dalvikSharedDirty + mI.dalvikPss + mI.nativePrivateDirty + mI.nativeSharedDirty + mI.nativePss) * f;
            }
            else if (statName.equals("nativeHeapSize")){
                // The native heap and Runtime figures are already in bytes and are not scaled.
                memoryStat = Debug.getNativeHeapSize();
            }
            else if (statName.equals("nativeHeapAllocatedSize")){
                memoryStat = Debug.getNativeHeapAllocatedSize();
            }
            else if (statName.equals("nativeHeapFreeSize")){
                memoryStat = Debug.getNativeHeapFreeSize();
            }
            else if (statName.equals("runtimeTotalMemory")){
                memoryStat = Runtime.getRuntime().totalMemory();
            }
            else if (statName.equals("runtimeFreeMemory")){
                memoryStat = Runtime.getRuntime().freeMemory();
            }
            else if (statName.equals("runtimeUsedMemory")){
                // Used memory is the heap currently claimed minus its free part; 64 MB total with
                // 16 MB free gives 48 MB.
                Runtime rt = Runtime.getRuntime();
                memoryStat = rt.totalMemory() - rt.freeMemory();
            }
            else if (statName.equals("runtimeMaxMemory")){
                memoryStat = Runtime.getRuntime().maxMemory();
            }
            else if (statName.equals("nativeSharedDirty")) {
                memoryStat = memoryInfo().nativeSharedDirty * f;
            } else if (statName.equals("dalvikSharedDirty")) {
                memoryStat = memoryInfo().dalvikSharedDirty * f;
            } else if (statName.equals("otherSharedDirty")) {
                memoryStat = memoryInfo().otherSharedDirty * f;
            } else if (statName.equals("nativePrivateDirty")) {
                memoryStat = memoryInfo().nativePrivateDirty * f;
            } else if (statName.equals("dalvikPrivateDirty")) {
                memoryStat = memoryInfo().dalvikPrivateDirty * f;
            } else if (statName.equals("otherPrivateDirty")) {
                memoryStat = memoryInfo().otherPrivateDirty * f;
            }
            else if (statName.equals("totalPrivateDirty")) {
                memoryStat = memoryInfo().getTotalPrivateDirty() * f;
            }
            else if (statName.equals("totalSharedDirty")) {
                memoryStat = memoryInfo().getTotalSharedDirty() * f;
            }
            else if (statName.equals("totalDirty")) {
                // Uses one snapshot for both the private and the shared dirty totals before
                // scaling.
                Debug.MemoryInfo mI = memoryInfo();
                memoryStat = (mI.getTotalPrivateDirty() + mI.getTotalSharedDirty()) * f;
            }

        }
        catch(Exception e){
            Log.e("UnityMemActivity", "Exception", e);
        }
        return memoryStat;
    }

    /**
     * Builds semicolon-separated label and value pairs from one ActivityManager snapshot; totalMem
     * is 0 below API level 16 or when onCreate has not run.
     */
    public String GetActivityManagerStats() {
        ActivityManager.MemoryInfo aMemInfo=GetActivityManagerMemoryInfo();
        StringBuilder info=new StringBuilder();
        info.append("availMem: "+aMemInfo.availMem);
        long totalMem=0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            totalMem = aMemInfo.totalMem;
        }

        info.append("; ").append("totalMem"+totalMem);
        info.append("; ").append("threshold: "+aMemInfo.threshold);
        info.append("; ").append("lowMemory: "+aMemInfo.lowMemory);
        return info.toString();
    }

    /**
     * Collects one Debug snapshot plus native heap, Runtime and ActivityManager figures into a
     * single semicolon-separated string, with every value in bytes.
     */
    public String GetMemoryStats() {
        Debug.MemoryInfo memoryInfo=new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        long nativeHeapSize = Debug.getNativeHeapSize();
        long nativeHeapAllocatedSize = Debug.getNativeHeapAllocatedSize();
        long nativeHeapFreeSize = Debug.getNativeHeapFreeSize();

        Runtime info = Runtime.getRuntime();
        long runtimeTotalMemory = info.totalMemory();
        long runtimeFreeMemory = info.freeMemory();
        long runtimeMaxMemory = info.maxMemory();
        long runtimeUsedMemory = runtimeTotalMemory-runtimeFreeMemory;

        ActivityManager.MemoryInfo aMemInfo=GetActivityManagerMemoryInfo();
        long activityManagerTotalMemory;
        long activityManagerAvailableMemory = aMemInfo.availMem;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            activityManagerTotalMemory = aMemInfo.totalMem;
        } else {
            activityManagerTotalMemory = 0;
        }


        StringBuilder mem = new StringBuilder();

        // Only the Debug.MemoryInfo kilobyte fields are multiplied by f; the heap and Runtime
        // values below are used as they are.
        long f = 1024;

        mem.append("nativeSharedDirty: " + memoryInfo.nativeSharedDirty * f);
        mem.append("; ").append("dalvikSharedDirty: " + memoryInfo.dalvikSharedDirty * f);
        mem.append("; ").append("otherSharedDirty: " + memoryInfo.otherSharedDirty * f);
        mem.append("; ").append("nativePrivateDirty: " + memoryInfo.nativePrivateDirty * f);
        mem.append("; ").append("dalvikPrivateDirty: " + memoryInfo.dalvikPrivateDirty * f);
        mem.append("; ").append("otherPrivateDirty: " + memoryInfo.otherPrivateDirty * f);
        mem.append("; ").append("totalPrivateDirty: " + memoryInfo.getTotalPrivateDirty() * f);
        mem.append("; ").append("totalPss: " + memoryInfo.getTotalPss() * f);
        mem.append("; ").append("totalSharedDirty: " + memoryInfo.getTotalSharedDirty() * f);

        mem.append("; ").append("nativeHeapSize: " + nativeHeapSize);
        mem.append("; ").append("nativeHeapAllocatedSize: " + nativeHeapAllocatedSize);
        mem.append("; ").append("nativeHeapFreeSize: " + nativeHeapFreeSize);
        mem.append("; ").append("runtimeTotalMemory: " + runtimeTotalMemory);
        mem.append("; ").append("runtimeFreeMemory: " + runtimeFreeMemory);
        mem.append("; ").append("runtimeMaxMemory: " + runtimeMaxMemory);
        mem.append("; ").append("runtimeUsedMemory: " + runtimeUsedMemory);

        mem.append("; ").append("activityManagerAvailableMemory: " + activityManagerAvailableMemory);
        mem.append("; ").append("activityManagerTotalMemory: " + activityManagerTotalMemory);

        return mem.toString();
    }

    /**
     * Returns "pss,totalMem,availMem" in bytes. For example, a totalPss of 102400 kB with
     * 3000000000 total and 1200000000 available gives "104857600,3000000000,1200000000".
     */
    public String GetPpsTotalAndAvailableMemoryStats(){
        StringBuilder result=new StringBuilder();
        result.append(memoryInfo().getTotalPss()*1024L);
        ActivityManager.MemoryInfo aMemInfo=GetActivityManagerMemoryInfo();
        long totalMem=0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            totalMem = aMemInfo.totalMem;
        }

        result.append(",").append(totalMem);
        result.append(",").append(aMemInfo.availMem);
        return result.toString();
    }
}
