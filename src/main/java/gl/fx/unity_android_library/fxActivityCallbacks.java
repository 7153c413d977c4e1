/*
 * Logs every Activity lifecycle transition under the Unity tag, naming the activity by its local
 * class name, for example "Tracker: Activity fxActivityGoogle started". It runs for the activities
 * of an Application it is registered with, and none of its callbacks change any state.
 */
package gl.fx.unity_android_library;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class fxActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d("Unity", "Tracker: Activity " + activity.getLocalClassName() + " created");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d("Unity", "Tracker: Activity " + activity.getLocalClassName() + " started");

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d("Unity", "Tracker: Activity " + activity.getLocalClassName() + " resumed");

    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d("Unity", "Tracker: Activity " + activity.getLocalClassName() + " paused");

    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d("Unity", "Tracker: Activity " + activity.getLocalClassName() + " stopped");

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Only logs; nothing is written into outState.
        Log.d("Unity", "Tracker: Activity " + activity.getLocalClassName() + " saveinstancestate");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d("Unity", "Tracker: Activity " + activity.getLocalClassName() + " destroyed");

    }
}
