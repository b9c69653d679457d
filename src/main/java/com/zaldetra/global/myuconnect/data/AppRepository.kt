package com.zaldetra.global.myuconnect.data

import android.content.Context
import app.core.android.main.util.AppLogger
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zaldetra.global.myuconnect.application.FcaApplication
import com.zaldetra.global.myuconnect.connect.request.gson.base.ApiException
import com.zaldetra.global.myuconnect.data.local.NotificationDao
import com.zaldetra.global.myuconnect.data.local.NotificationData
import com.zaldetra.global.myuconnect.data.local.VehicleDriveAlerts
import com.zaldetra.global.myuconnect.model.NotificationVehicleResponse
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The backend client (Volley, against the base URL of the settings) and the app's notification store.
 * A failed call reaches its caller as a VolleyError caused by an [ApiException] with the backend's error name.
 */
class AppRepository(context: Context, private val baseUrl: String) {
    private val queue = Volley.newRequestQueue(context)
    private val gson = Gson()
    private val notificationDao = NotificationDao()
    private val driveAlerts = HashMap<String, VehicleDriveAlerts>()

    fun notificationDao() = notificationDao

    /** Stores [notification] for the logged-in user. */
    fun insertNotification(notification: NotificationData) {
        if (notification.userId == null) notification.userId = FcaApplication.userSession().userId()
        notificationDao.insert(notification)
    }

    /** One page of the notification history of [vin]. */
    @Suppress("UNUSED_PARAMETER")
    fun loadNotifications(
        sessionVin: String,
        vin: String,
        page: Int,
        onSuccess: (NotificationVehicleResponse) -> Unit,
        onError: (VolleyError) -> Unit
    ) = request(Request.Method.GET, "v1/vehicles/$vin/notifications?page=$page", null, {
        onSuccess(gson.fromJson(it, NotificationVehicleResponse::class.java))
    }, onError)

    /** The vehicle's drive alerts: the ones known, or the backend's when [refresh] or unknown; null when that fails. */
    suspend fun fetchDriveAlerts(userId: String, vin: String, refresh: Boolean): VehicleDriveAlerts? {
        if (!refresh) synchronized(driveAlerts) { driveAlerts[vin] }?.let { return it }
        val alerts = suspendCancellableCoroutine<VehicleDriveAlerts?> { continuation ->
            request(Request.Method.GET, "v1/users/$userId/vehicles/$vin/drivealerts", null, {
                continuation.resume(gson.fromJson(it, VehicleDriveAlerts::class.java))
            }, {
                AppLogger.logError(it)
                continuation.resume(null)
            })
        } ?: return null
        synchronized(driveAlerts) { driveAlerts[vin] = alerts }
        return alerts
    }

    /** Sends [body] (as JSON) to [path] of the backend; the answer's body, or the error, comes back on the main thread. */
    fun request(method: Int, path: String, body: Any?, onSuccess: (String) -> Unit, onError: (VolleyError) -> Unit) {
        val json = body?.let { gson.toJson(it) }
        queue.add(object : StringRequest(method, baseUrl + path, { onSuccess(it) }, { onError(VolleyError(ApiException(errorNameOf(it), it))) }) {
            override fun getBodyContentType() = "application/json; charset=utf-8"
            override fun getBody(): ByteArray? = json?.toByteArray()
        })
    }

    private fun errorNameOf(error: VolleyError): String? = try {
        error.networkResponse?.data?.let { gson.fromJson(String(it), JsonObject::class.java)?.get("error")?.asString }
    } catch (e: RuntimeException) {
        null
    }
}
