/*
 * Turns the distance reply for a multi-place search into a ranked list sheet. When distances
 * arrive, places are paired with them and sorted by DistanceComparator before display. When the
 * request fails, the error is logged and places keep their search order with no distances. Either
 * way, at most 20 entries reach the sheet, shown on the UI thread.
 */
package com.zaldetra.global.myuconnect.activity

import app.core.android.main.screen.SearchResultsFragment as PlacesListFragment
import app.core.android.main.util.AppLogger
import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.model.PlaceResultDistance
import com.google.maps.PendingResult
import com.google.maps.model.DistanceMatrix
import com.google.maps.model.PlacesSearchResponse

class SortedDistanceMatrixCallback(private val activity: BoundaryMapActivity, private val response: PlacesSearchResponse) : PendingResult.Callback<DistanceMatrix> {

    companion object {
        fun showTopPlaces(sortedList: List<PlaceResultDistance>, activity: BoundaryMapActivity) {
            // take(20) caps the sheet, so 35 places show the first 20, while 5 places show all 5.
            val placesListFragment = PlacesListFragment.newInstance(sortedList.take(20), false)
            activity.showFragment(placesListFragment, R.id.sheet_fragment_container)
        }
    }
    override fun onFailure(err: Throwable) {
        // stop loading state
        activity.hideLoading()
        // Only this failure path logs the error; the search callback's failure path does not log.
        AppLogger.logError(err)
        // show results with no distance
        val sortedList = PlaceResultDistance.combineList(response.results.toList(), null)
        activity.runOnUiThread { showTopPlaces(sortedList, activity) }
    }

    /**
     * Sorting happens only here, so the failure path never reorders places.
     */
    override fun onResult(result: DistanceMatrix?) {
        // Hide progress
        activity.hideLoading()
        // deal with response here
        val sortedList = PlaceResultDistance.combineList(response.results.toList(), result?.rows?.get(0)?.elements?.toList())
                .sortedWith(DistanceComparator())

        // The list is built on the calling thread, and only the fragment change is posted to the
        // UI thread.
        activity.runOnUiThread { showTopPlaces(sortedList, activity) }
    }


}
