/*
 * Holds the app's custom permission name as a string constant.
 */
package com.selvator.lock;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.selvator.lock.permission.JPUSH_MESSAGE";
    }
}
