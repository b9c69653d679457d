package com.zaldetra.global.myuconnect.activity

import com.zaldetra.global.myuconnect.model.PlaceResultDistance

/** Nearest place first; places without a distance last. */
class DistanceComparator : Comparator<PlaceResultDistance> {
    override fun compare(first: PlaceResultDistance, second: PlaceResultDistance) =
        compareValues(first.distanceMeters ?: Long.MAX_VALUE, second.distanceMeters ?: Long.MAX_VALUE)
}
