/*
 * Holds the app-specific permission name as a constant string.
 */
package co.sysadex.agronetoapp;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "co.sysadex.agronetoapp.permission.C2D_MESSAGE";
    }
}
