package gl.fx.unity_android_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends UnityHost {
    @Test
    public void launchCreatesTheApplicationAndKeepsTheDeepLinkUntilRead() {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("fxarena://open/42")));

        assertTrue(RuntimeEnvironment.getApplication() instanceof fxApplication);
        assertEquals("fxarena://open/42", fxActivity.getLastUriAndClean());
        assertEquals("", fxActivity.getLastUriAndClean());
    }
}
