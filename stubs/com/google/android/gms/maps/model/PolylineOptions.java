// Stand-in for the Google Maps Android SDK (play-services-maps): mutable settings a polyline is created from.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Colour, width and z-index only matter to a renderer: they are accepted and not kept. */
public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions add(LatLng... points) { Collections.addAll(this.points, points); return this; }
    public PolylineOptions color(int color) { return this; }
    public PolylineOptions width(float width) { return this; }
    public PolylineOptions zIndex(float zIndex) { return this; }

    public List<LatLng> getPoints() { return Collections.unmodifiableList(points); }
}
