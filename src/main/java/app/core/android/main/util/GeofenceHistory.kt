package app.core.android.main.util

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.zaldetra.global.myuconnect.data.local.Geofence
import com.zaldetra.global.myuconnect.data.local.GeoPoint

/**
 * Builds the geofence that an editor returns, and keeps its undo history: each entry is
 * either a snapshot of all vertex positions (an ArrayList of MarkerOptions) or one moved Marker.
 */
class GeofenceHistory {
    private val history = ArrayDeque<Any>()
    private var saved = ArrayList<MarkerOptions>()

    fun circleGeofence(center: LatLng, radius: Double) =
        Geofence(Geofence.CIRCLE, GeoPoint(center.latitude, center.longitude), radius)

    fun polygonGeofence(markers: List<Marker>, size: Double) = Geofence(
        Geofence.POLYGON,
        MarkerUtils.centroid(markers).let { GeoPoint(it.latitude, it.longitude) },
        path = markers.map { GeoPoint(it.position.latitude, it.position.longitude) },
        size = size
    )

    fun saveMarkers(markers: List<Marker>) {
        saved = markers.mapTo(ArrayList()) { MarkerOptions().position(it.position) }
        history.addLast(saved)
    }

    fun savedMarkers(): List<MarkerOptions> = saved

    fun push(marker: Marker) {
        history.addLast(marker)
    }

    /** Takes back the last entry; with none left, the last saved snapshot again. */
    fun undo(): Any {
        val last = history.removeLastOrNull() ?: return saved
        if (last is ArrayList<*>) {
            @Suppress("UNCHECKED_CAST")
            saved = last as ArrayList<MarkerOptions>
        }
        return last
    }
}
