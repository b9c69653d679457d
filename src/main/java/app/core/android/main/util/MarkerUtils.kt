/*
 * Draws the geofence editor's shapes on a Google Map and measures them. A circle takes its radius
 * from the great-circle distance between its centre and edge markers. Polygons are drawn through
 * the marker positions in list order, and their perimeter and area are computed from the same
 * order. Shapes sit at z-index 0.5 and the radius line at 0.6, so the line shows over the fill.
 * The dragging flag switches the stroke colour while a marker moves.
 */
package app.core.android.main.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fca.myconnect.nafta.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import kotlin.math.abs
import kotlin.math.cos

/** Draws the geofence shapes on the map and measures them (metres, square metres). */
object MarkerUtils {
    /** The circle through [edge] around [center]; drawn lighter while [dragging]. */
    fun createCircle(map: GoogleMap, center: Marker?, edge: Marker?, context: Context, dragging: Boolean = false): Circle? {
        // A missing centre or edge marker gives null, and nothing is drawn.
        if (center == null || edge == null) return null
        return map.addCircle(
            CircleOptions()
                .center(center.position)
                .radius(GeoUtils.distanceBetween(center.position, edge.position))
                .strokeColor(ContextCompat.getColor(context, if (dragging) R.color.geofence_dragging else R.color.geofence_stroke))
                .strokeWidth(4f)
                .fillColor(ContextCompat.getColor(context, R.color.geofence_fill))
                .zIndex(0.5f)
        )
    }

    fun createRadiusLine(map: GoogleMap, center: Marker?, edge: Marker, context: Context): Polyline? {
        // Without a centre there is no line; the edge marker is required by the signature.
        if (center == null) return null
        return map.addPolyline(
            PolylineOptions()
                .add(center.position, edge.position)
                .color(ContextCompat.getColor(context, R.color.geofence_stroke))
                .width(3f)
                .zIndex(0.6f)
        )
    }

    /**
     * A plain average of the coordinates: (10, 20) and (12, 24) give (11, 22). A missing start
     * returns the end's position.
     */
    fun midpoint(from: Marker?, to: Marker): LatLng {
        val start = from?.position ?: return to.position
        return LatLng((start.latitude + to.position.latitude) / 2, (start.longitude + to.position.longitude) / 2)
    }

    /** The radius label drawn on the map: the distance in the user's unit system. */
    fun createRadiusLabel(inflater: LayoutInflater, meters: Double): Bitmap {
        val context = inflater.context
        val label = TextView(context).apply {
            text = UnitSettings.distanceText(meters)
            setTextColor(ContextCompat.getColor(context, R.color.white))
            setBackgroundColor(ContextCompat.getColor(context, R.color.geofence_stroke))
            setPadding(12, 6, 12, 6)
        }
        // An UNSPECIFIED spec lets the label take its natural size; measure and layout must both
        // run before draw, or the view draws with zero size.
        val unbounded = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        label.measure(unbounded, unbounded)
        label.layout(0, 0, label.measuredWidth, label.measuredHeight)
        // Bitmap.createBitmap throws for a zero width or height, hence the floor of one pixel.
        val bitmap = Bitmap.createBitmap(label.measuredWidth.coerceAtLeast(1), label.measuredHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        label.draw(Canvas(bitmap))
        return bitmap
    }

    /** Length of the closed outline through the markers, in metres. */
    fun perimeter(markers: List<Marker>): Double {
        if (markers.size < 2) return 0.0
        // The modulo closes the outline: three markers sum 0→1, 1→2 and 2→0. Two markers give
        // twice their distance, out and back.
        return markers.indices.sumOf { GeoUtils.distanceBetween(markers[it].position, markers[(it + 1) % markers.size].position) }
    }

    /** Area enclosed by the markers, in square metres (shoelace formula on a local flat projection). */
    fun polygonArea(markers: List<Marker>): Double {
        // Fewer than three points enclose no area.
        if (markers.size < 3) return 0.0
        val origin = centroid(markers)
        // Metres in one degree along a meridian: 0.0174533 rad × 6,371,008.8 m ≈ 111,195 m.
        val metersPerDegree = Math.toRadians(1.0) * GeoUtils.EARTH_RADIUS_METERS
        val points = markers.map {
            Pair(
                (it.position.longitude - origin.longitude) * metersPerDegree * cos(Math.toRadians(origin.latitude)),
                (it.position.latitude - origin.latitude) * metersPerDegree
            )
        }
        // The shoelace sum is positive for one winding direction and negative for the other, so
        // its absolute value is halved below.
        val twiceArea = points.indices.sumOf {
            val (x1, y1) = points[it]
            val (x2, y2) = points[(it + 1) % points.size]
            x1 * y2 - x2 * y1
        }
        return abs(twiceArea) / 2
    }

    /**
     * The plain mean of the vertex positions, not the area centroid; an empty list averages to
     * NaN.
     */
    fun centroid(markers: List<Marker>): LatLng =
        LatLng(markers.map { it.position.latitude }.average(), markers.map { it.position.longitude }.average())

    fun createPolygon(map: GoogleMap, markers: List<Marker>, context: Context, dragging: Boolean = false): Polygon =
        addPolygon(map, markers, context, if (dragging) R.color.geofence_dragging else R.color.geofence_stroke)

    /** The polygon drawn in the warning colour: it is larger than allowed. */
    fun createOversizedPolygon(map: GoogleMap, markers: List<Marker>, context: Context, dragging: Boolean = false): Polygon =
        addPolygon(map, markers, context, if (dragging) R.color.geofence_dragging else R.color.geofence_oversized)

    /**
     * Circles and polygons share the fill colour and z-index; only the stroke colour is chosen by
     * the callers above.
     */
    private fun addPolygon(map: GoogleMap, markers: List<Marker>, context: Context, strokeColor: Int): Polygon =
        map.addPolygon(
            PolygonOptions()
                .addAll(markers.map { it.position })
                .strokeColor(ContextCompat.getColor(context, strokeColor))
                .strokeWidth(4f)
                .fillColor(ContextCompat.getColor(context, R.color.geofence_fill))
                .zIndex(0.5f)
        )
}
