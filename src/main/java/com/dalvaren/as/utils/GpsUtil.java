/*
 * Reports whether the GPS location provider is enabled, treating a missing LocationManager as off
 * instead of throwing.
 */
package com.dalvaren.as.utils;

import android.content.Context;
import android.location.LocationManager;

public class GpsUtil {

    /**
     * gps是否打开
     */
    public static boolean isOPen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
