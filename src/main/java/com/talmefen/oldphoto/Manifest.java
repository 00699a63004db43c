/*
 * Holds the constant name of the app's C2D_MESSAGE permission string.
 */
package com.talmefen.oldphoto;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.talmefen.oldphoto.permission.C2D_MESSAGE";
    }
}
