/*
 * Turns an Enter key press in the search sheet's edit field into a place search on the owning
 * activity, reading the current text through the activity's binding.
 */
package com.zaldetra.global.myuconnect.activity

import android.view.KeyEvent
import android.view.View

class SearchKeyListener(private val activity: BoundaryMapActivity) : View.OnKeyListener {

    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // Only the key-down event is handled, so one press searches once; blank text falls through
        // and returns false, which leaves the key unconsumed.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event?.action == KeyEvent.ACTION_DOWN) {
            val binding = activity.binding
            val poiSearchSheet = binding.poiSearchSheet
            val editSearch = poiSearchSheet.editSearch
            val text = editSearch.text
            if (text != null && text.isNotBlank()) {
                activity.searchPlaces(text.toString())
                return true
            }
        }
        return false
    }
}
