/*
 * Declares the C2D_MESSAGE permission string as a constant under the resources package.
 */
package com.ralbefen.doublefortunecasino.resources;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="android.appsflyer.com.ralbefen.doublefortunecasino.permission.C2D_MESSAGE";
    }
}
