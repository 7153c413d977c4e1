/*
 * Outcome of a keyboard session: none while open, then done or cancelled.
 */
package gl.fx.unity_android_library;

public enum KeyboardState {
    none,
    done,
    cancelled
}
