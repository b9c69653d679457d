/*
 * Binds the recall layout's toolbar, through its own binding, and the FrameLayout
 * fragmentContainerDialog under a LinearLayout root.
 */
package com.zaldetra.global.myuconnect.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.fca.myconnect.nafta.R

/** View binding for res/layout/activity_recall.xml. */
class ActivityRecallBinding private constructor(
    private val rootView: LinearLayout,
    val toolbar: ToolbarMainBinding,
    val fragmentContainerDialog: FrameLayout,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Inflates unattached; the caller supplies the parent or window.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityRecallBinding =
            bind(inflater.inflate(R.layout.activity_recall, null, false))

        /**
         * The toolbar id must name the root of the nested toolbar layout, because
         * ToolbarMainBinding.bind casts that view to Toolbar.
         */
        @JvmStatic
        fun bind(root: View): ActivityRecallBinding = ActivityRecallBinding(
            root as LinearLayout,
            ToolbarMainBinding.bind(root.findViewById<View>(R.id.toolbar)!!),
            root.findViewById<FrameLayout>(R.id.fragment_container_dialog)!!,
        )
    }
}
