package app.core.android.main.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.fca.myconnect.nafta.R
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.zaldetra.global.myuconnect.utils.StringUtils
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** Geofence maths and marker icons. Distances handed to the offset functions are in kilometres. */
object GeoUtils {
    const val EARTH_RADIUS_METERS = 6371008.8
    private const val KM_PER_DEGREE_LATITUDE = 111.32

    fun distanceToLatitudeOffset(km: Double): Double = km / KM_PER_DEGREE_LATITUDE

    fun distanceToLongitudeOffset(km: Double, latitude: Double): Double =
        km / (KM_PER_DEGREE_LATITUDE * cos(Math.toRadians(latitude)))

    /** Great-circle distance in metres; 0 when either end is missing. */
    fun distanceBetween(from: LatLng?, to: LatLng?): Double {
        if (from == null || to == null) return 0.0
        val dLat = Math.toRadians(to.latitude - from.latitude)
        val dLng = Math.toRadians(to.longitude - from.longitude)
        val a = sin(dLat / 2).pow(2) +
            cos(Math.toRadians(from.latitude)) * cos(Math.toRadians(to.latitude)) * sin(dLng / 2).pow(2)
        return 2 * EARTH_RADIUS_METERS * asin(sqrt(a))
    }

    /** Radius of a new circle, and half the side of a new square, in kilometres. */
    fun defaultRadius(): Double = 1.0

    /** A number from the remote configuration; 0 for a key it does not hold. */
    fun configDouble(key: String): Double = Firebase.remoteConfig.getDouble(key)

    /** [drawable] drawn at [scale] times its own size (an empty pixel when there is none). */
    fun bitmapOf(drawable: Drawable?, scale: Int = 1): Bitmap {
        val width = (drawable?.intrinsicWidth?.takeIf { it > 0 } ?: 1) * scale
        val height = (drawable?.intrinsicHeight?.takeIf { it > 0 } ?: 1) * scale
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawable?.apply {
            setBounds(0, 0, width, height)
            draw(Canvas(bitmap))
        }
        return bitmap
    }

    fun bitmapDescriptorFromDrawable(drawable: Drawable?): BitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmapOf(drawable))

    fun bitmapDescriptorFromDrawable(drawableRes: Int, context: Context) = bitmapDescriptorFromVector(drawableRes, context)

    fun bitmapDescriptorFromVector(drawableRes: Int, context: Context): BitmapDescriptor =
        bitmapDescriptorFromDrawable(ContextCompat.getDrawable(context, drawableRes))

    /** Icon of a polygon vertex (every label looks alike): marked for deletion, dragged, or at rest. */
    @Suppress("UNUSED_PARAMETER")
    fun vertexIconRes(label: String, dragging: Boolean, deleting: Boolean): Int = when {
        deleting -> R.drawable.ic_vertex_delete
        dragging -> R.drawable.ic_active_radius_handle
        else -> R.drawable.ic_poly_bound_vertex
    }

    fun alertMessage(): String = StringUtils.getStringfromJson("geofence_radius_too_small")

    fun errorMessage(): String = StringUtils.getStringfromJson("geofence_too_large")

    fun minVerticesMessage(): String = StringUtils.getStringfromJson("geofence_min_vertices")

    fun maxVerticesMessage(): String = StringUtils.getStringfromJson("geofence_max_vertices")
}
