/*
 * Handles dragging of the polygon's vertex markers on a BoundaryMapActivity and updates that
 * activity's shared state. On drag start it marks the markers as changed, vibrates, highlights the
 * dragged icon and pushes the vertex marker with the matching tag part onto the activity's undo
 * history. Each move restyles the polygon as dragging. The drag's end restores the normal icon,
 * refreshes all vertex icons and resets the style. It then shows an error banner, without undoing
 * the drag, when the polygon's area exceeds a configured limit.
 */
package com.zaldetra.global.myuconnect.activity

import app.core.android.main.banner.BannerDialogs
import app.core.android.main.util.GeoUtils
import app.core.android.main.util.MarkerUtils
import com.zaldetra.global.myuconnect.fragment.BannerType
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.xtn.seapsdk.DSADF

class PolygonMarkerDragListener(private val activity: BoundaryMapActivity) : GoogleMap.OnMarkerDragListener {

    override fun onMarkerDragStart(marker: Marker?) {
        activity.markersChanged = true
        activity.vibrator.vibrate(50)
        // Swap the dragged vertex to its highlighted icon
        val label = GeoUtils.vertexIconRes(marker?.tag.toString().split(*charArrayOf())[1], true, false)
        marker?.setIcon(GeoUtils.bitmapDescriptorFromVector(label, activity))
        val underlying = activity.vertexMarkers.iterator()
        while (underlying.hasNext()) {
            val next = underlying.next()
            val markerTagAfter = marker?.tag.toString().split(*charArrayOf())[1]
            val nextTagAfter = next.tag.toString().split(*charArrayOf())[1]
            if (markerTagAfter == nextTagAfter) {
                // 0.0005 degrees of latitude is about 55 m, so the default position lies just
                // south of the matching vertex.
                activity.defaultPosition = LatLng(next.position.latitude - 0.0005, next.position.longitude)
                activity.undoHistory.push(next)
            }
        }
    }

    override fun onMarkerDrag(marker: Marker?) {
        activity.setPolygonStyle(true)
    }

    override fun onMarkerDragEnd(marker: Marker?) {
        val label = GeoUtils.vertexIconRes(marker?.tag.toString().split(*charArrayOf())[1], false, false)
        marker?.setIcon(GeoUtils.bitmapDescriptorFromVector(label, activity))
        activity.refreshVertexIcons()
        activity.setPolygonStyle(false)

        val polygonArea = MarkerUtils.polygonArea(activity.vertexMarkers)
        if (polygonArea > GeoUtils.configDouble(DSADF.dsadg("", ""))) {
            BannerDialogs.showBanner(activity.supportFragmentManager, BannerType.ERROR, GeoUtils.errorMessage(), null)
        }
    }
}
