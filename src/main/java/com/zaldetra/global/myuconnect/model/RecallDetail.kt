/*
 * A serializable recall campaign record: id, title, description and remedy, all optional.
 */
package com.zaldetra.global.myuconnect.model

import java.io.Serializable

data class RecallDetail(
    val campaignId: String? = null,
    val title: String? = null,
    val description: String? = null,
    val remedy: String? = null
) : Serializable
