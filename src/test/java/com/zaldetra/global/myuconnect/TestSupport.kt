package com.zaldetra.global.myuconnect

import android.os.Looper
import app.core.android.main.state.UserSession
import app.core.shared.common.config.PreferencesHelper
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.zaldetra.global.myuconnect.stub.BackendServer
import org.robolectric.Shadows.shadowOf

/** What the tests share: a login as the login screen saves it, the backend stand-in, and waiting. */
object TestSupport {
    const val VIN = "VIN00000000000001"
    const val USER = "user-1"
    const val BACKEND_PORT = 18089

    /** Saves a session for [VIN] as the login screen would; [expiresIn] may be negative (expired). */
    fun login(expiresIn: Long = 3_600_000, accountState: String = "FULL", located: Boolean = true) {
        Firebase.remoteConfig.reset()
        val location = if (located) ""","location":{"latitude":42.68,"longitude":-83.23}""" else ""
        val session = """{"userId":"$USER","vin":"$VIN","token":"t0k3n","expiresAt":${System.currentTimeMillis() + expiresIn},
            |"accountState":"$accountState","vehicles":[{"vin":"$VIN","nickname":"Family SUV","subMakeOrMake":"ACME"$location}]}""".trimMargin()
        PreferencesHelper.getPreferences().edit().putString(UserSession.PREFERENCE_KEY, session).commit()
    }

    fun backend(): BackendServer = BackendServer.startShared(BACKEND_PORT).also { it.reset() }

    /** Runs the main looper until [done] holds (work on other threads posts back to it), for at most 10 s. */
    fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
