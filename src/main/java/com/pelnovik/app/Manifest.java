/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant for other code.
 */
package com.pelnovik.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.pelnovik.app.gcm.permission.C2D_MESSAGE";
    }
}
