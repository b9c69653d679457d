// Stand-in for the Google Maps Android SDK (play-services-maps): screen <-> lat/lng, a Web-Mercator linearisation around the camera target.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** A snapshot of the camera and viewport at the time GoogleMap.getProjection() was called. */
public final class Projection {
    private static final double METRES_PER_DEGREE = 6378137.0 * Math.PI / 180.0;
    private static final double MAX_LAT = 85.05112878;

    private final LatLng target;
    private final double centreX;
    private final double centreY;
    private final double metresPerPixel;
    private final double cosLat;

    Projection(CameraPosition camera, int width, int height) {
        this.target = camera.target;
        this.centreX = width / 2.0;
        this.centreY = height / 2.0;
        double lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, target.latitude));
        this.cosLat = Math.cos(Math.toRadians(lat));
        this.metresPerPixel = 156543.03392 * cosLat / Math.pow(2.0, camera.zoom);
    }

    public LatLng fromScreenLocation(Point point) {
        double east = (point.x - centreX) * metresPerPixel;
        double north = (centreY - point.y) * metresPerPixel;
        return new LatLng(target.latitude + north / METRES_PER_DEGREE,
                target.longitude + east / (METRES_PER_DEGREE * cosLat));
    }
}
