/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.selveno.call_a_com;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.selveno.call_a_com.permission.C2D_MESSAGE";
    }
}
