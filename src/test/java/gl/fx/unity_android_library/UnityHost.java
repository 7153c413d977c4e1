package gl.fx.unity_android_library;

import android.content.Intent;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the Unity host's part in the tests: launches the game's activity as Android does, and reads
 * what the game's scripts received through the UnityPlayer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityHost {
    /**
     * setup() takes the activity through create, start, resume and visible, so the game runs as
     * fully launched before a test reads anything.
     */
    static ActivityController<fxActivityGoogle> launch(Intent intent) {
        return Robolectric.buildActivity(fxActivityGoogle.class, intent).setup();
    }

    /**
     * Each message as "gameObject method message".
     */
    static List<String> sent() {
        List<String> messages = new ArrayList<String>();
        // Only entries logged under this tag count, kept in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
