package app.core.ui.shared.widgets

import android.graphics.Point

/** The screen behind a FreehandCanvas hears when a drawing starts and ends (with its screen points). */
interface FreehandDrawListener {
    fun onDrawingStarted()
    fun onDrawingFinished(list: ArrayList<Point>)
}
