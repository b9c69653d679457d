/*
 * Turns the distance reply for a one-place search into what the map screen shows. Both callback
 * paths hide loading and pair the search results with any distances. They then show a marker and a
 * one-item sheet on the UI thread.
 */
package com.zaldetra.global.myuconnect.activity

import app.core.android.main.screen.SearchResultsFragment as PlacesListFragment
import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.model.PlaceResultDistance
import com.google.maps.PendingResult
import com.google.maps.model.DistanceMatrix
import com.google.maps.model.PlacesSearchResponse

class SingleResultDistanceCallback(private val activity: BoundaryMapActivity, private val response: PlacesSearchResponse) : PendingResult.Callback<DistanceMatrix> {

    companion object {
        /**
         * Uses only the first entry, so the list must hold at least one place; the search callback
         * creates this callback only for exactly one result.
         */
        fun showClosestPlace(activity: BoundaryMapActivity, sortedList: List<PlaceResultDistance>) {
            // Show first place marker
            activity.showSearchResult(sortedList[0])
            activity.showFragment(PlacesListFragment.newInstance(arrayListOf(sortedList[0]), false), R.id.sheet_fragment_container)
        }
    }
    /**
     * A failed distance request still shows the place, because the search results are kept in the
     * constructor field.
     */
    override fun onFailure(err: Throwable?) {
        // hide loading state
        activity.hideLoading()
        // show results with no distance
        val sortedList = PlaceResultDistance.combineList(response.results.toList(), null)
        // Marker and fragment work is posted to the UI thread rather than run on the thread that
        // delivers the callback.
        activity.runOnUiThread { showClosestPlace(activity, sortedList) }
    }

    override fun onResult(result: DistanceMatrix?) {
        // hide loading state
        activity.hideLoading()
        // deal with response here
        val sortedList = PlaceResultDistance.combineList(response.results.toList(), result?.rows?.get(0)?.elements?.toList())
        activity.runOnUiThread { showClosestPlace(activity, sortedList) }
    }


}
