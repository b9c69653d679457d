/*
 * Prepares notifications for storage and display. It tags them with the session's user, orders
 * them newest first, and formats their dates.
 */
package app.core.common.lib.presentation.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import a.c.a.a.b.formatTimestamp
import com.zaldetra.global.myuconnect.application.FcaApplication
import com.zaldetra.global.myuconnect.data.local.NotificationData

class NotificationViewModel : ViewModel() {

    /** The backend's notifications as the app keeps them: the logged-in user's, newest first. */
    fun mapToData(items: List<NotificationData>): List<NotificationData> {
        val userId = FcaApplication.userSession().userId()
        // copy leaves the input items unchanged, and sortedByDescending keeps the backend order
        // among equal timestamps.
        return items.map { it.copy(userId = userId) }.sortedByDescending { it.timestamp }
    }

    fun displayDate(context: Context, notification: NotificationData) = formatTimestamp(context, notification.timestamp)
}
