// Stand-in for the Google Maps Android SDK (play-services-maps): mutable settings a circle is created from.
package com.google.android.gms.maps.model;

/** Width, fill and z-index only matter to a renderer: they are accepted and not kept. */
public final class CircleOptions {
    private LatLng center;
    private double radius;

    public CircleOptions center(LatLng center) { this.center = center; return this; }
    /** Radius in metres. */
    public CircleOptions radius(double radius) { this.radius = radius; return this; }
    public CircleOptions strokeColor(int color) { return this; }
    public CircleOptions strokeWidth(float width) { return this; }
    public CircleOptions fillColor(int color) { return this; }
    public CircleOptions zIndex(float zIndex) { return this; }

    public LatLng getCenter() { return center; }
    public double getRadius() { return radius; }
}
