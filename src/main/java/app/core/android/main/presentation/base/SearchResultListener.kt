package app.core.android.main.presentation.base

import com.zaldetra.global.myuconnect.model.PlaceResultDistance

/** The screen that shows a SearchResultsFragment hears which result was tapped or chosen. */
interface SearchResultListener {
    fun onSearchResultClick(searchResult: PlaceResultDistance, index: Int)
    fun onSearchResultSelected(searchResult: PlaceResultDistance, index: Int)
}
