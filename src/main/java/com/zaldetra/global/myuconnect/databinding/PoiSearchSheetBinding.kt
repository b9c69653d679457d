/*
 * Binds the poi search sheet: a search field, a clear button, a close image and a FrameLayout
 * container under a LinearLayout root; ActivityMapBinding builds it from its poi_search_sheet
 * view.
 */
package com.zaldetra.global.myuconnect.databinding

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.viewbinding.ViewBinding
import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.view.LocalizedImageView

/** View binding for res/layout/poi_search_sheet.xml. */
class PoiSearchSheetBinding private constructor(
    private val rootView: LinearLayout,
    val editSearch: EditText,
    val clearSearch: AppCompatImageButton,
    val buttonCloseSheet: LocalizedImageView,
    val sheetFragmentContainer: FrameLayout,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Has no inflate, only bind on a view already inflated; a missing id or a view of another
         * class throws here, not at first use.
         */
        @JvmStatic
        fun bind(root: View): PoiSearchSheetBinding = PoiSearchSheetBinding(
            root as LinearLayout,
            root.findViewById<EditText>(R.id.edit_search)!!,
            root.findViewById<AppCompatImageButton>(R.id.clear_search)!!,
            root.findViewById<LocalizedImageView>(R.id.button_close_sheet)!!,
            root.findViewById<FrameLayout>(R.id.sheet_fragment_container)!!,
        )
    }
}
