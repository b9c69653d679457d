package app.core.data.remote.service

import android.content.Intent
import app.core.android.main.util.AppLogger
import com.android.volley.Request
import com.google.gson.Gson
import com.zaldetra.global.myuconnect.data.AppRepository
import com.zaldetra.global.myuconnect.data.local.VehicleDriveAlerts
import com.zaldetra.global.myuconnect.model.event.DriveAlertEvent

/** Calls that act on the vehicle or the dealer through the backend. */
class RemoteService(private val repository: AppRepository) {

    private class RemoteOperation(val correlationId: String? = null, val asyncRespTimeout: Long? = null)

    /** Sends the dealer link that [intent] carries (its action, data and extras) to the backend. */
    fun handleDealerLink(intent: Intent) {
        val extras = intent.extras?.let { bundle -> bundle.keySet().associateWith { bundle.get(it)?.toString() } }
        val link = mapOf("action" to intent.action, "link" to intent.dataString, "extras" to extras.orEmpty())
        repository.request(Request.Method.POST, "v1/dealerlinks", link, {}, { AppLogger.logError(it) })
    }

    /** Asks the backend to apply [alerts] to the vehicle [vin]; [onResult] hears the operation's correlation id, or the error. */
    fun sendDriveAlerts(vin: String, alerts: VehicleDriveAlerts, onResult: (DriveAlertEvent) -> Unit) {
        repository.request(Request.Method.POST, "v1/vehicles/$vin/remote/drivealerts", alerts, {
            val operation = Gson().fromJson(it, RemoteOperation::class.java)
            onResult(DriveAlertEvent(true, operation.correlationId, operation.asyncRespTimeout))
        }, {
            onResult(DriveAlertEvent(false, error = it))
        })
    }
}
