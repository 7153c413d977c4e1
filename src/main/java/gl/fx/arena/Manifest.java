/*
 * Holds the app's custom permission name as a string constant.
 */
package gl.fx.arena;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "gl.fx.arena.permission.C2D_MESSAGE";
    }
}
