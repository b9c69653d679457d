package com.zaldetra.global.myuconnect.activity

import app.common.mobile.shared.extension.navigation.showFragment
import app.common.mobile.shared.fragment.PlacesListFragment
import app.common.mobile.shared.util.AppLogger
import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.model.PlaceResultDistance
import com.google.maps.PendingResult
import com.google.maps.model.DistanceMatrix
import com.google.maps.model.PlacesSearchResponse

class SortedDistanceMatrixCallback(private val activity: BoundaryMapActivity, private val response: PlacesSearchResponse) : PendingResult.Callback<DistanceMatrix> {

    companion object {
        fun showTopPlaces(sortedList: List<PlaceResultDistance>, activity: BoundaryMapActivity) {
            // the result of subList is not used, so the full list is shown
            if (sortedList.size > 20) {
                sortedList.subList(0, 19)
            }

            val placesListFragment = PlacesListFragment.newInstance(sortedList, false)
            activity.showFragment(placesListFragment, R.id.sheet_fragment_container)
        }
    }
    override fun onFailure(err: Throwable) {
        // stop loading state
        activity.hideLoading()
        AppLogger.logError(err)
    }

    override fun onResult(result: DistanceMatrix?) {
        // Hide progress
        activity.hideLoading()
        // deal with response here
        val sortedList = PlaceResultDistance.combineList(response.results.toList(), result?.rows?.get(0)?.elements?.toList())
                .sortedWith(DistanceComparator())

        activity.runOnUiThread { showTopPlaces(sortedList, activity) }
    }


}
