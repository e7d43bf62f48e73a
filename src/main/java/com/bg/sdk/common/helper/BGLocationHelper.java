/*
 * Reports the device's most recent cached location as strings, without asking the platform for a
 * new fix. Each getter calls lastLocation, which checks for the fine or coarse permission, then
 * scans every enabled provider and keeps the newest fix by timestamp. Each getter rescans, so
 * longitude and latitude read in two calls may come from different fixes.
 */
package com.bg.sdk.common.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.bg.sdk.common.BGSession;

/** The last known location; "" without a location permission or a fix. */
public class BGLocationHelper {
    private static final BGLocationHelper INSTANCE = new BGLocationHelper();

    public static BGLocationHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The suppression rests on the explicit check below, where either the fine or the coarse
     * permission is enough.
     */
    @SuppressLint("MissingPermission")
    private Location lastLocation() {
        Context context = BGSession.getApplicationContext();
        if (!BGDeviceHelper.granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !BGDeviceHelper.granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : lm.getProviders(true)) {
            Location location = lm.getLastKnownLocation(provider);
            // Newest wins: a fix stamped 2000 replaces one stamped 1500, and on a tie the first
            // provider's fix stays.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public String getLongitude() {
        Location location = lastLocation();
        return location == null ? "" : "" + location.getLongitude();
    }

    public String getLatitude() {
        Location location = lastLocation();
        return location == null ? "" : "" + location.getLatitude();
    }

    public String getAltitude() {
        Location location = lastLocation();
        return location == null ? "" : "" + location.getAltitude();
    }
}
