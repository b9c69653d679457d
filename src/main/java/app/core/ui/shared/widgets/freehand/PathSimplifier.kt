package app.core.ui.shared.widgets.freehand

import android.graphics.Point
import kotlin.math.hypot

/** Turns a finger's path into a few polygon corners. */
object PathSimplifier {
    const val TOLERANCE_PX = 24.0
    const val MIN_GAP_PX = 48.0

    /** Ramer-Douglas-Peucker: drops the points that lie within [TOLERANCE_PX] of the line through their neighbours. */
    fun simplify(points: List<Point>): List<Point> {
        if (points.size < 3) return points
        var farthest = 0
        var maxDistance = 0.0
        for (i in 1 until points.size - 1) {
            val distance = distanceToLine(points[i], points.first(), points.last())
            if (distance > maxDistance) {
                maxDistance = distance
                farthest = i
            }
        }
        if (maxDistance <= TOLERANCE_PX) return listOf(points.first(), points.last())
        return simplify(points.subList(0, farthest + 1)).dropLast(1) + simplify(points.subList(farthest, points.size))
    }

    /** Merges corners closer than [MIN_GAP_PX] to the one before, and the last one into the first (the outline closes itself). */
    fun smooth(points: MutableList<Point>): List<Point> {
        val kept = mutableListOf<Point>()
        for (point in points) {
            if (kept.isEmpty() || gap(kept.last(), point) >= MIN_GAP_PX) kept.add(point)
        }
        if (kept.size > 1 && gap(kept.first(), kept.last()) < MIN_GAP_PX) kept.removeAt(kept.size - 1)
        return kept
    }

    private fun gap(a: Point, b: Point) = hypot((a.x - b.x).toDouble(), (a.y - b.y).toDouble())

    private fun distanceToLine(p: Point, a: Point, b: Point): Double {
        val length = gap(a, b)
        if (length == 0.0) return gap(p, a)
        return Math.abs((b.x - a.x).toDouble() * (a.y - p.y) - (a.x - p.x).toDouble() * (b.y - a.y)) / length
    }
}
