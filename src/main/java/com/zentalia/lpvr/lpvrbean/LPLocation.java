/*
 * Keeps a latitude, longitude, altitude and accuracy exactly as given, in final fields with
 * getters only; no range is checked, so a latitude outside -90 to 90 passes through unchanged.
 */
package com.zentalia.lpvr.lpvrbean;

/** A position: degrees, altitude and accuracy in metres. */
public class LPLocation {
    private final double latitude, longitude, altitude, accuracy;

    public LPLocation(double latitude, double longitude, double altitude, double accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.accuracy = accuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getAccuracy() {
        return accuracy;
    }
}
