// Stand-in for the Google Maps Android SDK (play-services-maps): a circle living in a GoogleMap's in-memory list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> owner;
    private final LatLng center;
    private final double radius;
    private final int strokeColor;
    private final float strokeWidth;
    private final int fillColor;
    private final float zIndex;
    private boolean removed;

    /** Called by GoogleMap.addCircle: copies the options and joins the map's live list. */
    public Circle(CircleOptions options, List<Circle> owner) {
        if (options.getCenter() == null) throw new IllegalArgumentException("a circle needs a center");
        this.owner = owner;
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.strokeColor = options.getStrokeColor();
        this.strokeWidth = options.getStrokeWidth();
        this.fillColor = options.getFillColor();
        this.zIndex = options.getZIndex();
        owner.add(this);
    }

    public LatLng getCenter() { return center; }
    public double getRadius() { return radius; }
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
