// Stand-in for the Google Maps Android SDK (play-services-maps): a camera move, applied by GoogleMap.moveCamera/animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom; // null keeps the current zoom

    CameraUpdate(LatLng target, Float zoom) {
        if (target == null) throw new NullPointerException("target must not be null");
        this.target = target;
        this.zoom = zoom;
    }
}
