/*
 * Wraps the Places text search and Distance Matrix web services behind one lazily built client
 * context that both calls share. toMapsLatLng turns a result's location into the Android maps type
 * used for markers. Distances are measured from the session's vehicle to the places, in the order
 * the places are given.
 */
package app.core.android.main.util

import com.fca.myconnect.nafta.R
import com.google.android.gms.maps.model.LatLng
import com.google.maps.DistanceMatrixApi
import com.google.maps.GeoApiContext
import com.google.maps.PendingResult
import com.google.maps.model.DistanceMatrix
import com.google.maps.model.PlacesSearchResponse
import com.google.maps.model.PlacesSearchResult
import com.zaldetra.global.myuconnect.application.FcaApplication

/** Google's Places and Distance Matrix web services; the base URL and the key are settings. */
object PlacesApi {
    /**
     * Built on first use and then reused; it reads resources through FcaApplication.instance, so
     * it must not be touched before the application is attached. With maxRetries(0), the client
     * does not retry a failed request.
     */
    private val context: GeoApiContext by lazy {
        val resources = FcaApplication.instance.resources
        GeoApiContext.Builder()
            .apiKey(resources.getString(R.string.maps_api_key))
            .baseUrlOverride(resources.getString(R.string.places_base_url))
            .maxRetries(0)
            .build()
    }

    private const val SEARCH_RADIUS_METERS = 50000

    fun textSearch(text: String, near: LatLng): PendingResult<PlacesSearchResponse> =
        com.google.maps.PlacesApi.textSearchQuery(context, text, com.google.maps.model.LatLng(near.latitude, near.longitude))
            .radius(SEARCH_RADIUS_METERS)

    fun toMapsLatLng(location: com.google.maps.model.LatLng) = LatLng(location.lat, location.lng)

    /** Distances from the vehicle to each place; fails at once when the vehicle's location is unknown. */
    fun requestDistanceMatrix(places: Array<PlacesSearchResult>, callback: PendingResult.Callback<DistanceMatrix>) {
        val vehicle = FcaApplication.userSession().vehicle().location
        if (vehicle == null) {
            callback.onFailure(IllegalStateException("The vehicle's location is unknown"))
            return
        }
        // setCallback sends the request asynchronously; the single origin gives one matrix row
        // whose elements follow the order of places.
        DistanceMatrixApi.newRequest(context)
            .origins(com.google.maps.model.LatLng(vehicle.latitude, vehicle.longitude))
            .destinations(*places.map { it.geometry.location }.toTypedArray())
            .setCallback(callback)
    }
}
