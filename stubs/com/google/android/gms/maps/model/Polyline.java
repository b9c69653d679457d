// Stand-in for the Google Maps Android SDK (play-services-maps): a polyline living in a GoogleMap's in-memory list.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private final List<LatLng> points;

    /** Called by GoogleMap.addPolyline: copies the options and joins the map's live list. */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
        this.points = new ArrayList<>(options.getPoints());
        owner.add(this);
    }

    /** A copy of the line's points, in the order they were added. */
    public List<LatLng> getPoints() { return new ArrayList<>(points); }

    public void remove() {
        owner.remove(this);
    }
}
