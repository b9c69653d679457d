package com.zaldetra.global.myuconnect.data.local

import java.io.Serializable

/** A notification as the app stores and lists it; [notification] carries its texts and the operation's status. */
data class NotificationData(
    val id: String? = null,
    var userId: String? = null,
    val eventName: String? = null,
    val vin: String? = null,
    val correlationId: String? = null,
    val timestamp: Long = 0,
    val notification: Content? = null,
    var read: Boolean = false
) : Serializable {
    data class Content(val title: String? = null, val body: String? = null, val data: Data? = null) : Serializable

    data class Data(val status: String? = null) : Serializable
}
