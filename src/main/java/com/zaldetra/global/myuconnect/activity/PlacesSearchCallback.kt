/*
 * Handles the result of an asynchronous places search and chooses the next step. An empty, null or
 * failed search ends loading on the activity and shows an empty results sheet. Otherwise it
 * requests distances for the found places and passes the search response to a distance callback,
 * which later ends loading and shows the list.
 */
package com.zaldetra.global.myuconnect.activity

import app.core.android.main.screen.SearchResultsFragment as PlacesListFragment
import app.core.android.main.util.PlacesApi
import com.fca.myconnect.nafta.R
import com.google.maps.PendingResult
import com.google.maps.model.PlacesSearchResponse

class PlacesSearchCallback(private val activity: BoundaryMapActivity) : PendingResult.Callback<PlacesSearchResponse> {

    /**
     * On a failed search, the sheet shows an empty list; its second flag is true on every path
     * that has no places.
     */
    override fun onFailure(err: Throwable) {
        activity.hideLoading()
        activity.showFragment(PlacesListFragment.newInstance(null, true), R.id.sheet_fragment_container)
    }

    override fun onResult(results: PlacesSearchResponse?) {
        // Loading stays visible on this branch, because the distance callback hides it when the
        // distance request finishes.
        if (results != null && results.results.isNotEmpty()) {
            // first request the distances
            when {
                results.results.isEmpty() -> activity.showFragment(PlacesListFragment.newInstance(null, true), R.id.sheet_fragment_container)
                // A single place goes to a callback that shows just that place, with no sorting.
                results.results.size == 1 -> PlacesApi.requestDistanceMatrix(arrayOf(results.results[0]), SingleResultDistanceCallback(activity, results))
                else -> PlacesApi.requestDistanceMatrix(results.results, SortedDistanceMatrixCallback(activity, results))
            }
        } else {
            activity.hideLoading()
            activity.showFragment(PlacesListFragment.newInstance(null, true), R.id.sheet_fragment_container)
        }
    }

}
