/*
 * Binds the call button layout, a FrameLayout root holding one text view;
 * ActivityCallCenterDetailBinding wraps it once per included button.
 */
package com.zaldetra.global.myuconnect.databinding

import android.view.View
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.view.LocalizedTextView

/** View binding for res/layout/call_button.xml. */
class CallButtonBinding private constructor(
    private val rootView: FrameLayout,
    val textview: LocalizedTextView,
) : ViewBinding {

    override fun getRoot(): FrameLayout = rootView

    companion object {
        /**
         * No inflate: it binds only views already inflated inside a parent layout.
         */
        @JvmStatic
        fun bind(root: View): CallButtonBinding = CallButtonBinding(
            root as FrameLayout,
            root.findViewById<LocalizedTextView>(R.id.textview)!!,
        )
    }
}
