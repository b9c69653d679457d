package com.zaldetra.global.myuconnect.model.event

import com.android.volley.VolleyError

/** The backend's answer to a drive-alerts operation; [asyncRespTimeout] is in minutes. */
data class DriveAlertEvent(
    val success: Boolean?,
    val correlationId: String? = null,
    val asyncRespTimeout: Long? = null,
    val error: VolleyError? = null
)
