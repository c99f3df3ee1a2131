/*
 * Holds the package's custom JPush message permission name as a constant.
 */
package raltania.com.myapplication;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="raltania.com.myapplication.permission.JPUSH_MESSAGE";
    }
}
