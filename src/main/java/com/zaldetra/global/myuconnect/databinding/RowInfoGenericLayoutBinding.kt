/*
 * Binds one generic info row: a start marker, a top label, a title, and alert and info icons under
 * a ConstraintLayout root; the call-center detail screen builds it from its
 * row_info_generic_layout view.
 */
package com.zaldetra.global.myuconnect.databinding

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.view.LocalizedTextView

/** View binding for res/layout/row_info_generic_layout.xml. */
class RowInfoGenericLayoutBinding private constructor(
    private val rootView: ConstraintLayout,
    val rowInfoStartMarker: ImageView,
    val rowInfoTopLabel: LocalizedTextView,
    val rowInfoTitle: LocalizedTextView,
    val rowInfoAlertIcon: ImageView,
    val rowInfoInfoIcon: ImageView,
) : ViewBinding {

    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        /**
         * Only bind exists, for a row already inflated inside a parent; each id is searched under
         * this row's root alone, so the same ids elsewhere on the screen do not interfere.
         */
        @JvmStatic
        fun bind(root: View): RowInfoGenericLayoutBinding = RowInfoGenericLayoutBinding(
            root as ConstraintLayout,
            root.findViewById<ImageView>(R.id.row_info_start_marker)!!,
            root.findViewById<LocalizedTextView>(R.id.row_info_top_label)!!,
            root.findViewById<LocalizedTextView>(R.id.row_info_title)!!,
            root.findViewById<ImageView>(R.id.row_info_alert_icon)!!,
            root.findViewById<ImageView>(R.id.row_info_info_icon)!!,
        )
    }
}
