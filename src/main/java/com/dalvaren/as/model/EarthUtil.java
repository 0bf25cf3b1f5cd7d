/*
 * Computes the great-circle distance between two Points with the haversine formula, scaled by the
 * equatorial radius in kilometres.
 */
package com.dalvaren.as.model;

public class EarthUtil {
    public static final double EARTH_RADIUS = 6378.137;

    public static double GetDistance(Point begin, Point end) {
        // Any coordinate exactly 0 gives distance 0, including real points on the equator or prime
        // meridian.
        if (begin.Lat() == 0) return 0d;
        if (begin.Lng() == 0) return 0d;
        if (end.Lat() == 0) return 0d;
        if (end.Lng() == 0) return 0d;

        double radLat1 = begin.RadLat();
        double radLng1 = begin.RadLng();
        double radLat2 = end.RadLat();
        double radLng2 = end.RadLng();
        double a = radLat1 - radLat2;
        double b = radLng1 - radLng2;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Rounds to four decimals: 12.345678 becomes round(123456.78) = 123457, then 12.3457.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }


}
