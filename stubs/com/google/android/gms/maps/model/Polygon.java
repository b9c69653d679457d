// Stand-in for the Google Maps Android SDK (play-services-maps): a polygon living in a GoogleMap's in-memory list.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<Polygon> owner;
    private final List<LatLng> points;
    private final int strokeColor;

    /** Called by GoogleMap.addPolygon: copies the options and joins the map's live list. */
    public Polygon(PolygonOptions options, List<Polygon> owner) {
        this.owner = owner;
        this.points = new ArrayList<>(options.getPoints());
        this.strokeColor = options.getStrokeColor();
        owner.add(this);
    }

    /** A copy of the outline points, in the order they were added. */
    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public int getStrokeColor() { return strokeColor; }

    public void remove() {
        owner.remove(this);
    }
}
