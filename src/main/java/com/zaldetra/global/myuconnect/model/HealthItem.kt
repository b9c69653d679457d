package com.zaldetra.global.myuconnect.model

import java.io.Serializable

/** A vehicle-health entry; [fatherName], [name] and [description] are localisation keys. */
data class HealthItem(
    val fatherName: String? = null,
    val name: String? = null,
    val signalOnTs: String? = null,
    val lastUpadateDate: Long? = null,
    val description: String? = null,
    val criticalityType: String? = null
) : Serializable
