/*
 * Robolectric tests that open detail screens through intents carrying their model objects and
 * check what the screens show and do. They cover the call centre's dial buttons, the dashboard
 * organizer's order and saving, the recall screen with its info panel, the vehicle health screen's
 * dealer link, and the card capture web page with its skip button. The same DSADF key value names
 * every extra, the saved preference and the remote-config flags.
 */
package com.zaldetra.global.myuconnect

import android.content.Intent
import android.view.View
import app.core.shared.common.config.PreferencesHelper
import com.xtn.seapsdk.DSADF
import com.zaldetra.global.myuconnect.activity.CallCenterDetailActivity
import com.zaldetra.global.myuconnect.activity.DashboardOrganizerActivity
import com.zaldetra.global.myuconnect.data.local.CallCenter
import com.zaldetra.global.myuconnect.model.DashboardCard
import com.zaldetra.global.myuconnect.model.DashboardOrganizerObj
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.fca.myconnect.nafta.R
import android.app.Activity
import android.webkit.CookieManager
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.maps.SupportMapFragment
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.zaldetra.global.myuconnect.activity.RecallActivity
import com.zaldetra.global.myuconnect.activity.VehicleFinderMapActivity
import com.zaldetra.global.myuconnect.activity.VehiclesHealthDescriptionActivity
import com.zaldetra.global.myuconnect.activity.enrollment.CreditCardCaptureActivity
import com.zaldetra.global.myuconnect.model.HealthItem
import com.zaldetra.global.myuconnect.model.MarketplaceModel
import com.zaldetra.global.myuconnect.model.RecallDetail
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
import org.robolectric.shadows.ShadowDialog

/** Call centre and dashboard organizer, started as the app's other screens start them. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val key = DSADF.dsadg("", "")

    @Before
    fun setUp() = TestSupport.login()

    /**
     * Wraps a CallCenter with the given numbers into the intent extra and runs the screen through
     * resume; either number may be null or blank.
     */
    private fun callCenter(primary: String?, secondary: String?) = Robolectric.buildActivity(
        CallCenterDetailActivity::class.java,
        Intent().putExtra(key, CallCenter("Roadside Assistance", primary, secondary, "ROADSIDE"))
    ).setup().get()

    @Test
    fun callCenterDialsTheTappedNumber() {
        val activity = callCenter("800-555-0100", "800-555-0199")
        assertEquals(View.VISIBLE, activity.binding.callButtonPrimary.root.visibility)
        activity.binding.callButtonSecondary.root.performClick()

        // Tapping the second button dials that number through ACTION_DIAL with a tel: URI, which
        // opens the dialer rather than placing the call.
        val dial = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:800-555-0199", dial.dataString)
    }

    @Test
    fun callCenterHidesTheButtonOfABlankNumber() {
        // A number made only of a space counts as blank, so its button is hidden, while the other
        // button keeps a content description.
        val activity = callCenter("800-555-0100", " ")
        assertEquals(View.GONE, activity.binding.callButtonSecondary.root.visibility)
        assertEquals(View.VISIBLE, activity.binding.callButtonPrimary.root.visibility)
        assertTrue(activity.binding.callButtonPrimary.textview.contentDescription.isNotEmpty())
    }

    /**
     * The default card order, passed to the organizer as its extra.
     */
    private val cards = arrayListOf(DashboardCard("fuel", "Fuel"), DashboardCard("tyres", "Tyres"), DashboardCard("alerts", "Alerts"))

    /**
     * measure and layout create the rows that fit in 1080 by 1920, and childCount counts only
     * those, so the titles read are the rows laid out.
     */
    private fun titles(activity: DashboardOrganizerActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.organizer_recycler_view)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.card_title).text.toString() }
    }

    @Test
    fun organizerShowsTheSavedOrderAndSavesTheDefault() {
        // The saved order lists Alerts then Fuel, and Tyres, which is not in it, is shown after
        // them, giving Alerts, Fuel, Tyres. Save stays disabled until the order changes.
        PreferencesHelper.saveObject(
            PreferencesHelper.getPreferences(), key, DashboardOrganizerObj(listOf(cards[2], cards[0])).toStoreObj()
        )
        val activity = Robolectric.buildActivity(DashboardOrganizerActivity::class.java, Intent().putExtra(key, cards)).setup().get()
        assertEquals(listOf("Alerts", "Fuel", "Tyres"), titles(activity))
        val save = activity.findViewById<View>(R.id.save_btn)
        assertFalse(save.isEnabled)

        // Default restores the extra's order and enables save. Saving disables it again and stores
        // that order, which toReadObj maps back to the same cards.
        activity.findViewById<View>(R.id.default_btn).performClick()
        assertEquals(listOf("Fuel", "Tyres", "Alerts"), titles(activity))
        assertTrue(save.isEnabled)
        save.performClick()
        assertFalse(save.isEnabled)
        val stored = PreferencesHelper.getObject<DashboardOrganizerObj>(PreferencesHelper.getPreferences(), key)!!
        assertEquals(cards, stored.toReadObj(cards).cards)
    }

    @Test
    fun recallShowsTheRecallAndItsInfoDialog() {
        val recall = RecallDetail("23V-123", "Rear camera", "The image may not show.", "Dealers update the software.")
        val activity = Robolectric.buildActivity(RecallActivity::class.java, Intent().putExtra(key, recall)).setup().get()
        // Idling lets the recall fragment's transaction commit, so its views exist.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val container = activity.findViewById<View>(R.id.fragment_container_recall)
        assertEquals("Rear camera", container.findViewById<TextView>(R.id.recall_title).text)

        container.findViewById<View>(R.id.recall_info).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.binding.fragmentContainerDialog.visibility)
        assertEquals("About recalls", activity.binding.fragmentContainerDialog.findViewById<TextView>(R.id.info_title).text)
        // The first tap on the toolbar title closes the info panel and empties its container; only
        // a second tap finishes the screen.
        activity.binding.toolbar.toolbarTitle.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(0, activity.binding.fragmentContainerDialog.childCount)
        activity.binding.toolbar.toolbarTitle.performClick()
        assertTrue(activity.isFinishing)
    }

    /**
     * Logs in with the given account state and sets the dealer flag in remote config, both before
     * the screen is built.
     */
    private fun health(accountState: String, dealerEnabled: Boolean): VehiclesHealthDescriptionActivity {
        TestSupport.login(accountState = accountState)
        Firebase.remoteConfig.set(key, dealerEnabled)
        val item = HealthItem("engine", "Oil pressure", null, 1_700_000_000_000, "Check the oil level.", "HIGH")
        return Robolectric.buildActivity(VehiclesHealthDescriptionActivity::class.java, Intent().putExtra(key, item)).setup().get()
    }

    @Test
    fun vehicleHealthOpensTheDealerMapAroundTheVehicle() {
        val activity = health("FULL", dealerEnabled = true)
        assertEquals("Oil pressure", activity.viewBinding.rowInfoTitle.text.toString())
        // A dialog is already showing once the health screen has started.
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
        activity.viewBinding.gotoDealerBtn.performClick()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(VehicleFinderMapActivity::class.java.name, next.component?.className)
        // The started intent is replayed into VehicleFinderMapActivity. Once the map is ready, its
        // single marker is expected at latitude 42.68, the vehicle location login saves.
        val finder = Robolectric.buildActivity(VehicleFinderMapActivity::class.java, next).setup().get()
        val fragment = finder.supportFragmentManager.findFragmentById(R.id.map_view) as SupportMapFragment
        var vehicleAt: Double? = null
        fragment.getMapAsync { map -> vehicleAt = map.markers.singleOrNull()?.position?.latitude }
        TestSupport.waitFor { vehicleAt != null }
        assertEquals(42.68, vehicleAt!!, 1e-9)
    }

    @Test
    fun vehicleHealthHidesTheDealerButtonForALimitedAccount() {
        // A LIMITED account hides the dealer button even with the flag on.
        assertEquals(View.GONE, health("LIMITED", dealerEnabled = true).viewBinding.gotoDealerBtn.visibility)
    }

    private val enrollData = MarketplaceModel.CreditCardEnrollData(
        "https://pay.example.test/capture", "pay.example.test", MarketplaceModel.SsoSession("SSO", "abc123")
    )

    @Test
    fun cardCaptureLoadsThePageForTheUserAndSkipCloses() {
        // With the flag on, the page loads with the session token as Bearer authorization and with
        // the SSO cookie from the extra set for its domain. Skip then returns RESULT_OK and
        // finishes.
        Firebase.remoteConfig.set(key, true)
        val controller = Robolectric.buildActivity(CreditCardCaptureActivity::class.java, Intent().putExtra(key, enrollData)).setup()
        val activity = controller.get()
        val web = shadowOf(activity.findViewById<android.webkit.WebView>(R.id.credit_card_view))
        assertEquals("https://pay.example.test/capture", web.lastLoadedUrl)
        assertEquals("Bearer t0k3n", web.lastAdditionalHttpHeaders["Authorization"])
        assertEquals("SSO=abc123", CookieManager.getInstance().getCookie("pay.example.test"))

        activity.findViewById<View>(R.id.skip_button).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cardCaptureSkipFollowsThePageAndABadMessageEnablesIt() {
        // No flag is set here, since login reset remote config. The bridge takes JSON from the
        // page: the key set to false disables skip, and an object without the key enables it
        // again. Text that is not JSON also leaves skip enabled.
        val activity = Robolectric.buildActivity(CreditCardCaptureActivity::class.java, Intent().putExtra(key, enrollData)).setup().get()
        val skip = activity.findViewById<View>(R.id.skip_button)
        val bridge = CreditCardCaptureActivity.SkipStateJsBridge(activity)
        bridge.updateSkipState("""{"$key":false}""")
        assertFalse(skip.isEnabled)
        bridge.updateSkipState("{}")
        assertTrue(skip.isEnabled)
        bridge.updateSkipState("""{"$key":false}""")
        bridge.updateSkipState("not json")
        assertTrue(skip.isEnabled)
    }

    @Test
    fun cardCaptureWithoutDataClosesAtOnce() {
        // Without the extra, the screen finishes at once with RESULT_OK.
        val activity = Robolectric.buildActivity(CreditCardCaptureActivity::class.java, Intent()).setup().get()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
