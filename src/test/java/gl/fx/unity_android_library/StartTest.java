/*
 * Checks what launching the host activity leaves behind: the application class, the deep link kept
 * for one read, and the lifecycle steps the application logs.
 */
package gl.fx.unity_android_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends UnityHost {
    @Test
    public void launchCreatesTheApplicationAndKeepsTheDeepLinkUntilRead() {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("fxarena://open/42")));

        assertTrue(RuntimeEnvironment.getApplication() instanceof fxApplication);
        assertEquals("fxarena://open/42", fxActivity.getLastUriAndClean());
        // Reading the link clears it, so a second read returns an empty string.
        assertEquals("", fxActivity.getLastUriAndClean());
    }

    @Test
    public void applicationTracksEachLifecycleStepOfTheActivity() {
        launch(new Intent(Intent.ACTION_MAIN)).pause().stop().destroy();

        List<String> steps = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("Tracker: Activity gl.fx.unity_android_library.fxActivityGoogle ")) {
                // Keeps the last word of each tracker line for this activity, which is the
                // lifecycle step name.
                steps.add(item.msg.substring(item.msg.lastIndexOf(' ') + 1));
            }
        }
        assertEquals("[created, started, resumed, paused, stopped, destroyed]", steps.toString());
    }
}
