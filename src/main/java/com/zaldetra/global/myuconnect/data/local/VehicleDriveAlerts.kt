package com.zaldetra.global.myuconnect.data.local

import java.io.Serializable

/** A vehicle's drive alerts: each alert's name, and whether it is on. */
data class VehicleDriveAlerts(val vin: String? = null, val alerts: Map<String, Boolean> = emptyMap()) : Serializable
