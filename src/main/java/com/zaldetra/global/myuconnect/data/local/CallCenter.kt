/*
 * A serializable call-center record: its name, its type and two phone numbers, all optional.
 */
package com.zaldetra.global.myuconnect.data.local

import java.io.Serializable

data class CallCenter(
    val name: String? = null,
    val primaryNumber: String? = null,
    val secondaryNumber: String? = null,
    val callCenterType: String? = null
) : Serializable
