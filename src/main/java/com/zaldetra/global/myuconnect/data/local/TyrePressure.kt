package com.zaldetra.global.myuconnect.data.local

import java.io.Serializable

data class ValueUnit(var value: String? = null, var unit: String? = null) : Serializable

/** One tyre: its position ([type]), its pressure, and the status the vehicle reports. */
data class TyrePressure(val type: String, val pressure: ValueUnit, var status: String? = null) : Serializable
