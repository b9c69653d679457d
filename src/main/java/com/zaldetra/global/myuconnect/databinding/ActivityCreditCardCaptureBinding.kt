/*
 * Binds the credit-card capture layout, a WebView for the capture page and a skip button, under a
 * LinearLayout root.
 */
package com.zaldetra.global.myuconnect.databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.view.LocalizedButton

/** View binding for res/layout/activity_credit_card_capture.xml. */
class ActivityCreditCardCaptureBinding private constructor(
    private val rootView: LinearLayout,
    val creditCardView: WebView,
    val skipButton: LocalizedButton,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * The root comes back unattached, with its layout_ attributes unresolved until the caller
         * attaches it.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityCreditCardCaptureBinding =
            bind(inflater.inflate(R.layout.activity_credit_card_capture, null, false))

        /**
         * Casts root to LinearLayout and requires both ids; a missing or mistyped view throws
         * here.
         */
        @JvmStatic
        fun bind(root: View): ActivityCreditCardCaptureBinding = ActivityCreditCardCaptureBinding(
            root as LinearLayout,
            root.findViewById<WebView>(R.id.credit_card_view)!!,
            root.findViewById<LocalizedButton>(R.id.skip_button)!!,
        )
    }
}
