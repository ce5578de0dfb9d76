package com.zentalia.lpvr.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.zentalia.lpvr.lpvrbean.LPLocation;

/** The phone's position for the voice service's Geolocation context, and the way to a place. */
public class LocationUtil implements LocationListener {
    private LocationManager manager;
    private volatile LPLocation location;

    /** Follows the position from GPS and the network, where the app may. */
    @SuppressLint("MissingPermission")
    public void startGPS(Context context) {
        stopGPS();
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (!manager.isProviderEnabled(provider)) continue;
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && location == null) onLocationChanged(last);
                manager.requestLocationUpdates(provider, 60_000, 50, this, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException notAllowed) {
                // no permission or no such provider: the position stays unknown
            }
        }
    }

    public void stopGPS() {
        if (manager != null) manager.removeUpdates(this);
        manager = null;
    }

    /** The last position, null while none is known. */
    public LPLocation getLpLocation() {
        return location;
    }

    /** Opens the map on a place (its id and name). */
    public void skipGoogleMap(Context context, String placeId, String text) {
        Uri uri = Uri.parse("https://www.google.com/maps/search/?api=1&query=" + Uri.encode(text == null ? "" : text)
                + "&query_place_id=" + Uri.encode(placeId == null ? "" : placeId));
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onLocationChanged(Location l) {
        location = new LPLocation(l.getLatitude(), l.getLongitude(), l.getAltitude(), l.getAccuracy());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
