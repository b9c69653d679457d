/*
 * Serializable vehicle records: vin, nickname, make name and an optional last location whose
 * coordinates default to zero.
 */
package com.zaldetra.global.myuconnect.model

import java.io.Serializable

data class LastLocationResponse(val latitude: Double = 0.0, val longitude: Double = 0.0) : Serializable

data class VehicleResponse(
    val vin: String? = null,
    val nickname: String? = null,
    val subMakeOrMake: String? = null,
    val location: LastLocationResponse? = null
) : Serializable
