/*
 * Text watcher plus a callback carrying the keyboard session's final state.
 */
package gl.fx.unity_android_library;

import android.text.TextWatcher;

public interface KBInputListener extends TextWatcher {
    public void onTextCompleted(KeyboardState state);
}
