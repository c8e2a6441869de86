/*
 * Holds the C2D_MESSAGE permission name as a constant for this package.
 */
package com.ralbefen.doublefortunecasino;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="android.appsflyer.com.ralbefen.doublefortunecasino.permission.C2D_MESSAGE";
    }
}
