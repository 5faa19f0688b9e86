/*
 * Holds one custom permission name as a string constant.
 */
package ma.safe.breakingnewsar;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "ma.safe.kiosque.permission.C2D_MESSAGE";
    }
}
