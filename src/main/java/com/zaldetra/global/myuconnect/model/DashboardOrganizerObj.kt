package com.zaldetra.global.myuconnect.model

import java.io.Serializable

/** The user's order of the dashboard cards. */
data class DashboardOrganizerObj(val cards: List<DashboardCard> = emptyList()) : Serializable {

    /** The stored form: only each card's id, in order. */
    fun toStoreObj() = DashboardOrganizerObj(cards.map { DashboardCard(it.id) })

    /** The stored order applied to the cards the dashboard has now; cards it has never stored come last. */
    fun toReadObj(available: List<DashboardCard>): DashboardOrganizerObj {
        val ordered = cards.mapNotNull { stored -> available.firstOrNull { it.id == stored.id } }
        return DashboardOrganizerObj(ordered + available.filter { it !in ordered })
    }

    companion object {
        fun getDefault(cards: List<DashboardCard>) = DashboardOrganizerObj(cards.toList())
    }
}
