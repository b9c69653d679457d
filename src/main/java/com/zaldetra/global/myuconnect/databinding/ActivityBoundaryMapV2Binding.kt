/*
 * Gives the boundary map screen typed fields for its layout's views: a freehand canvas, circle and
 * polygon buttons, two centering buttons, a hint frame, a message text, a logo image and the
 * nested toolbar binding. Every view is found once in bind, so the fields never change and never
 * hold null.
 */
package com.zaldetra.global.myuconnect.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewbinding.ViewBinding
import app.core.ui.shared.widgets.freehand.FreehandCanvas
import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.view.LocalizedTextView

/** View binding for res/layout/activity_boundary_map_v2.xml. */
class ActivityBoundaryMapV2Binding private constructor(
    private val rootView: CoordinatorLayout,
    val toolbar: ToolbarMainBinding,
    val freehandCanvas: FreehandCanvas,
    val boundaryCircleBtn: ImageButton,
    val boundaryPolygonButton: ImageButton,
    val centerCarButton: ImageButton,
    val centerDeviceBtn: ImageButton,
    val boundaryHint: FrameLayout,
    val messageTxt: LocalizedTextView,
    val googleLogo: ImageView,
) : ViewBinding {

    override fun getRoot(): CoordinatorLayout = rootView

    companion object {
        /**
         * Inflates without a parent and without attaching, so the root's layout_ attributes take
         * effect only once the caller attaches it, as setContentView does.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityBoundaryMapV2Binding =
            bind(inflater.inflate(R.layout.activity_boundary_map_v2, null, false))

        /**
         * Fails at once if layout and binding drift apart: a missing id throws from !!, and a view
         * of another class throws ClassCastException.
         */
        @JvmStatic
        fun bind(root: View): ActivityBoundaryMapV2Binding = ActivityBoundaryMapV2Binding(
            root as CoordinatorLayout,
            ToolbarMainBinding.bind(root.findViewById<View>(R.id.toolbar)!!),
            root.findViewById<FreehandCanvas>(R.id.freehand_canvas)!!,
            root.findViewById<ImageButton>(R.id.boundary_circle_btn)!!,
            root.findViewById<ImageButton>(R.id.boundary_polygon_button)!!,
            root.findViewById<ImageButton>(R.id.center_car_button)!!,
            root.findViewById<ImageButton>(R.id.center_device_btn)!!,
            root.findViewById<FrameLayout>(R.id.boundary_hint)!!,
            root.findViewById<LocalizedTextView>(R.id.message_txt)!!,
            root.findViewById<ImageView>(R.id.google_logo)!!,
        )
    }
}
