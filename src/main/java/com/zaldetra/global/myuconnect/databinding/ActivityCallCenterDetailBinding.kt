/*
 * Typed view access for the call-center detail screen: a toolbar, a generic info row, a
 * description text and two call buttons, each nested part wrapped in its own binding.
 */
package com.zaldetra.global.myuconnect.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.view.LocalizedTextView

/** View binding for res/layout/activity_call_center_detail.xml. */
class ActivityCallCenterDetailBinding private constructor(
    private val rootView: LinearLayout,
    val toolbar: ToolbarMainBinding,
    val rowInfoGenericLayout: RowInfoGenericLayoutBinding,
    val callButtonDesc: LocalizedTextView,
    val callButtonPrimary: CallButtonBinding,
    val callButtonSecondary: CallButtonBinding,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Inflates with no parent, so the caller must attach the root.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityCallCenterDetailBinding =
            bind(inflater.inflate(R.layout.activity_call_center_detail, null, false))

        /**
         * Both call buttons use the same nested layout, so both contain the id textview; binding
         * each from its own root makes each button's textview field point to that button's own
         * child.
         */
        @JvmStatic
        fun bind(root: View): ActivityCallCenterDetailBinding = ActivityCallCenterDetailBinding(
            root as LinearLayout,
            ToolbarMainBinding.bind(root.findViewById<View>(R.id.toolbar)!!),
            RowInfoGenericLayoutBinding.bind(root.findViewById<View>(R.id.row_info_generic_layout)!!),
            root.findViewById<LocalizedTextView>(R.id.call_button_desc)!!,
            CallButtonBinding.bind(root.findViewById<View>(R.id.call_button_primary)!!),
            CallButtonBinding.bind(root.findViewById<View>(R.id.call_button_secondary)!!),
        )
    }
}
