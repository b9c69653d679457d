/*
 * Keeps the search sheet's buttons and the map's result markers in step with the typed text. On
 * each change, onTextChanged shows the clear button for non-blank text and the close button for
 * blank text. beforeTextChanged records the old length so that afterTextChanged can tell whether
 * text was deleted. When a deletion leaves the text blank, afterTextChanged pops any non-search
 * fragment from the sheet container and removes every search-result marker.
 */
package com.zaldetra.global.myuconnect.activity

import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatImageButton
import app.core.android.main.screen.SearchFragment as SearchSheetFragment
import app.core.android.main.common.ViewUtils as ViewVisibility
import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.view.LocalizedImageView

class SearchTextWatcher(private val activity: BoundaryMapActivity) : TextWatcher {

    /**
     * Holds whether the last edit shortened the text; for example, going from 5 characters to 4
     * sets it to true.
     */
    private var textShrunk: Boolean = false
    private var previousLength: Int = 0

    override fun afterTextChanged(editable: Editable?) {
        editable?.let {
            textShrunk = it.length < previousLength
        }
        val binding = activity.binding
        val poiSearchSheet = binding.poiSearchSheet
        val clearButton: AppCompatImageButton = poiSearchSheet.clearSearch
        // Text was deleted and the clear button is no longer shown: drop the search results
        if (!ViewVisibility.isVisible(clearButton) && textShrunk) {
            // onTextChanged runs before this callback and has already hidden the clear button for
            // blank text, so this branch runs only after a deletion that emptied the field.
            if (activity.supportFragmentManager.findFragmentById(R.id.sheet_fragment_container) !is SearchSheetFragment) {
                activity.supportFragmentManager.popBackStack()
            }
            if (activity.searchResultMarkers.isNotEmpty()) {
                for (marker in activity.searchResultMarkers) {
                    marker.remove()
                }
                // The list is emptied after each marker is removed from the map, so later searches
                // do not try to remove those markers again.
                activity.searchResultMarkers.clear()
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        s?.let {
            previousLength = s.length
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val binding = activity.binding
        val poiSearchSheet = binding.poiSearchSheet
        val clearButton: AppCompatImageButton = poiSearchSheet.clearSearch
        ViewVisibility.setGone(clearButton, s.isNullOrBlank())
        val closeButton: LocalizedImageView = poiSearchSheet.buttonCloseSheet
        ViewVisibility.setGone(closeButton, !s.isNullOrBlank())
    }
}
