package com.zaldetra.global.myuconnect.model.sendandgo

import com.google.maps.model.LatLng
import java.io.Serializable

enum class SendAndGoType { HISTORIES }

enum class SendAndGoSearchType { QUERY, ITEM }

/** A search the user made ([SendAndGoSearchType.QUERY]) or a place they chose ([SendAndGoSearchType.ITEM]). */
data class SendAndGoObject(
    val vin: String?,
    val timestamp: Long,
    val type: SendAndGoType,
    val searchType: SendAndGoSearchType,
    val title: String?,
    val subtitle: String?,
    val location: LatLng?,
    val query: String?,
    val distanceMeters: Long?
) : Serializable
