/*
 * Binds the shared toolbar layout: back arrow, title, garage-title arrow, menu and notification
 * icons and a save text; each screen binding builds it from its included toolbar view.
 */
package com.zaldetra.global.myuconnect.databinding

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.view.LocalizedImageView
import com.zaldetra.global.myuconnect.view.LocalizedTextView

/** View binding for res/layout/toolbar_main.xml. */
class ToolbarMainBinding private constructor(
    private val rootView: Toolbar,
    val toolbarMain: Toolbar,
    val toolbarBackArrow: LocalizedImageView,
    val toolbarTitle: LocalizedTextView,
    val toolbarGarageTitleArrow: ImageView,
    val toolbarIcMenu: ImageView,
    val toolbarIcNotifications: ImageView,
    val toolbarSave: LocalizedTextView,
) : ViewBinding {

    /**
     * Same object as toolbarMain.
     */
    override fun getRoot(): Toolbar = rootView

    companion object {
        /**
         * The root is passed twice, so rootView and toolbarMain are the same Toolbar; root must be
         * a Toolbar, or the cast throws ClassCastException.
         */
        @JvmStatic
        fun bind(root: View): ToolbarMainBinding = ToolbarMainBinding(
            root as Toolbar,
            root,
            root.findViewById<LocalizedImageView>(R.id.toolbar_back_arrow)!!,
            root.findViewById<LocalizedTextView>(R.id.toolbar_title)!!,
            root.findViewById<ImageView>(R.id.toolbar_garage_title_arrow)!!,
            root.findViewById<ImageView>(R.id.toolbar_ic_menu)!!,
            root.findViewById<ImageView>(R.id.toolbar_ic_notifications)!!,
            root.findViewById<LocalizedTextView>(R.id.toolbar_save)!!,
        )
    }
}
