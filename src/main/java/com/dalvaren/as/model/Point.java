/*
 * Immutable latitude and longitude, returned as given or converted to radians on each call.
 */
package com.dalvaren.as.model;

/**
 * A position in degrees, with the radian values EarthUtil needs.
 */
public class Point {
    private double lat;
    private double lng;

    public Point(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double Lat() {
        return lat;
    }

    public double Lng() {
        return lng;
    }

    public double RadLat() {
        // Degrees to radians; for example, 90 gives π/2 ≈ 1.5708.
        return lat * Math.PI / 180.0;
    }

    public double RadLng() {
        return lng * Math.PI / 180.0;
    }
}
