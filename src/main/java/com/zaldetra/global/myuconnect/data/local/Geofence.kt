package com.zaldetra.global.myuconnect.data.local

import java.io.Serializable

data class GeoPoint(val latitude: Double = 0.0, val longitude: Double = 0.0) : Serializable

/**
 * A vehicle's geofence as the editors take and return it (JSON): a circle ([center], [radius] in km)
 * or a polygon ([path]); [size] is the perimeter or area the editor measured for a polygon.
 */
data class Geofence(
    val shape: String? = null,
    val center: GeoPoint? = null,
    val radius: Double? = null,
    val path: List<GeoPoint>? = null,
    val size: Double? = null
) : Serializable {
    companion object {
        const val CIRCLE = "CIRCLE"
        const val POLYGON = "POLYGON"
    }
}
