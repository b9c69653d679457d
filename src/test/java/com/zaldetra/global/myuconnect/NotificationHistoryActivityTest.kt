/*
 * Robolectric tests for NotificationHistoryActivity against the test backend. They cover paging as
 * the list scrolls, the empty state, an expired session and a failed first page. Each test opens
 * the screen through newIntent for a VIN, after login has saved a fresh session.
 */
package com.zaldetra.global.myuconnect

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.android.main.state.UserSession
import app.core.shared.common.config.PreferencesHelper
import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.activity.NotificationHistoryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationHistoryActivityTest {
    /**
     * Started when the test instance is built, before setUp's login, and reset each time.
     */
    private val server = TestSupport.backend()

    @Before
    fun setUp() = TestSupport.login()

    private fun open(vin: String) = Robolectric.buildActivity(
        NotificationHistoryActivity::class.java, NotificationHistoryActivity.newIntent(RuntimeEnvironment.getApplication(), vin)
    ).setup().get()

    @Test
    fun loadsThePagesAsTheListScrolls() {
        val activity = open(TestSupport.VIN)
        // The nickname that login saves as Family SUV is shown upper-cased.
        assertEquals("FAMILY SUV", activity.findViewById<TextView>(R.id.toolbar_title).text)
        val list = activity.findViewById<RecyclerView>(R.id.list)
        TestSupport.waitFor { list.adapter!!.itemCount == 10 }
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loader).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emptyState).visibility)
        TestSupport.waitFor { list.findViewHolderForAdapterPosition(0) != null }
        assertEquals("Doors locked", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.notification_title).text)

        // Scrolling far past the last row makes the list ask for the next page: the count grows
        // from 10 to 15 and a request for page=1 reaches the backend.
        list.scrollBy(0, 100_000)
        TestSupport.waitFor { list.adapter!!.itemCount == 15 }
        assertTrue(server.requests().any { it.endsWith("/notifications?page=1") })
    }

    @Test
    fun showsTheEmptyStateForAnEmptyHistory() {
        // A VIN the backend has no notifications for. The wait needs a request as well as a hidden
        // loader, so it cannot pass before loading starts.
        val activity = open("VIN00000000000099")
        TestSupport.waitFor { server.requests().isNotEmpty() && activity.findViewById<View>(R.id.loader).visibility == View.GONE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyState).visibility)
    }

    @Test
    fun anExpiredSessionGoesToLogin() {
        // expiresAt lands one second in the past, so the screen finishes at once and the saved
        // session is removed from preferences.
        TestSupport.login(expiresIn = -1_000)
        val activity = open(TestSupport.VIN)
        assertTrue(activity.isFinishing)
        assertFalse(PreferencesHelper.getPreferences().contains(UserSession.PREFERENCE_KEY))
    }

    @Test
    fun aFailedFirstPageClosesTheScreen() {
        // The next call for the first page answers 500, which is expected to close the screen as
        // cancelled.
        server.failNext("/v1/vehicles/${TestSupport.VIN}/notifications", 500)
        val activity = open(TestSupport.VIN)
        TestSupport.waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
