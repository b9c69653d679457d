/*
 * Binds the vehicle-info description layout: its toolbar, one info row's marker, top label, title,
 * subtitle and alert icon, a critical title and description, and a dealer button. Unlike the
 * call-center screen, the info-row views are found straight from this root rather than through
 * RowInfoGenericLayoutBinding, and the fields include a subtitle but no info icon.
 */
package com.zaldetra.global.myuconnect.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.view.LocalizedButton
import com.zaldetra.global.myuconnect.view.LocalizedTextView

/** View binding for res/layout/activity_vehicle_info_description.xml. */
class ActivityVehicleInfoDescriptionBinding private constructor(
    private val rootView: LinearLayout,
    val toolbarVhDescription: ToolbarMainBinding,
    val rowInfoStartMarker: ImageView,
    val rowInfoTopLabel: LocalizedTextView,
    val rowInfoTitle: LocalizedTextView,
    val rowInfoSubtitle: LocalizedTextView,
    val rowInfoAlertIcon: ImageView,
    val vhTitleCritical: LocalizedTextView,
    val vhDescriptionCritical: LocalizedTextView,
    val gotoDealerBtn: LocalizedButton,
) : ViewBinding {

    /**
     * The LinearLayout passed to bind.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Inflates detached from any parent.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityVehicleInfoDescriptionBinding =
            bind(inflater.inflate(R.layout.activity_vehicle_info_description, null, false))

        /**
         * The toolbar lookup uses the id toolbar_vh_description rather than toolbar; whatever view
         * carries that id must be a Toolbar, as ToolbarMainBinding.bind casts it.
         */
        @JvmStatic
        fun bind(root: View): ActivityVehicleInfoDescriptionBinding = ActivityVehicleInfoDescriptionBinding(
            root as LinearLayout,
            ToolbarMainBinding.bind(root.findViewById<View>(R.id.toolbar_vh_description)!!),
            root.findViewById<ImageView>(R.id.row_info_start_marker)!!,
            root.findViewById<LocalizedTextView>(R.id.row_info_top_label)!!,
            root.findViewById<LocalizedTextView>(R.id.row_info_title)!!,
            root.findViewById<LocalizedTextView>(R.id.row_info_subtitle)!!,
            root.findViewById<ImageView>(R.id.row_info_alert_icon)!!,
            root.findViewById<LocalizedTextView>(R.id.vh_title_critical)!!,
            root.findViewById<LocalizedTextView>(R.id.vh_description_critical)!!,
            root.findViewById<LocalizedButton>(R.id.goto_dealer_btn)!!,
        )
    }
}
