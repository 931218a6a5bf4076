// Stand-in for the AMap location SDK's AMapLocation (not served here): one result of
// AMapLocationClient; error code 0 means a fix, with "desc" and "citycode" in the extras.
package com.amap.api.location;

import android.os.Bundle;

public class AMapLocation {

    private final int errorCode;
    private final String errorInfo;
    private final double latitude;
    private final double longitude;
    private final Bundle extras;

    public AMapLocation(int errorCode, String errorInfo, double latitude, double longitude, Bundle extras) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.latitude = latitude;
        this.longitude = longitude;
        this.extras = extras;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Bundle getExtras() {
        return extras;
    }
}
