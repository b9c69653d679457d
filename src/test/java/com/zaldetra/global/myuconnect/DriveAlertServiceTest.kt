/*
 * Robolectric tests for DriveAlertService, driven through EventBus. A DriveAlertEvent that starts
 * an operation adds its correlation id to the session's pending set. An answer, a stored vehicle
 * notification with that id, a timeout or a failure takes it out again. The class subscribes to
 * DriveAlertLoadingEvent to record what the service posts, and reads the last stored notification
 * to see what a timeout or failure saves. A last test sends a dealer link through
 * DealerLinkReceiver to the test backend.
 */
package com.zaldetra.global.myuconnect

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.android.volley.ServerError
import com.android.volley.VolleyError
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.zaldetra.global.myuconnect.application.FcaApplication
import com.zaldetra.global.myuconnect.connect.request.gson.base.ApiException
import com.zaldetra.global.myuconnect.model.enrollment.ENROLLMENT_VISIBLE_KEY
import com.zaldetra.global.myuconnect.model.event.DriveAlertEvent
import com.zaldetra.global.myuconnect.model.event.DriveAlertLoadingEvent
import com.zaldetra.global.myuconnect.receiver.DealerLinkReceiver
import com.zaldetra.global.myuconnect.services.DriveAlertService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DriveAlertServiceTest {
    /**
     * Filled by onLoading. JUnit makes a new test instance per test, so each test starts with an
     * empty list.
     */
    private val loadingEvents = mutableListOf<DriveAlertLoadingEvent>()
    private val session get() = FcaApplication.userSession()
    private val lastNotification get() = FcaApplication.repository().notificationDao().getLastByUserId(TestSupport.USER).value

    @Subscribe
    fun onLoading(event: DriveAlertLoadingEvent) {
        loadingEvents += event
    }

    /**
     * Built per test instance; setUp creates and starts it, and tearDown destroys it.
     */
    private val service = Robolectric.buildService(DriveAlertService::class.java, Intent())

    @Before
    fun setUp() {
        // The session is saved first, and the subscriber is registered before the service starts,
        // so no loading event the service posts is missed.
        TestSupport.login()
        EventBus.getDefault().register(this)
        service.create().startCommand(0, 1)
    }

    @After
    fun tearDown() {
        service.destroy()
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun anAnswerForAPendingOperationEndsIt() {
        EventBus.getDefault().post(DriveAlertEvent(true, "op-1", 2))
        assertTrue(session.pendingCorrelationIds().contains("op-1"))

        // The answer for op-1 ends it and yields exactly one loading event, the same as in the
        // timeout and failure cases.
        EventBus.getDefault().post(DriveAlertEvent(false, "op-1"))
        assertFalse(session.pendingCorrelationIds().contains("op-1"))
        assertEquals(listOf(DriveAlertLoadingEvent(false, true)), loadingEvents)
    }

    @Test
    fun theVehiclesNotificationForAPendingOperationEndsIt() {
        EventBus.getDefault().post(DriveAlertEvent(true, "op-2", 2))
        // A notification stored for the test vehicle with the pending correlation id; once the
        // main looper runs, op-2 is expected to be ended.
        val notice = app.core.android.shared.services.NotificationFactory.createNotification("", TestSupport.VIN, "", "op-2")
        FcaApplication.repository().insertNotification(notice)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(session.pendingCorrelationIds().contains("op-2"))
    }

    @Test
    fun anOperationWithoutAnswerTimesOut() {
        EventBus.getDefault().post(DriveAlertEvent(true, "op-3", 2))
        // Two minutes and one second of main-looper time pass with no answer. The operation is
        // then expected to be gone, a toast shown and a notification for the vehicle stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2).plusSeconds(1))

        assertFalse(session.pendingCorrelationIds().contains("op-3"))
        assertEquals(listOf(DriveAlertLoadingEvent(false, true)), loadingEvents)
        assertTrue(ShadowToast.shownToastCount() > 0)
        assertEquals(TestSupport.VIN, lastNotification!!.vin)
    }

    @Test
    fun aFailureIsShownAndStored() {
        // A failure with no prior start: the ApiException wrapped in a VolleyError is expected to
        // show a toast and be stored under the op-4 id.
        EventBus.getDefault().post(DriveAlertEvent(false, "op-4", null, VolleyError(ApiException("VEHICLE_ASLEEP", ServerError()))))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(DriveAlertLoadingEvent(false, true)), loadingEvents)
        assertTrue(ShadowToast.shownToastCount() > 0)
        assertEquals("op-4", lastNotification!!.correlationId)
    }

    @Test
    fun aDealerLinkReachesTheBackend() {
        val server = TestSupport.backend()
        // The enrollment flag is switched on in remote config, which login has just reset, before
        // the link is received.
        Firebase.remoteConfig.set(ENROLLMENT_VISIBLE_KEY, true)
        DealerLinkReceiver().onReceive(
            RuntimeEnvironment.getApplication(), Intent(Intent.ACTION_VIEW, Uri.parse("https://dealer.example.test/offer/42"))
        )
        // The request reaches the backend asynchronously, so the test waits until the server has
        // recorded a link.
        TestSupport.waitFor { server.dealerLinks().isNotEmpty() }
        assertTrue(server.dealerLinks().single().contains("https://dealer.example.test/offer/42"))
    }
}
