/*
 * Declares the flashlight permission name as a string constant for code.
 */
package com.renvevik.android;

public final class Manifest {
    public static final class permission {
        public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
    }

}
