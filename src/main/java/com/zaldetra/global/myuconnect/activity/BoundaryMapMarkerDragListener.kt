/*
 * Drives the polygon editor's reaction to dragging one of its handle markers. Drag start vibrates
 * briefly, switches the handle to the active icon, shows the toolbar save button, hides the bottom
 * sheet and hides the map controls. Drag end reverses those steps except for the save button,
 * which stays visible.
 */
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
        activity.vibrator.vibrate(50L)
        marker?.setIcon(GeoUtils.bitmapDescriptorFromVector(R.drawable.ic_active_radius_handle, activity))
        ViewUtils.show(activity.binding.toolbar.toolbarSave)
        activity.bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        activity.setControlsVisible(false)
    }

    override fun onMarkerDrag(marker: Marker?) {
        // Runs on every position update, so the polygon is redrawn live in its drag mode (true)
        // and follows the handle; drag end redraws it once more with false.
        activity.drawPolygon(true)
    }

    override fun onMarkerDragEnd(marker: Marker?) {
        marker?.setIcon(GeoUtils.bitmapDescriptorFromVector(R.drawable.ic_inactive_radius_handle, activity))
        activity.drawPolygon(false)
        activity.bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        activity.setControlsVisible(true)
    }
}
