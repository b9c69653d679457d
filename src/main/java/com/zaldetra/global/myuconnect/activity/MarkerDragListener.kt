/*
 * Handles drag gestures on the two handles of a circular boundary drawn on a Google map: a center
 * handle and a radius handle. Each callback works on the hosting BoundaryMapActivity's map objects
 * and fields, such as centerHandle, radiusHandle, circle, polyline, distanceMeters and gridStep.
 * Start swaps handle icons, each drag event removes and redraws the radius line and distance
 * label, and drag end clamps and grid-rounds the radius before redrawing the circle. State carried
 * between callbacks sits in the Ref holders passed in and in the activity's fields.
 */
package com.zaldetra.global.myuconnect.activity

import app.core.android.main.banner.BannerDialogs.showBanner
import app.core.android.main.util.GeoUtils.alertMessage as alertBannerMessage
import app.core.android.main.util.GeoUtils.bitmapDescriptorFromVector as bitmapDescriptorFromResource
import app.core.android.main.util.GeoUtils.distanceBetween
import app.core.android.main.util.GeoUtils.configDouble as doubleFromString
import app.core.android.main.util.MarkerUtils.createCircle
import app.core.android.main.util.MarkerUtils.createRadiusLine as drawRadiusLine
import app.core.android.main.util.GeoUtils.errorMessage as errorBannerMessage
import app.core.android.main.util.GeoUtils.distanceToLongitudeOffset as longitudeOffset
import app.core.android.main.util.MarkerUtils.createRadiusLabel as radiusLabelBitmap
import app.core.android.main.util.MarkerUtils.midpoint as radiusMidpoint
import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.fragment.BannerType
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.xtn.seapsdk.DSADF
import kotlin.jvm.internal.Ref
import kotlin.math.round as rint

/**
 * The four Ref.ObjectRef parameters are mutable holders, so any value written to their element
 * here is seen by every other holder of the same Ref. startPos must be set by a center-handle drag
 * start before the radius formulas that read it run.
 */
class MarkerDragListener(
    private val startPos: Ref.ObjectRef<LatLng>,
    private val activity: BoundaryMapActivity,
    private val vertexMarker: Ref.ObjectRef<com.google.android.gms.maps.model.Marker>,
    private val lastPos: Ref.ObjectRef<com.google.android.gms.maps.model.LatLng>,
    private val snapPos: Ref.ObjectRef<com.google.android.gms.maps.model.LatLng>
) : GoogleMap.OnMarkerDragListener {

    /**
     * The marker tag picks the branch. The first branch handles the center handle and the second
     * handles the radius handle.
     */
    override fun onMarkerDragStart(marker: com.google.android.gms.maps.model.Marker) {
        if (marker.tag == DSADF.dsadg("", "")) {
            // start Circle-marker
            startPos.element = activity.centerHandle!!.position
            activity.run {
                centerHandle?.setIcon(bitmapDescriptorFromResource(R.drawable.ic_active_circle_handle, this))
                val radiusIcon = bitmapDescriptorFromResource(R.drawable.ic_inactive_radius_handle, this)
                radiusHandle!!.setIcon(radiusIcon)
                // The radius handle is placed distanceMeters east of the center, converted to
                // kilometres. The longitude offset is scaled at the starting latitude, so
                // east-west spacing matches the current radius.
                radiusHandle!!.position =
                    LatLng(
                        startPos.element.latitude + latitudeDelta(startPos.element, marker.position),
                        startPos.element.longitude + longitudeOffset(distanceMeters / 1000.0, startPos.element.latitude)
                    )
            }
        } else if (marker.tag == DSADF.dsadg("", "")) {
            // start Radius-marker
            activity.run {
                val radiusIcon = bitmapDescriptorFromResource(R.drawable.ic_active_radius_handle, this)
                radiusHandle!!.setIcon(radiusIcon)
            }
        }
    }

    /**
     * This runs on every drag event. It removes the previous radius line and distance label first,
     * so only one of each stays on the map.
     */
    override fun onMarkerDrag(marker: com.google.android.gms.maps.model.Marker) {
        activity.run {
            polyline?.remove()
            // The non-null assertion means a label marker must already exist when dragging begins,
            // or this throws.
            vertexMarker.element!!.remove()
            vertexMarkers.remove(vertexMarker.element)

            // When the center moves, the radius handle follows the dragged longitude while keeping
            // the same kilometre offset. The circle is then rebuilt around the new positions.
            if (marker.tag == DSADF.dsadg("", "")) {
                // move Circle-marker
                resetCenterButtons()
                radiusHandle!!.position =
                    LatLng(
                        startPos.element.latitude + latitudeDelta(startPos.element, marker.position),
                        marker.position.longitude + longitudeOffset(distanceMeters / 1000.0, startPos.element.latitude)
                    )

                circle?.remove()

                // The previous circle was removed just above, so this replaces it rather than
                // stacking a second one. The trailing true is an extra flag passed only during a
                // center drag.
                circle = createCircle(
                    map!!,
                    centerHandle,
                    radiusHandle!!,
                    this,
                    true
                )
            } else {
                // move Radius-marker
                distanceMeters = distanceBetween(centerHandle?.position, marker.position)

                // The label sits at the midpoint between the handles and shows
                // computeSnappedRadius() instead of the raw distance.
                lastPos.element = radiusMidpoint(centerHandle, radiusHandle!!)
                vertexMarker.element = map!!
                    .addMarker(
                        MarkerOptions()
                            .position(lastPos.element)
                            .icon(
                                BitmapDescriptorFactory.fromBitmap(
                                    radiusLabelBitmap(
                                        layoutInflater,
                                        computeSnappedRadius()
                                    )
                                )
                            )
                            .anchor(0.5f, 0.5f)
                    )
                vertexMarkers.add(vertexMarker.element)

                // Example: distanceMeters 2600 with gridStep 0.5 gives 5.2, which rounds to 5.
                // kotlin.math.round rounds halves to even, so 2.5 gives 2.
                val newDivision = rint(distanceMeters / 1000.0 / gridStep).toInt()
                applyGridStep(newDivision)

            }

            // The line is redrawn after either branch, using the handles' current positions.
            polyline = drawRadiusLine(map!!, centerHandle, radiusHandle!!, this)

        }
    }

    /**
     * The circle and line are torn down here and rebuilt at the end, once the final radius is
     * known.
     */
    override fun onMarkerDragEnd(marker: com.google.android.gms.maps.model.Marker) {
        activity.run {
            polyline?.remove()
            circle?.remove()
            if (marker.tag != DSADF.dsadg("", "")) {
                // The radius is compared with a configured lower bound, read in kilometres and
                // scaled to metres. Below it, an alert banner shows and the handle snaps east of
                // the center at that bound.
                if (distanceMeters < doubleFromString(DSADF.dsadg("", "")) * 1000) {
                    showBanner(supportFragmentManager, BannerType.ALERT, alertBannerMessage(), null)
                    snapPos.element =
                        LatLng(
                            centerHandle?.position?.latitude ?: 0.0,
                            (centerHandle?.position?.longitude ?: 0.0) + longitudeOffset(
                                doubleFromString(DSADF.dsadg("", "")),
                                startPos.element.latitude
                            )
                        )
                    radiusHandle!!.position = snapPos.element
                    distanceMeters = doubleFromString(DSADF.dsadg("", "")) * 1000
                }
                else if (distanceMeters > (doubleFromString(DSADF.dsadg("", "")) * 1000)) {
                    // Above the configured upper bound, an error banner shows and the handle snaps
                    // to that bound instead.
                    showBanner(supportFragmentManager, BannerType.ERROR, errorBannerMessage(), null)
                    snapPos.element =
                        LatLng(
                            centerHandle?.position?.latitude ?: 0.0,
                            (centerHandle?.position?.longitude ?: 0.0) + longitudeOffset(
                                doubleFromString(DSADF.dsadg("", "")),
                                startPos.element.latitude
                            )
                        )
                    radiusHandle!!.position = snapPos.element
                    distanceMeters = doubleFromString(DSADF.dsadg("", "")) * 1000
                }
                // This always runs after clamping and puts the handle due east of the center at
                // the grid-rounded distance. It overrides the snap positions set just above.
                radiusHandle!!.position =
                    LatLng(
                        centerHandle?.position?.latitude ?: 0.0,
                        (centerHandle?.position?.longitude ?: 0.0) + longitudeOffset(
                            rint(distanceMeters / 1000.0 / gridStep).toInt() * gridStep,
                            centerHandle?.position?.latitude ?: 0.0
                        )
                    )
                // The dragged marker's final position is kept on the activity.
                defaultPosition = marker.position
            } else {
                // After a center drag, the dragged marker becomes the center handle and the radius
                // is re-measured to the radius handle, which did not move at drag end.
                centerHandle = marker
                distanceMeters = distanceBetween(centerHandle?.position, radiusHandle!!.position)
            }

            centerHandle?.setIcon(bitmapDescriptorFromResource(R.drawable.ic_inactive_circle_handle, this))
            radiusHandle!!.setIcon(bitmapDescriptorFromResource(R.drawable.ic_inactive_radius_handle, this))
            // The label value is this grid count times gridStep, in metres. With gridStep 0.5 and
            // count 5, the label reads 2500.
            val newDivision = rint(distanceMeters / 1000.0 / gridStep).toInt()

            snapPos.element = radiusHandle!!.position

            lastPos.element = radiusMidpoint(centerHandle, radiusHandle!!)

            // The safe call tolerates a missing label, which onMarkerDrag's assertion does not.
            vertexMarker.element?.remove()
            vertexMarkers.remove(vertexMarker.element)

            vertexMarker.element = map!!
                .addMarker(
                    MarkerOptions()
                        .position(lastPos.element)
                        .icon(BitmapDescriptorFactory.fromBitmap(radiusLabelBitmap(layoutInflater, newDivision * gridStep * 1000.0)))
                        .anchor(0.5f, 0.5f)
                )
            vertexMarkers.add(vertexMarker.element)

            polyline = drawRadiusLine(map!!, centerHandle, radiusHandle!!, this)
            // This call omits the flag passed during a center drag.
            circle = createCircle(map!!, centerHandle, radiusHandle!!, this)
        }
    }
}
