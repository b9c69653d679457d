/*
 * Builds the app's own notification records and opens the phone dialer, both through the
 * application held by FcaApplication.instance. Each record gets a fresh random id and the current
 * time, so repeated calls yield distinct ids.
 */
package app.core.android.shared.services

import android.content.Intent
import android.net.Uri
import com.zaldetra.global.myuconnect.application.FcaApplication
import com.zaldetra.global.myuconnect.data.local.NotificationData
import com.zaldetra.global.myuconnect.utils.StringUtils
import java.util.UUID

object NotificationFactory {
    /** Opens the phone's dialer with [number]. */
    fun dial(number: String?) {
        // The activity is started from the application context, not from an activity, which is why
        // FLAG_ACTIVITY_NEW_TASK is required.
        FcaApplication.instance.startActivity(
            Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /** A notification of the app's own, on the outcome ([status]) of a remote operation. */
    fun createNotification(eventName: String, vin: String?, status: String, correlationId: String?) = NotificationData(
        id = UUID.randomUUID().toString(),
        eventName = eventName,
        vin = vin,
        correlationId = correlationId,
        timestamp = System.currentTimeMillis(),
        notification = NotificationData.Content(StringUtils.getStringfromJson(eventName), data = NotificationData.Data(status))
    )
}
