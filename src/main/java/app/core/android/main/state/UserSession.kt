package app.core.android.main.state

import android.content.SharedPreferences
import android.os.CountDownTimer
import com.google.gson.Gson
import com.zaldetra.global.myuconnect.model.VehicleResponse

/**
 * The logged-in user's session, as the login screen (outside this part) saves it: JSON under
 * [PREFERENCE_KEY] in the app's SharedPreferences. Pending remote operations and their timers
 * live only as long as the process.
 */
class UserSession(
    private val userId: String = "",
    val vin: String = "",
    val token: String = "",
    private val expiresAt: Long = 0,
    val accountState: AccountState = AccountState.FULL,
    private val vehicles: List<VehicleResponse> = emptyList()
) {
    @Transient
    private val pendingCorrelationIds = mutableSetOf<String>()

    @Transient
    private val timers = mutableMapOf<String, CountDownTimer>()

    fun userId() = userId

    /** The selected vehicle: the one whose vin the session holds. */
    fun vehicle(): VehicleResponse = vehicle(vin) ?: VehicleResponse(vin)

    fun vehicle(vin: String?) = vehicles.firstOrNull { it.vin == vin }

    fun currentVehicle() = vehicle()

    fun selectedVehicle() = vehicle()

    fun isExpired() = System.currentTimeMillis() >= expiresAt

    fun pendingCorrelationIds() = pendingCorrelationIds

    /** Keeps [timer] under [key], cancelling the one it replaces. */
    fun storeTimer(key: String, timer: CountDownTimer) {
        timers.put(key, timer)?.cancel()
    }

    /** Cancels and forgets the timer under [key], and forgets [correlationId]. */
    fun clearTimer(key: String, correlationId: String) {
        timers.remove(key)?.cancel()
        pendingCorrelationIds.remove(correlationId)
    }

    companion object {
        const val PREFERENCE_KEY = "user_session"

        /** The saved session, or an empty, expired one when none is saved. */
        fun load(preferences: SharedPreferences): UserSession =
            preferences.getString(PREFERENCE_KEY, null)?.let { Gson().fromJson(it, UserSession::class.java) } ?: UserSession()
    }
}
