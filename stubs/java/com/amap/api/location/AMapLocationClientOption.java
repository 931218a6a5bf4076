// Stand-in for the AMap location SDK's AMapLocationClientOption (not served here): it only holds the
// settings LocationManager (utils) makes; the stand-in client reads the platform's last known fix
// whatever they are.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    private boolean needAddress;
    private long interval;
    private AMapLocationMode locationMode;

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
    }
}
