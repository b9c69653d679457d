/*
 * Robolectric tests for BoundaryMapActivity that reach it even though its onCreate fails. One test
 * sends a places text search through PlacesSearchCallback and checks the results sheet. The other
 * calls the radius snapping directly on an activity that is never created. TestSupport.login runs
 * before each test, so preferences hold a session with a located vehicle.
 */
package com.zaldetra.global.myuconnect

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.android.main.screen.SearchResultsFragment
import app.core.android.main.util.PlacesApi
import app.core.android.main.util.UnitSettings
import app.core.shared.common.config.PreferencesHelper
import com.fca.myconnect.nafta.R
import com.google.android.gms.maps.model.LatLng
import com.xtn.seapsdk.DSADF
import com.zaldetra.global.myuconnect.activity.BoundaryMapActivity
import com.zaldetra.global.myuconnect.activity.PlacesSearchCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * BoundaryMapActivity does not start: onCreate asks for the location permission under its hidden name,
 * and ActivityCompat refuses an empty permission (IllegalArgumentException). These tests run the rules
 * it rests on through its classes, on the screen as far as onCreate got.
 */
@RunWith(RobolectricTestRunner::class)
class BoundaryMapActivityTest {
    /**
     * The value DSADF.dsadg returns, used here as the name of the intent extra the activity reads.
     */
    private val key = DSADF.dsadg("", "")

    @Before
    fun setUp() = TestSupport.login()

    private fun open(): BoundaryMapActivity {
        val controller = Robolectric.buildActivity(BoundaryMapActivity::class.java, Intent().putExtra(key, "{}"))
        // runCatching keeps the failed create from ending the test, and the check makes any other
        // outcome, a clean create included, fail here.
        assertTrue(runCatching { controller.create() }.exceptionOrNull() is IllegalArgumentException)
        return controller.start().resume().get()
    }

    @Test
    fun aSearchListsTheNearestTwentyPlaces() {
        TestSupport.backend()
        val activity = open()
        // The search centre matches the vehicle location TestSupport.login saves, and the test
        // backend started just above serves the answer.
        PlacesSearchCallback(activity).onResult(PlacesApi.textSearch("coffee", LatLng(42.68, -83.23)).await())
        TestSupport.waitFor { activity.supportFragmentManager.findFragmentById(R.id.sheet_fragment_container) is SearchResultsFragment }
        shadowOf(Looper.getMainLooper()).idle()

        val list = activity.findViewById<RecyclerView>(R.id.search_list)
        assertEquals(20, list.adapter!!.itemCount)
        // A row is bound only after the list scrolls to it and gets a layout pass, so each
        // position is scrolled, measured and laid out before its view holder is read. The distance
        // is the number before the first space of its label.
        val shown = (0 until 20).map { position ->
            list.scrollToPosition(position)
            list.measure(0, 0)
            list.layout(0, 0, 1080, 1920)
            val row = list.findViewHolderForAdapterPosition(position)!!.itemView
            row.findViewById<TextView>(R.id.result_distance).text.toString().substringBefore(" ").toDouble()
        }
        // Being equal to its sorted copy means the distances are shown in ascending order.
        assertEquals(shown.sorted(), shown)
    }

    @Test
    fun theRadiusSnapsToTheUnitGrid() {
        PreferencesHelper.getPreferences().edit().putString(UnitSettings.UNIT_SYSTEM_KEY, "METRIC").commit()
        // The activity is only constructed, never created, so the failing onCreate does not run,
        // and a new one is built after each unit setting is written. With METRIC, 1400 m is
        // expected to give 1500 m; with IMPERIAL, 1100 m gives 1000 m and 1400 m gives 1250 m.
        val metric = Robolectric.buildActivity(BoundaryMapActivity::class.java).get()
        metric.distanceMeters = 1400.0
        assertEquals(1500.0, metric.computeSnappedRadius(), 1e-9)

        PreferencesHelper.getPreferences().edit().putString(UnitSettings.UNIT_SYSTEM_KEY, "IMPERIAL").commit()
        val imperial = Robolectric.buildActivity(BoundaryMapActivity::class.java).get()
        imperial.distanceMeters = 1100.0
        assertEquals(1000.0, imperial.computeSnappedRadius(), 1e-9)
        imperial.distanceMeters = 1400.0
        assertEquals(1250.0, imperial.computeSnappedRadius(), 1e-9)
    }
}
