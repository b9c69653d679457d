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
        if (marker?.tag == DSADF.dsadg("", "")) {
            startCenter.element = BoundaryMapActivityV2.centerMarkerOf(activity)!!.position
            BoundaryMapActivityV2.centerMarkerOf(activity)?.setIcon(GeoUtils.markerIcon(R.drawable.ic_active_circle_handle, activity))
            radiusMarker.setIcon(GeoUtils.markerIcon(R.drawable.ic_inactive_radius_handle, activity))
            val s = startCenter.element
            radiusMarker.setPosition(
                LatLng(
                    s.latitude + BoundaryMapActivityV2.latitudeDeltaOf(activity, s, marker!!.position),
                    s.longitude + GeoUtils.longitudeDelta(BoundaryMapActivityV2.radiusMetersOf(activity) / 1000, s.latitude)
                )
            )
        } else if (marker?.tag == DSADF.dsadg("", "")) {
            radiusMarker.setIcon(GeoUtils.markerIcon(R.drawable.ic_active_radius_handle, activity))
        }
        BoundaryMapActivityV2.bottomSheetOf(activity).state = BottomSheetBehavior.STATE_HIDDEN
        ViewUtils.show(BoundaryMapActivityV2.bindingOf(activity).toolbar.toolbarSave)
        BoundaryMapActivityV2.setControlsVisibleOf(activity, false)
    }

    /**
     * Dragging the center moves the radius handle and redraws the circle;
     * dragging the radius handle updates the radius and its label marker.
     */
    override fun onMarkerDrag(marker: Marker?) {
        BoundaryMapActivityV2.polylineOf(activity)?.remove()
        handleMarkerRef.element?.let {
            it.remove()
            BoundaryMapActivityV2.markersOf(activity).remove(it)
        }
        if (marker?.tag == DSADF.dsadg("", "")) {
            BoundaryMapActivityV2.resetCenterIconsOf(activity)
            val s = startCenter.element
            radiusMarker.setPosition(
                LatLng(
                    s.latitude + BoundaryMapActivityV2.latitudeDeltaOf(activity, s, marker!!.position),
                    marker.position.longitude + GeoUtils.longitudeDelta(BoundaryMapActivityV2.radiusMetersOf(activity) / 1000, s.latitude)
                )
            )
            BoundaryMapActivityV2.radiusCircleOf(activity)?.remove()
            BoundaryMapActivityV2.setRadiusCircleOf(
                activity,
                MarkerUtils.drawRadiusCircle(
                    BoundaryMapActivityV2.googleMapOf(activity),
                    BoundaryMapActivityV2.centerMarkerOf(activity),
                    radiusMarker,
                    activity,
                    true
                )
            )
        } else {
            BoundaryMapActivityV2.setRadiusMetersOf(
                activity,
                GeoUtils.distanceMeters(BoundaryMapActivityV2.centerMarkerOf(activity)?.position, marker!!.position)
            )
            targetPosition.element = MarkerUtils.positionBetween(BoundaryMapActivityV2.centerMarkerOf(activity), radiusMarker)
            handleMarkerRef.element = BoundaryMapActivityV2.googleMapOf(activity).addMarker(
                MarkerOptions()
                    .position(targetPosition.element)
                    .icon(
                        BitmapDescriptorFactory.fromBitmap(
                            MarkerUtils.radiusHandleBitmap(activity.layoutInflater, activity.snappedRadiusMeters())
                        )
                    )
                    .anchor(0.5f, 0.5f)
            )
            handleMarkerRef.element?.let { BoundaryMapActivityV2.markersOf(activity).add(it) }
            val step = kotlin.math.round(
                BoundaryMapActivityV2.radiusMetersOf(activity) / 1000 / BoundaryMapActivityV2.metersPerStepOf(activity)
            ).toInt()
            BoundaryMapActivityV2.applyRadiusStepOf(activity, step)
        }
        BoundaryMapActivityV2.setPolylineOf(
            activity,
            MarkerUtils.drawConnector(
                BoundaryMapActivityV2.googleMapOf(activity),
                BoundaryMapActivityV2.centerMarkerOf(activity),
                radiusMarker,
                activity
            )
        )
    }

    override fun onMarkerDragEnd(marker: Marker?) {
        BoundaryMapActivityV2.polylineOf(activity)?.remove()
        BoundaryMapActivityV2.radiusCircleOf(activity)?.remove()
        if (marker?.tag == DSADF.dsadg("", "")) {
            BoundaryMapActivityV2.setCenterMarkerOf(activity, marker)
            BoundaryMapActivityV2.setRadiusMetersOf(
                activity,
                GeoUtils.distanceMeters(BoundaryMapActivityV2.centerMarkerOf(activity)?.position, radiusMarker.position)
            )
        } else {
            when {
                BoundaryMapActivityV2.radiusMetersOf(activity) < GeoUtils.configDouble(DSADF.dsadg("", "")) * 1000 -> {
                    BannerDialogs.showBanner(activity.supportFragmentManager, BannerType.ALERT, GeoUtils.alertMessage(), null)
                    lastPosition.element = LatLng(
                        BoundaryMapActivityV2.centerMarkerOf(activity)?.position?.latitude ?: 0.0,
                        (BoundaryMapActivityV2.centerMarkerOf(activity)?.position?.longitude ?: 0.0) +
                            GeoUtils.longitudeDelta(
                                GeoUtils.configDouble(DSADF.dsadg("", "")),
                                startCenter.element.latitude
                            )
                    )
                    radiusMarker.setPosition(lastPosition.element)
                    BoundaryMapActivityV2.setRadiusMetersOf(activity, GeoUtils.configDouble(DSADF.dsadg("", "")) * 1000)
                }
                BoundaryMapActivityV2.radiusMetersOf(activity) > GeoUtils.configDouble(DSADF.dsadg("", "")) * 1000 -> {
                    BannerDialogs.showBanner(activity.supportFragmentManager, BannerType.ERROR, GeoUtils.errorMessage(), null)
                    lastPosition.element = LatLng(
                        BoundaryMapActivityV2.centerMarkerOf(activity)?.position?.latitude ?: 0.0,
                        (BoundaryMapActivityV2.centerMarkerOf(activity)?.position?.longitude ?: 0.0) +
                            GeoUtils.longitudeDelta(
                                GeoUtils.configDouble(DSADF.dsadg("", "")),
                                startCenter.element.latitude
                            )
                    )
                    radiusMarker.setPosition(lastPosition.element)
                    BoundaryMapActivityV2.setRadiusMetersOf(activity, GeoUtils.configDouble(DSADF.dsadg("", "")) * 1000)
                }
            }
            val step = kotlin.math.round(
                BoundaryMapActivityV2.radiusMetersOf(activity) / 1000 / BoundaryMapActivityV2.metersPerStepOf(activity)
            ).toInt() * BoundaryMapActivityV2.metersPerStepOf(activity)
            radiusMarker.setPosition(
                LatLng(
                    BoundaryMapActivityV2.centerMarkerOf(activity)?.position?.latitude ?: 0.0,
                    (BoundaryMapActivityV2.centerMarkerOf(activity)?.position?.longitude ?: 0.0) +
                        GeoUtils.longitudeDelta(step, BoundaryMapActivityV2.centerMarkerOf(activity)?.position?.latitude ?: 0.0)
                )
            )
            activity.centerLatLng = marker!!.position
        }
        BoundaryMapActivityV2.centerMarkerOf(activity)?.setIcon(GeoUtils.markerIcon(R.drawable.ic_inactive_circle_handle, activity))
        radiusMarker.setIcon(GeoUtils.markerIcon(R.drawable.ic_inactive_radius_handle, activity))
        val s = kotlin.math.round(
            BoundaryMapActivityV2.radiusMetersOf(activity) / 1000 / BoundaryMapActivityV2.metersPerStepOf(activity)
        ).toInt()
        lastPosition.element = radiusMarker.position
        targetPosition.element = MarkerUtils.positionBetween(BoundaryMapActivityV2.centerMarkerOf(activity), radiusMarker)
        handleMarkerRef.element?.let {
            it.remove()
            BoundaryMapActivityV2.markersOf(activity).remove(it)
        }
        handleMarkerRef.element = BoundaryMapActivityV2.googleMapOf(activity).addMarker(
            MarkerOptions()
                .position(targetPosition.element)
                .icon(
                    BitmapDescriptorFactory.fromBitmap(
                        MarkerUtils.radiusHandleBitmap(
                            activity.layoutInflater,
                            s.toDouble() * BoundaryMapActivityV2.metersPerStepOf(activity) * 1000
                        )
                    )
                )
                .anchor(0.5f, 0.5f)
        )
        handleMarkerRef.element?.let { BoundaryMapActivityV2.markersOf(activity).add(it) }
        BoundaryMapActivityV2.setPolylineOf(
            activity,
            MarkerUtils.drawConnector(
                BoundaryMapActivityV2.googleMapOf(activity),
                BoundaryMapActivityV2.centerMarkerOf(activity),
                radiusMarker,
                activity
            )
        )
        BoundaryMapActivityV2.setRadiusCircleOf(
            activity,
            MarkerUtils.drawRadiusCircle(
                BoundaryMapActivityV2.googleMapOf(activity),
                BoundaryMapActivityV2.centerMarkerOf(activity),
                radiusMarker,
                activity
            )
        )
        ViewUtils.hide(BoundaryMapActivityV2.bindingOf(activity).toolbar.toolbarSave)
        BoundaryMapActivityV2.bottomSheetOf(activity).state = BottomSheetBehavior.STATE_EXPANDED
        BoundaryMapActivityV2.setControlsVisibleOf(activity, true)
    }
}
