package com.zaldetra.global.myuconnect.model

import com.zaldetra.global.myuconnect.data.local.NotificationData

/** One page of a vehicle's notification history, as the backend sends it. */
data class NotificationVehicleResponse(val notifications: Page? = null) {
    data class Page(val items: List<NotificationData>? = null, val page: Int = 0, val total: Int = 0)
}
