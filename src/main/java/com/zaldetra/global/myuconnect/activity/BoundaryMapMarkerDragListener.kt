package com.zaldetra.global.myuconnect.activity

import app.core.android.main.util.GeoUtils
import app.core.android.main.common.ViewUtils
import com.fca.myconnect.nafta.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Highlights the dragged handle and hides the bottom sheet while it is dragged.
 */
class BoundaryMapMarkerDragListener(
    private val activity: BoundaryMapActivityV2
) : GoogleMap.OnMarkerDragListener {

    override fun onMarkerDragStart(marker: Marker?) {
        BoundaryMapActivityV2.vibratorOf(activity).vibrate(50L)
        marker?.setIcon(GeoUtils.markerIcon(R.drawable.ic_active_radius_handle, activity))
        ViewUtils.show(BoundaryMapActivityV2.bindingOf(activity).toolbar.toolbarSave)
        BoundaryMapActivityV2.bottomSheetOf(activity).state = BottomSheetBehavior.STATE_HIDDEN
        BoundaryMapActivityV2.setControlsVisibleOf(activity, false)
    }

    override fun onMarkerDrag(marker: Marker?) {
        BoundaryMapActivityV2.drawPolygonOf(activity, true)
    }

    override fun onMarkerDragEnd(marker: Marker?) {
        marker?.setIcon(GeoUtils.markerIcon(R.drawable.ic_inactive_radius_handle, activity))
        BoundaryMapActivityV2.drawPolygonOf(activity, false)
        BoundaryMapActivityV2.bottomSheetOf(activity).state = BottomSheetBehavior.STATE_EXPANDED
        BoundaryMapActivityV2.setControlsVisibleOf(activity, true)
    }
}
