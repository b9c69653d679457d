/*
 * Binds the map screen layout: a toolbar, a flying pin image, a bounds switcher with circle and
 * polygon shape images, two centering buttons, the help, add-marker, undo, reset and search
 * buttons inside boundFabLayout, a search text and a nested poi search sheet. The screen calls
 * inflate or bind once; all fifteen fields are filled there and kept in vals.
 */
package com.zaldetra.global.myuconnect.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewbinding.ViewBinding
import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.view.LocalizedTextView

/** View binding for res/layout/activity_map.xml. */
class ActivityMapBinding private constructor(
    private val rootView: CoordinatorLayout,
    val toolbar: ToolbarMainBinding,
    val flyingPin: ImageView,
    val boundsSwitcher: LinearLayout,
    val boundaryCircleBtn: ImageView,
    val boundaryPolygonBtn: ImageView,
    val centerCarButton: ImageButton,
    val centerDeviceBtn: ImageButton,
    val boundFabLayout: ConstraintLayout,
    val helpFab: ImageButton,
    val addMarkerFab: ImageButton,
    val undoFab: ImageButton,
    val resetFab: ImageButton,
    val searchFab: ImageButton,
    val searchTxt: LocalizedTextView,
    val poiSearchSheet: PoiSearchSheetBinding,
) : ViewBinding {

    /**
     * Typed root, so call sites need no cast.
     */
    override fun getRoot(): CoordinatorLayout = rootView

    companion object {
        /**
         * Inflated with no parent, so the root's layout_ attributes wait until it is attached.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityMapBinding =
            bind(inflater.inflate(R.layout.activity_map, null, false))

        /**
         * Unlike the V2 boundary layout, the circle and polygon controls here are ImageViews, not
         * ImageButtons, and are cast as such; a change of tag in the XML needs the same change
         * here, or bind throws ClassCastException.
         */
        @JvmStatic
        fun bind(root: View): ActivityMapBinding = ActivityMapBinding(
            root as CoordinatorLayout,
            ToolbarMainBinding.bind(root.findViewById<View>(R.id.toolbar)!!),
            root.findViewById<ImageView>(R.id.flying_pin)!!,
            root.findViewById<LinearLayout>(R.id.bounds_switcher)!!,
            root.findViewById<ImageView>(R.id.boundary_circle_btn)!!,
            root.findViewById<ImageView>(R.id.boundary_polygon_btn)!!,
            root.findViewById<ImageButton>(R.id.center_car_button)!!,
            root.findViewById<ImageButton>(R.id.center_device_btn)!!,
            root.findViewById<ConstraintLayout>(R.id.bound_fab_layout)!!,
            root.findViewById<ImageButton>(R.id.help_fab)!!,
            root.findViewById<ImageButton>(R.id.add_marker_fab)!!,
            root.findViewById<ImageButton>(R.id.undo_fab)!!,
            root.findViewById<ImageButton>(R.id.reset_fab)!!,
            root.findViewById<ImageButton>(R.id.search_fab)!!,
            root.findViewById<LocalizedTextView>(R.id.search_txt)!!,
            PoiSearchSheetBinding.bind(root.findViewById<View>(R.id.poi_search_sheet)!!),
        )
    }
}
