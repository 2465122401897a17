/*
 * Exposes the app's custom permission name as a constant for code that declares or checks it.
 */
package com.dorvinia.virtualanimals;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dorvinia.virtualanimals.permission.C2D_MESSAGE";
    }
}
