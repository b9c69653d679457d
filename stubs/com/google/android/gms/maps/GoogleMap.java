// Stand-in for the Google Maps Android SDK (play-services-maps): the map's markers, shapes, camera and listeners kept in memory, nothing drawn.
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    public static final int DEFAULT_WIDTH = 1080;
    public static final int DEFAULT_HEIGHT = 1920;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), 0f);
    private int width = DEFAULT_WIDTH;
    private int height = DEFAULT_HEIGHT;
    private boolean myLocationEnabled;
    private Location myLocation;

    private OnMarkerDragListener onMarkerDragListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveListener onCameraMoveListener;

    /**
     * Public and argument-free in this stub; the real GoogleMap is only handed out through
     * getMapAsync.
     */
    public GoogleMap() {}

    public Marker addMarker(MarkerOptions options) { return new Marker(options, markers); }
    public Circle addCircle(CircleOptions options) { return new Circle(options, circles); }
    public Polygon addPolygon(PolygonOptions options) { return new Polygon(options, polygons); }
    public Polyline addPolyline(PolylineOptions options) { return new Polyline(options, polylines); }

    /** Snapshots of the live (not removed) objects, oldest first. */
    public List<Marker> getMarkers() { return Collections.unmodifiableList(new ArrayList<>(markers)); }
    public List<Circle> getCircles() { return Collections.unmodifiableList(new ArrayList<>(circles)); }
    public List<Polygon> getPolygons() { return Collections.unmodifiableList(new ArrayList<>(polygons)); }
    public List<Polyline> getPolylines() { return Collections.unmodifiableList(new ArrayList<>(polylines)); }

    public void clear() {
        for (Marker m : new ArrayList<>(markers)) m.remove();
        for (Circle c : new ArrayList<>(circles)) c.remove();
        for (Polygon p : new ArrayList<>(polygons)) p.remove();
        for (Polyline p : new ArrayList<>(polylines)) p.remove();
    }

    public CameraPosition getCameraPosition() { return camera; }

    public void moveCamera(CameraUpdate update) {
        // Only replaces the camera: no stored camera listener is called, whereas the real map
        // reports camera moves to those listeners.
        camera = new CameraPosition(update.target, update.zoom != null ? update.zoom : camera.zoom);
    }

    /** No animation: the camera moves at once, like moveCamera. */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public Projection getProjection() { return new Projection(camera, width, height); }

    /** The stand-in's own: viewport size in pixels used by getProjection(). */
    public void setViewportSize(int width, int height) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("viewport must be positive");
        this.width = width;
        this.height = height;
    }

    public UiSettings getUiSettings() { return uiSettings; }

    public boolean isMyLocationEnabled() { return myLocationEnabled; }
    /**
     * Only sets the flag; the real map requires location permission for this and throws a
     * SecurityException without it.
     */
    public void setMyLocationEnabled(boolean enabled) { this.myLocationEnabled = enabled; }

    public Location getMyLocation() { return myLocation; }
    /** The stand-in's own: the device location the my-location layer reports. */
    public void setMyLocation(Location location) { this.myLocation = location; }

    public void setOnMarkerDragListener(OnMarkerDragListener l) { onMarkerDragListener = l; }
    public OnMarkerDragListener getOnMarkerDragListener() { return onMarkerDragListener; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { onMarkerClickListener = l; }
    public OnMarkerClickListener getOnMarkerClickListener() { return onMarkerClickListener; }
    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener l) { onCameraMoveStartedListener = l; }
    public OnCameraMoveStartedListener getOnCameraMoveStartedListener() { return onCameraMoveStartedListener; }
    public void setOnCameraIdleListener(OnCameraIdleListener l) { onCameraIdleListener = l; }
    public OnCameraIdleListener getOnCameraIdleListener() { return onCameraIdleListener; }
    public void setOnCameraMoveListener(OnCameraMoveListener l) { onCameraMoveListener = l; }
    public OnCameraMoveListener getOnCameraMoveListener() { return onCameraMoveListener; }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }
}
