/*
 * Robolectric tests for BoundaryMapActivityV2, the geofence editor. Each test opens the screen
 * with a geofence JSON in the intent and works it through its buttons, confirmation dialogs, map
 * marker listeners and freehand canvas. It then reads back the map's circles and polygons, the
 * vertex markers, the banners and the activity result. The value set in remote config under the
 * key decides whether the drawn square counts as too large.
 */
package com.zaldetra.global.myuconnect

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.fca.myconnect.nafta.R
import app.core.android.main.banner.BannerDialogs
import app.core.android.main.util.UnitSettings
import app.core.shared.common.config.PreferencesHelper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.xtn.seapsdk.DSADF
import com.zaldetra.global.myuconnect.activity.BoundaryMapActivityV2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BoundaryMapActivityV2Test {
    /**
     * The value from DSADF.dsadg, used as the intent extra name, as a remote-config key and as the
     * key of the result extra.
     */
    private val key = DSADF.dsadg("", "")
    /**
     * A geofence whose shape field holds the key value, opened by the tests that draw an outline
     * from scratch.
     */
    private val newShape = """{"shape":"$key"}"""

    @Before
    fun setUp() = TestSupport.login()

    private fun open(geofence: String): BoundaryMapActivityV2 {
        // setup runs create, start and resume, and idling the main looper then lets posted work
        // finish before the test touches the screen.
        val activity = Robolectric.buildActivity(BoundaryMapActivityV2::class.java, Intent().putExtra(key, geofence)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Idles first so that banner fragments added by posted transactions are in the fragment
     * manager before it is filtered.
     */
    private fun banners(activity: BoundaryMapActivityV2): List<BannerDialogs.BannerFragment> {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<BannerDialogs.BannerFragment>()
    }

    /** Polygon mode through the shape dialog, then a finger drawing through [points] on the canvas. */
    private fun draw(activity: BoundaryMapActivityV2, vararg points: Pair<Float, Float>) {
        // Fixing the camera centre and zoom makes the same canvas points map to the same
        // coordinates on every run.
        activity.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(42.68, -83.23), 15f))
        activity.binding.boundaryPolygonButton.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val canvas = activity.binding.freehandCanvas
        assertEquals(View.VISIBLE, canvas.visibility)
        assertEquals(View.GONE, activity.binding.toolbar.toolbarSave.visibility)
        // The first point is the finger going down, the last is the finger going up, and all
        // others are moves, 10 ms apart in event time. With a single point, only the down event is
        // sent.
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.size - 1 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, i * 10L, action, x, y, 0))
        }
    }

    /**
     * Nine points around a 500 by 500 pixel rectangle that end close to the start. The midpoints
     * of its sides lie in line with their corners, and the tests expect the outline to reduce to
     * the 4 corners.
     */
    private val square = arrayOf(300f to 500f, 550f to 500f, 800f to 500f, 800f to 750f, 800f to 1000f, 550f to 1000f, 300f to 1000f, 300f to 750f, 305f to 510f)

    @Test
    fun aSavedCircleOpensInCircleModeAndFollowsItsCentre() {
        // The saved circle opens with circle mode active and the circle on its saved centre.
        val activity = open("""{"shape":"$key","center":{"latitude":42.7,"longitude":-83.2},"radius":2.0}""")
        val map = activity.googleMap
        assertTrue(activity.binding.boundaryCircleBtn.isActivated)
        assertEquals(LatLng(42.7, -83.2), map.circles.single().center)

        val centre = activity.centerMarker!!
        val drag = map.onMarkerDragListener
        // While the centre marker is dragged, the circle button is hidden. After the drag it
        // returns, and the circle sits on the marker's new position with a radius expected at 1000
        // m, within 5.
        drag.onMarkerDragStart(centre)
        assertEquals(View.GONE, activity.binding.boundaryCircleBtn.visibility)
        centre.position = LatLng(42.72, -83.25)
        drag.onMarkerDrag(centre)
        drag.onMarkerDragEnd(centre)
        assertEquals(View.VISIBLE, activity.binding.boundaryCircleBtn.visibility)
        assertEquals(LatLng(42.72, -83.25), map.circles.single().center)
        assertEquals(1000.0, map.circles.single().radius, 5.0)

        // Centring on the car and confirming clears the circle and moves the camera to the vehicle
        // location from TestSupport.login.
        activity.binding.centerCarButton.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(map.circles.isEmpty())
        assertEquals(LatLng(42.68, -83.23), map.cameraPosition.target)
    }

    @Test
    fun aNewCircleIsSaved() {
        // A radius of 1.5 in the opened geofence gives a new circle of 1500 m, within 5 m. On
        // save, the result extra under the key is true here and false for the drawn polygon below.
        val activity = open("""{"radius":1.5}""")
        activity.binding.boundaryCircleBtn.performClick()
        assertEquals(1500.0, activity.googleMap.circles.single().radius, 5.0)
        activity.binding.toolbar.toolbarSave.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(true, shadowOf(activity).resultIntent.extras!!.get(key))
    }

    @Test
    fun aDrawnPolygonIsSaved() {
        // With the remote value at 1e7, the square is accepted: there are four markers, the canvas
        // is hidden, the save and centre-car buttons come back, and there is one polygon with four
        // points.
        Firebase.remoteConfig.set(key, 1e7)
        val activity = open(newShape)
        draw(activity, *square)
        val vertices = activity.markers
        assertEquals(4, vertices.size)
        assertEquals(View.GONE, activity.binding.freehandCanvas.visibility)
        assertEquals(View.VISIBLE, activity.binding.toolbar.toolbarSave.visibility)
        assertEquals(View.VISIBLE, activity.binding.centerCarButton.visibility)
        assertEquals(4, activity.googleMap.polygons.single().points.size)

        activity.binding.toolbar.toolbarSave.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(false, shadowOf(activity).resultIntent.extras!!.get(key))
    }

    @Test
    fun anOutlineTooLargeOrCrossingItselfCannotBeSaved() {
        // At 1e6 the same square is flagged: save stays hidden, one banner shows and the polygon
        // takes the oversized stroke colour. Leaving the circle-mode dialog through its negative
        // button keeps save hidden.
        Firebase.remoteConfig.set(key, 1e6)
        val large = open(newShape)
        draw(large, *square)
        assertEquals(View.GONE, large.binding.toolbar.toolbarSave.visibility)
        assertEquals(1, banners(large).size)
        assertEquals(ContextCompat.getColor(large, R.color.geofence_oversized), large.googleMap.polygons.single().strokeColor)
        large.binding.boundaryCircleBtn.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(View.GONE, large.binding.toolbar.toolbarSave.visibility)

        Firebase.remoteConfig.set(key, 1e7)
        val crossing = open(newShape)
        // This stroke crosses itself at 550,750, where its two halves meet. It still yields four
        // markers, but save stays hidden and, unlike the oversized case, no banner is shown.
        draw(crossing, 300f to 500f, 550f to 750f, 800f to 1000f, 800f to 750f, 800f to 500f, 550f to 750f, 300f to 1000f)
        assertEquals(4, crossing.markers.size)
        assertEquals(View.GONE, crossing.binding.toolbar.toolbarSave.visibility)
        assertTrue(banners(crossing).isEmpty())
    }

    @Test
    fun aDrawingWithTooFewCornersGoesBack() {
        val activity = open(newShape)
        // Three points on one line give no corners: no markers are set, a banner shows and polygon
        // mode is switched off.
        draw(activity, 300f to 500f, 500f to 500f, 800f to 500f)
        assertTrue(activity.markers.isEmpty())
        assertEquals(1, banners(activity).size)
        assertFalse(activity.binding.boundaryPolygonButton.isActivated)
    }

    @Test
    fun theRadiusSnapsToTheStepOfTheUnitSystem() {
        PreferencesHelper.getPreferences().edit().putString(UnitSettings.UNIT_SYSTEM_KEY, "METRIC").commit()
        val metric = open("{}")
        // The same examples as for the first map screen, here on a fully started activity: 1400 m
        // gives 1500 m under METRIC and 1250 m under IMPERIAL.
        metric.radiusMeters = 1400.0
        assertEquals(1500.0, metric.snappedRadiusMeters(), 1e-9)

        PreferencesHelper.getPreferences().edit().putString(UnitSettings.UNIT_SYSTEM_KEY, "IMPERIAL").commit()
        val imperial = open("{}")
        imperial.radiusMeters = 1400.0
        assertEquals(1250.0, imperial.snappedRadiusMeters(), 1e-9)
    }
}
