/*
 * Declares an empty public class in the library package, with no fields or methods.
 */
package gl.fx.unity_android_library;

public class fxActivitySamsung {
}
