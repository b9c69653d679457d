// Stand-in for the Google Maps Android SDK (play-services-maps): a circle living in a GoogleMap's in-memory list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> owner;
    private final LatLng center;
    private final double radius;

    /** Called by GoogleMap.addCircle: copies the options and joins the map's live list. */
    public Circle(CircleOptions options, List<Circle> owner) {
        if (options.getCenter() == null) throw new IllegalArgumentException("a circle needs a center");
        this.owner = owner;
        this.center = options.getCenter();
        this.radius = options.getRadius();
        owner.add(this);
    }

    public LatLng getCenter() { return center; }
    public double getRadius() { return radius; }

    public void remove() {
        owner.remove(this);
    }
}
