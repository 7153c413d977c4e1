package gl.fx.unity_android_library;

// This class is for any global Application level functionality that is consistent with
//   all Activities/Services.
// It gets created as soon as the Java runtime starts up.

// Following are currently supported
// - Application level Application.ActivityLifecycleCallbacks interface implementation that gives more
//   consistent Activity lifecycle messages (i.e. onCreate(), onDestroy(), onStart(), onStop(), etc..) than UnityPlayerActivity does.
public class fxApplication extends android.app.Application {

    // Application level Activity callbacks
    fxActivityCallbacks activity_listener = new fxActivityCallbacks();

    private NotifyReceiver notifyReceiver = new NotifyReceiver();

    /**
     * Registering in the constructor, before onCreate, lets the callbacks see every activity,
     * including the first.
     */
    public fxApplication() {
        android.util.Log.i("Unity", "Starting application");

        // Add Application callback functionality to track lifecycle.
        registerActivityLifecycleCallbacks(activity_listener);
    }

    @Override 
    public void onCreate() {
        registerReceiver(notifyReceiver, new android.content.IntentFilter("com.google.android.c2dm.intent.RECEIVE"));
    }

    @Override
    public void onTerminate() {

        unregisterReceiver(notifyReceiver);
        unregisterActivityLifecycleCallbacks(activity_listener);

        super.onTerminate();
    }

    @Override
    public void onLowMemory()
    {
        // Forwards the system low-memory signal to Unity through fxSupport.
        fxSupport.instance().sendLowMemoryToUnity();
    }

    private class NotifyReceiver extends android.content.BroadcastReceiver {

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {

            android.widget.Toast.makeText(context, "RECEIVE MESSAGE", android.widget.Toast.LENGTH_SHORT).show();
        }
    }
}
