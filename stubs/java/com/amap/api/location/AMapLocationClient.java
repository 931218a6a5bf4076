// Stand-in for the AMap location SDK's AMapLocationClient (not served here): startLocation takes the
// platform's last known location (android.location.LocationManager), looks up its address with
// android.location.Geocoder and hands one AMapLocation to the listener on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

    private static final int ERROR_NO_LOCATION = 12;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option;
    private volatile boolean started;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * The option is stored but never read in this stub, so its settings change nothing, unlike the
     * AMap SDK's client, which applies them.
     */
    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * This stub delivers one result per call, taken from the platform's last known fix, unlike the
     * AMap SDK's client, which by default keeps locating at the option's interval.
     */
    public void startLocation() {
        started = true;
        new Thread() {
            public void run() {
                final AMapLocation result = locate();
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (started && listener != null) {
                            listener.onLocationChanged(result);
                        }
                    }
                });
            }
        }.start();
    }

    public void stopLocation() {
        started = false;
    }

    private AMapLocation locate() {
        Location fix = lastKnownLocation();
        if (fix == null) {
            return new AMapLocation(ERROR_NO_LOCATION, "no last known location", 0, 0, null);
        }
        Address address = null;
        try {
            List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (list != null && !list.isEmpty()) {
                address = list.get(0);
            }
        } catch (Exception e) {
            // no geocoder service or no network: reported below as no address
        }
        if (address == null) {
            return new AMapLocation(ERROR_NO_LOCATION, "no address for the location", fix.getLatitude(), fix.getLongitude(), null);
        }
        Bundle extras = new Bundle();
        extras.putString("desc", text(address.getAdminArea()) + " " + text(address.getLocality()) + " "
                + text(address.getSubLocality()) + " " + text(address.getThoroughfare()));
        // Address carries no city code.
        extras.putString("citycode", "");
        return new AMapLocation(0, "success", fix.getLatitude(), fix.getLongitude(), extras);
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // location permission not granted
            }
        }
        return best;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
