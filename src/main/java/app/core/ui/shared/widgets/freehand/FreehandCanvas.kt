/*
 * Records one finger stroke at a time as view-pixel points and draws it as a path while the finger
 * moves; lifting the finger clears the drawn stroke. The points go to the hosting context, if it
 * is a FreehandDrawListener, when the stroke starts and when it ends.
 */
package app.core.ui.shared.widgets.freehand

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import app.core.ui.shared.widgets.FreehandDrawListener
import com.fca.myconnect.nafta.R

/** A transparent layer over the map on which the user draws a boundary; its screen tells the [FreehandDrawListener]. */
class FreehandCanvas(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val path = Path()
    private val points = ArrayList<Point>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 6f
        color = ContextCompat.getColor(context, R.color.geofence_stroke)
    }

    /**
     * The context is checked on each use; when it is not a FreehandDrawListener, the events are
     * dropped.
     */
    private val listener get() = context as? FreehandDrawListener

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val point = Point(event.x.toInt(), event.y.toInt())
        when (event.actionMasked) {
            // Returning true for the down event is what makes the view receive the following moves
            // and the lift.
            MotionEvent.ACTION_DOWN -> {
                points.clear()
                path.reset()
                path.moveTo(event.x, event.y)
                points.add(point)
                listener?.onDrawingStarted()
            }
            MotionEvent.ACTION_MOVE -> {
                path.lineTo(event.x, event.y)
                points.add(point)
            }
            MotionEvent.ACTION_UP -> {
                points.add(point)
                path.reset()
                // A copy is handed over, so clearing the list for the next stroke does not change
                // the listener's list.
                listener?.onDrawingFinished(ArrayList(points))
            }
            else -> return false
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
    }
}
