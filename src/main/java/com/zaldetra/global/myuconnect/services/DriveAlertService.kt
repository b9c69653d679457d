/*
 * Runs a background service that tracks one drive-alert remote request from start to final result
 * and reports the outcome through loading events, banners and stored notifications. Results arrive
 * either as DriveAlertEvent posts on the EventBus or from the user's latest notification observed
 * in the repository, and both feed handleResult. A first successful result with a correlation id
 * marks the request pending in the user session and starts a timeout timer. A later result for
 * that id clears the timer and ends the request. postLoadingEvent is the common exit and stops the
 * service each time it is called.
 */
package com.zaldetra.global.myuconnect.services

import app.core.android.main.banner.BannerDialogs
import app.core.android.main.util.AppLogger
import app.core.android.shared.services.NotificationFactory
import com.zaldetra.global.myuconnect.utils.StringUtils
import android.app.Service
import android.content.Intent
import android.os.CountDownTimer
import androidx.lifecycle.LifecycleService
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.zaldetra.global.myuconnect.application.FcaApplication
import com.zaldetra.global.myuconnect.connect.request.gson.base.ApiException
import com.zaldetra.global.myuconnect.data.local.VehicleDriveAlerts
import com.zaldetra.global.myuconnect.fragment.BannerType
import com.zaldetra.global.myuconnect.model.event.DriveAlertEvent
import com.zaldetra.global.myuconnect.model.event.DriveAlertLoadingEvent
import com.xtn.seapsdk.DSADF
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Lives as long as the request is waiting, and its lifecycle scopes the LiveData observer set up
 * in onStartCommand.
 */
class DriveAlertService : LifecycleService() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // Only when both expected extras are present are the vin and the VehicleDriveAlerts
        // payload forwarded to RemoteOperationService; the casts throw if those extras hold other
        // types.
        intent?.extras?.run {
            if (containsKey(DSADF.dsadg("", "")) && containsKey(DSADF.dsadg("", ""))) {
                vin = intent?.extras?.get(DSADF.dsadg("", "")) as String
                Intent(baseContext, RemoteOperationService::class.java).let {
                    it.putExtra(DSADF.dsadg("", ""), vin)
                    it.putExtra(DSADF.dsadg("", ""), get(DSADF.dsadg("", "")) as VehicleDriveAlerts)
                    startService(it)
                }
            }
        }

        // Starts observing only when the intent lacks the alert key, so the start that forwards
        // the request does not also watch for its result.
        if (intent == null || intent.extras?.containsKey(DSADF.dsadg("", "")) != true) {
            FcaApplication.let {
                // Observing with this service as owner removes the observer once the service is
                // destroyed.
                it.repository().notificationDao().getLastByUserId(it.userSession().userId()).observe(this) { data ->
                    data?.run {
                        // Reacts only to a notification of the expected event name, for the
                        // selected vehicle, whose correlation id is still pending.
                        if (eventName == DSADF.dsadg("", "") && vin == it.userSession().selectedVehicle().vin && it.userSession().pendingCorrelationIds().contains(
                                correlationId
                            )
                        ) {
                            // The status is uppercased before comparing; a missing status counts
                            // as a failure.
                            handleResult(this.notification?.data?.status?.uppercase() == DSADF.dsadg("", ""),correlationId)

                        }
                    }
                }
            }
        }


        // The system does not recreate this service on its own after killing it.
        return Service.START_NOT_STICKY
    }

    override fun onDestroy() {
        // Unregisters before the superclass teardown so no event is delivered to a destroyed
        // service.
        EventBus.getDefault().unregister(this@DriveAlertService)
        super.onDestroy()
    }

    override fun onCreate() {
        super.onCreate()
        // The check keeps a repeated onCreate from registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DriveAlertEvent) {
        event.apply {
            // The event's timeout is converted to seconds here.
            handleResult(success, correlationId, asyncRespTimeout?.times(60), error)
        }
    }

    /**
     * Posts only if someone listens, but always stops the service, so every path that calls it
     * ends this service.
     */
    private fun postLoadingEvent(loading: Boolean, handled: Boolean) {
        if (EventBus.getDefault().hasSubscriberForEvent(DriveAlertLoadingEvent::class.java)) {
            EventBus.getDefault().post(DriveAlertLoadingEvent(loading, handled))
        }
        stopSelf()
    }

    /**
     * A null success does nothing. A pending id means this is the final result. Otherwise a
     * success starts waiting, and a failure reports an error at once.
     */
    fun handleResult(
        success: Boolean?,
        correlationId: String? = null,
        asyncRespTimeout: Long? = null,
        error: VolleyError? = null
    ) {
        success?.let {
            if (StringUtils.hasText(correlationId) && FcaApplication.userSession()
                    .pendingCorrelationIds().contains(correlationId!!)
            ) {
                // Cancels the pending timeout and drops the id, so a later timer finish or a
                // duplicate result for it is not acted on.
                FcaApplication.userSession().clearTimer(DSADF.dsadg("", ""), correlationId)
                FcaApplication.userSession().pendingCorrelationIds().remove(correlationId)
                if (it) {
                    clearRemoteAlert()
                } else {
                    postLoadingEvent(false, true)
                }
                return
            }
            // First acknowledgement: the id is recorded as pending and the service keeps running
            // until a final result or the timeout.
            if (it) {
                if (StringUtils.hasText(correlationId)) {
                    FcaApplication.userSession().pendingCorrelationIds().add(correlationId!!)
                    // Gives up on the pending request when no result arrives in time.
                    FcaApplication.userSession().storeTimer(
                        DSADF.dsadg("", ""),
                        object :
                            CountDownTimer((asyncRespTimeout ?: 120L) * 1000, 1000) {
                            override fun onTick(millisUntilFinished: Long) {
                                AppLogger.d("countdown: $millisUntilFinished")
                            }

                            // On timeout the request ends as handled, an alert banner is shown and
                            // a notification is stored with no correlation id.
                            override fun onFinish() {
                                postLoadingEvent(false, true)
                                BannerDialogs.showBanner(
                                    null,
                                    BannerType.ALERT,
                                    StringUtils.getStringfromJson(DSADF.dsadg("", "")),
                                    StringUtils.getStringfromJson(DSADF.dsadg("", ""))
                                )

                                FcaApplication.apply {
                                    userSession().pendingCorrelationIds().remove(correlationId)
                                    repository()?.insertNotification(
                                        NotificationFactory.createNotification(
                                            DSADF.dsadg("", ""),
                                            userSession().selectedVehicle().vin,
                                            DSADF.dsadg("", ""),
                                            null
                                        )
                                    )
                                }

                            }
                        }.start()
                    )
                } else {
                    // A success without a correlation id cannot be matched later, so it ends at
                    // once with an error banner.
                    AppLogger.d(DriveAlertService::class.java.simpleName + " correlationId is empty")
                    postLoadingEvent(false, true)
                    BannerDialogs.showBanner(
                        null,
                        BannerType.ERROR,
                        StringUtils.getStringfromJson(DSADF.dsadg("", "")),
                        StringUtils.getStringfromJson(DSADF.dsadg("", ""))
                    )
                    return@let
                }
            } else {
                postLoadingEvent(false, true)
                // If the cause is not an ApiException, both casts give null and the timeout test
                // is passed. Only errors that are neither a timeout nor the named error get the
                // error banner.
                if ((error?.cause as? ApiException)?.exception !is TimeoutError &&
                    (error?.cause as? ApiException)?.errorName != DSADF.dsadg("", "")
                ) {
                    BannerDialogs.showBanner(
                        null,
                        BannerType.ERROR,
                        StringUtils.getStringfromJson(DSADF.dsadg("", "")),
                        StringUtils.getStringfromJson(DSADF.dsadg("", ""))
                    )
                    NotificationFactory.createNotification(
                        DSADF.dsadg("", ""),
                        vin,
                        DSADF.dsadg("", ""),
                        correlationId
                    ).let { FcaApplication.repository().insertNotification(it) }
                    return@let
                }
                // The message differs for a timeout and for the named error; both use the alert
                // banner style.
                val msg = if ((error?.cause as? ApiException)?.exception is TimeoutError) {
                    StringUtils.getStringfromJson(DSADF.dsadg("", ""))
                } else StringUtils.getStringfromJson(DSADF.dsadg("", ""))

                BannerDialogs.showBanner(
                    null,
                    BannerType.ALERT,
                    msg,
                    StringUtils.getStringfromJson(DSADF.dsadg("", ""))
                )
                NotificationFactory.createNotification(
                    DSADF.dsadg("", ""),
                    vin,
                    DSADF.dsadg("", ""),
                    correlationId
                ).let { FcaApplication.repository().insertNotification(it) }
            }
        }
    }

    /**
     * Does nothing without a vin. It refetches the drive alerts first and only then posts the
     * loading event, which also stops the service.
     */
    private fun clearRemoteAlert() {
        vin?.apply {
            GlobalScope.launch {
                FcaApplication.repository().fetchDriveAlerts(FcaApplication.userSession().userId(), vin!!, true)
                postLoadingEvent(false, false)
            }
        }

    }

    /**
     * Set only when onStartCommand forwards a request. Otherwise it stays null, and failure
     * notifications are created with that null vin.
     */
    private var vin: String? = null

}
