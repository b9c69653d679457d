// Stand-in for the Google Maps Android SDK (play-services-maps): a polygon living in a GoogleMap's in-memory list.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<Polygon> owner;
    private final List<LatLng> points;
    private final int strokeColor;
    private final float strokeWidth;
    private final int fillColor;
    private final float zIndex;
    private boolean removed;

    /** Called by GoogleMap.addPolygon: copies the options and joins the map's live list. */
    public Polygon(PolygonOptions options, List<Polygon> owner) {
        this.owner = owner;
        this.points = new ArrayList<>(options.getPoints());
        this.strokeColor = options.getStrokeColor();
        this.strokeWidth = options.getStrokeWidth();
        this.fillColor = options.getFillColor();
        this.zIndex = options.getZIndex();
        owner.add(this);
    }

    /** A copy of the outline points, in the order they were added. */
    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public int getStrokeColor() { return strokeColor; }
    public float getStrokeWidth() { return strokeWidth; }
    public int getFillColor() { return fillColor; }
    public float getZIndex() { return zIndex; }

    public void remove() {
        removed = true;
        owner.remove(this);
    }

    public boolean isRemoved() { return removed; }
}
