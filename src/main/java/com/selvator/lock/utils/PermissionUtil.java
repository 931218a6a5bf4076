/*
 * Requests either the location pair or the storage pair of runtime permissions through
 * ActivityCompat, with request code 0 for both.
 */
package com.selvator.lock.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

/**
 * Asks for runtime permissions that are not granted yet. The second argument is unused (the
 * callers pass null).
 */
public class PermissionUtil {

    public static void requestPermissionOfLocation(Activity activity, Object unused) {
        request(activity, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void requestPermissionOfStorage(Activity activity, Object unused) {
        request(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Stops at the first permission that is not granted and asks for the whole group in one
     * request, so a partly granted group is asked for again in full. When every permission is
     * granted, nothing is asked.
     */
    private static void request(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, 0);
                return;
            }
        }
    }
}
