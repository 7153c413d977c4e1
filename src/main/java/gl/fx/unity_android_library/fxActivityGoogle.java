/*
 * Forwards lifecycle events from the Unity player activity to fxActivity, fxGoogleCloudMessaging
 * and fxSupport. The hooks run after the superclass call when creating, starting or resuming, and
 * before it when pausing or stopping.
 */
package gl.fx.unity_android_library;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's launcher activity: the Unity player activity, handing its lifecycle to the library's
 * hooks.
 */
public class fxActivityGoogle extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so Unity's setup has completed before fxActivity looks up the
        // current activity and its intent.
        fxActivity.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the activity's stored intent, so later getIntent calls such as
        // checkForNotifications read this newest intent instead of the launch one.
        setIntent(intent);
        fxActivity.onNewIntent(intent);
        fxGoogleCloudMessaging.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fxGoogleCloudMessaging.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fxActivity.onResume();
        fxGoogleCloudMessaging.onResume();
    }

    @Override
    protected void onPause() {
        // The pause and stop hooks run before the superclass call, while the activity is still
        // resumed or started.
        fxActivity.onPause();
        fxGoogleCloudMessaging.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        fxGoogleCloudMessaging.onStop();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fxSupport.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        fxActivity.onTrimMemory(level);
    }
}
