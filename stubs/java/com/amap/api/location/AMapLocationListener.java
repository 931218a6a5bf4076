// Stand-in for the AMap location SDK's AMapLocationListener (not served here): receives the one
// result AMapLocationClient delivers per startLocation.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
