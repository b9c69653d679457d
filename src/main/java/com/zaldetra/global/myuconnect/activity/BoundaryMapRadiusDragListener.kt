/*
 * Edits a circular boundary while the user drags either its center handle or its radius handle.
 * The four Ref.ObjectRef fields are mutable cells shared with the code that builds this listener,
 * so the start center, the radius label marker, its position and the last radius-handle position
 * written here stay visible after each callback. Drag start records the center and sets the icons.
 * Each move rebuilds the radius line, the label or the circle. Drag end clamps the radius to
 * configured bounds, snaps it to a whole number of metersPerStep and redraws everything with
 * inactive icons.
 */
package com.zaldetra.global.myuconnect.activity

import app.core.android.main.banner.BannerDialogs
import app.core.android.main.util.GeoUtils
import app.core.android.main.util.MarkerUtils
import app.core.android.main.common.ViewUtils
import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.fragment.BannerType
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.xtn.seapsdk.DSADF
import kotlin.jvm.internal.Ref

/**
 * Drag listener for the center and radius handles of the boundary circle.
 */
class BoundaryMapRadiusDragListener(
    private val startCenter: Ref.ObjectRef<LatLng>,
    private val activity: BoundaryMapActivityV2,
    private val radiusMarker: Marker,
    private val handleMarkerRef: Ref.ObjectRef<Marker?>,
    private val targetPosition: Ref.ObjectRef<LatLng>,
    private val lastPosition: Ref.ObjectRef<LatLng>
) : GoogleMap.OnMarkerDragListener {

    override fun onMarkerDragStart(marker: Marker?) {
        // The tag of the dragged marker decides which handle moved, by comparison with values from
        // DSADF.dsadg.
        if (marker?.tag == DSADF.dsadg("", "")) {
            // Captured once per drag, so later move calculations measure from where the center was
            // when the drag began.
            startCenter.element = activity.centerMarker!!.position
            activity.centerMarker?.setIcon(GeoUtils.bitmapDescriptorFromVector(R.drawable.ic_active_circle_handle, activity))
            radiusMarker.setIcon(GeoUtils.bitmapDescriptorFromVector(R.drawable.ic_inactive_radius_handle, activity))
            val s = startCenter.element
            // Puts the radius handle at the current radius from the start center. The latitude is
            // shifted by activity.latitudeDelta, and the longitude by radiusMeters converted to
            // kilometres.
            radiusMarker.setPosition(
                LatLng(
                    s.latitude + activity.latitudeDelta(s, marker!!.position),
                    s.longitude + GeoUtils.distanceToLongitudeOffset(activity.radiusMeters / 1000, s.latitude)
                )
            )
        } else if (marker?.tag == DSADF.dsadg("", "")) {
            radiusMarker.setIcon(GeoUtils.bitmapDescriptorFromVector(R.drawable.ic_active_radius_handle, activity))
        }
        // Both handle cases hide the sheet and controls, so the map is unobstructed during the
        // drag.
        activity.bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        ViewUtils.show(activity.binding.toolbar.toolbarSave)
        activity.setControlsVisible(false)
    }

    /**
     * Dragging the center moves the radius handle and redraws the circle;
     * dragging the radius handle updates the radius and its label marker.
     */
    override fun onMarkerDrag(marker: Marker?) {
        // The previous line and label are removed on every move before being rebuilt, so only one
        // of each exists at a time.
        activity.polyline?.remove()
        handleMarkerRef.element?.let {
            it.remove()
            // The markers list is kept in step with the map, so a removed label is not tracked any
            // more.
            activity.markers.remove(it)
        }
        if (marker?.tag == DSADF.dsadg("", "")) {
            activity.resetCenterIcons()
            val s = startCenter.element
            // The latitude base stays the start center. The longitude follows the dragged center's
            // current longitude plus the radius offset.
            radiusMarker.setPosition(
                LatLng(
                    s.latitude + activity.latitudeDelta(s, marker!!.position),
                    marker.position.longitude + GeoUtils.distanceToLongitudeOffset(activity.radiusMeters / 1000, s.latitude)
                )
            )
            // The circle is removed before it is recreated, so moves do not pile up circles. The
            // true flag is passed only during a center drag.
            activity.radiusCircle?.remove()
            activity.radiusCircle = MarkerUtils.createCircle(
                activity.googleMap,
                activity.centerMarker,
                radiusMarker,
                activity,
                true
            )
        } else {
            // The radius is recomputed from the center to the dragged handle and kept in meters.
            activity.radiusMeters = GeoUtils.distanceBetween(activity.centerMarker?.position, marker!!.position)
            // The label sits at the midpoint between the center and the radius handle.
            targetPosition.element = MarkerUtils.midpoint(activity.centerMarker, radiusMarker)
            handleMarkerRef.element = activity.googleMap.addMarker(
                MarkerOptions()
                    .position(targetPosition.element)
                    .icon(
                        BitmapDescriptorFactory.fromBitmap(
                            MarkerUtils.createRadiusLabel(activity.layoutInflater, activity.snappedRadiusMeters())
                        )
                    )
                    .anchor(0.5f, 0.5f)
            )
            handleMarkerRef.element?.let { activity.markers.add(it) }
            // Example: a radiusMeters of 2500 with a metersPerStep of 0.5 gives 2.5 / 0.5 = 5, so
            // the step is 5.
            val step = kotlin.math.round(
                activity.radiusMeters / 1000 / activity.metersPerStep
            ).toInt()
            activity.applyRadiusStep(step)
        }
        // The line is rebuilt after either branch, because it was removed at the top of this
        // method.
        activity.polyline = MarkerUtils.createRadiusLine(
            activity.googleMap,
            activity.centerMarker,
            radiusMarker,
            activity
        )
    }

    /**
     * The line and circle are dropped here and recreated at the end from the final handle
     * positions.
     */
    override fun onMarkerDragEnd(marker: Marker?) {
        activity.polyline?.remove()
        activity.radiusCircle?.remove()
        if (marker?.tag == DSADF.dsadg("", "")) {
            activity.centerMarker = marker
            // After a center drag the radius is re-measured to the radius handle, which may not
            // have moved.
            activity.radiusMeters = GeoUtils.distanceBetween(activity.centerMarker?.position, radiusMarker.position)
        } else {
            when {
                // The configured bounds are multiplied by 1000 to compare with radiusMeters. A
                // radius inside both bounds matches neither case and is left as it is.
                activity.radiusMeters < GeoUtils.configDouble(DSADF.dsadg("", "")) * 1000 -> {
                    BannerDialogs.showBanner(activity.supportFragmentManager, BannerType.ALERT, GeoUtils.alertMessage(), null)
                    // The handle is moved east of the center by the configured distance, and
                    // radiusMeters is set to that same bound.
                    lastPosition.element = LatLng(
                        activity.centerMarker?.position?.latitude ?: 0.0,
                        (activity.centerMarker?.position?.longitude ?: 0.0) +
                            GeoUtils.distanceToLongitudeOffset(
                                GeoUtils.configDouble(DSADF.dsadg("", "")),
                                startCenter.element.latitude
                            )
                    )
                    radiusMarker.setPosition(lastPosition.element)
                    activity.radiusMeters = GeoUtils.configDouble(DSADF.dsadg("", "")) * 1000
                }
                activity.radiusMeters > GeoUtils.configDouble(DSADF.dsadg("", "")) * 1000 -> {
                    BannerDialogs.showBanner(activity.supportFragmentManager, BannerType.ERROR, GeoUtils.errorMessage(), null)
                    // This mirrors the lower-bound case, with an error banner instead of an alert.
                    lastPosition.element = LatLng(
                        activity.centerMarker?.position?.latitude ?: 0.0,
                        (activity.centerMarker?.position?.longitude ?: 0.0) +
                            GeoUtils.distanceToLongitudeOffset(
                                GeoUtils.configDouble(DSADF.dsadg("", "")),
                                startCenter.element.latitude
                            )
                    )
                    radiusMarker.setPosition(lastPosition.element)
                    activity.radiusMeters = GeoUtils.configDouble(DSADF.dsadg("", "")) * 1000
                }
            }
            // The snap happens in kilometres. Example: 2300 m with a metersPerStep of 0.5 gives
            // 2.3 / 0.5 = 4.6, which rounds to 5, for an offset of 2.5.
            val step = kotlin.math.round(
                activity.radiusMeters / 1000 / activity.metersPerStep
            ).toInt() * activity.metersPerStep
            // Only the handle moves to the snapped distance; radiusMeters keeps its unsnapped
            // value.
            radiusMarker.setPosition(
                LatLng(
                    activity.centerMarker?.position?.latitude ?: 0.0,
                    (activity.centerMarker?.position?.longitude ?: 0.0) +
                        GeoUtils.distanceToLongitudeOffset(step, activity.centerMarker?.position?.latitude ?: 0.0)
                )
            )
            activity.centerLatLng = marker!!.position
        }
        activity.centerMarker?.setIcon(GeoUtils.bitmapDescriptorFromVector(R.drawable.ic_inactive_circle_handle, activity))
        radiusMarker.setIcon(GeoUtils.bitmapDescriptorFromVector(R.drawable.ic_inactive_radius_handle, activity))
        // The step count is recomputed so the label reflects the snapped radius after either
        // branch.
        val steps = kotlin.math.round(
            activity.radiusMeters / 1000 / activity.metersPerStep
        ).toInt()
        // The snapped handle position is stored in the shared cell for use after this drag ends.
        lastPosition.element = radiusMarker.position
        targetPosition.element = MarkerUtils.midpoint(activity.centerMarker, radiusMarker)
        handleMarkerRef.element?.let {
            it.remove()
            activity.markers.remove(it)
        }
        handleMarkerRef.element = activity.googleMap.addMarker(
            MarkerOptions()
                .position(targetPosition.element)
                .icon(
                    BitmapDescriptorFactory.fromBitmap(
                        MarkerUtils.createRadiusLabel(
                            activity.layoutInflater,
                            steps.toDouble() * activity.metersPerStep * 1000
                        )
                    )
                )
                .anchor(0.5f, 0.5f)
        )
        handleMarkerRef.element?.let { activity.markers.add(it) }
        activity.polyline = MarkerUtils.createRadiusLine(
            activity.googleMap,
            activity.centerMarker,
            radiusMarker,
            activity
        )
        // Unlike during a drag, the circle is recreated without the extra true argument.
        activity.radiusCircle = MarkerUtils.createCircle(
            activity.googleMap,
            activity.centerMarker,
            radiusMarker,
            activity
        )
        // The save button is hidden here, while the polygon listener leaves it visible at drag
        // end.
        ViewUtils.hide(activity.binding.toolbar.toolbarSave)
        activity.bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        activity.setControlsVisible(true)
    }
}
