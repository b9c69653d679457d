// Stand-in for the Google Maps Android SDK (play-services-maps): mutable settings a polygon is created from.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Width, fill and z-index only matter to a renderer: they are accepted and not kept. */
public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<>();
    private int strokeColor = 0xFF000000;

    public PolygonOptions addAll(Iterable<LatLng> points) { for (LatLng p : points) this.points.add(p); return this; }
    public PolygonOptions strokeColor(int color) { this.strokeColor = color; return this; }
    public PolygonOptions strokeWidth(float width) { return this; }
    public PolygonOptions fillColor(int color) { return this; }
    public PolygonOptions zIndex(float zIndex) { return this; }

    public List<LatLng> getPoints() { return Collections.unmodifiableList(points); }
    public int getStrokeColor() { return strokeColor; }
}
