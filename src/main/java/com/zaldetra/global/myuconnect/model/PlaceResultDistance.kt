package com.zaldetra.global.myuconnect.model

import com.google.maps.model.DistanceMatrixElement
import com.google.maps.model.DistanceMatrixElementStatus
import com.google.maps.model.PlacesSearchResult
import java.io.Serializable

/** A place found by a search, with its distance from the vehicle when known. */
data class PlaceResultDistance(val placesSearchResult: PlacesSearchResult, val distanceMeters: Long? = null) : Serializable {
    companion object {
        /** Pairs each place with the distance matrix element of the same index (no distance when missing or not OK). */
        fun combineList(results: List<PlacesSearchResult>, elements: List<DistanceMatrixElement>?) =
            results.mapIndexed { index, result ->
                val element = elements?.getOrNull(index)
                PlaceResultDistance(result, element?.takeIf { it.status == DistanceMatrixElementStatus.OK }?.distance?.inMeters)
            }
    }
}
