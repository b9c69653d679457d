package com.zaldetra.global.myuconnect.model

import java.io.Serializable

/** A card of the dashboard; [title] is a localisation key. */
data class DashboardCard(val id: String = "", val title: String = "") : Serializable
