/*
 * Holds the string names of the two custom permissions under the app package.
 */
package com.ixsaren;

public final class Manifest {
    public static final class permission {
        public static final String A4S_SEND="com.ixsaren.permission.A4S_SEND";
        public static final String C2D_MESSAGE="com.ixsaren.permission.C2D_MESSAGE";
    }
}
