package com.zaldetra.global.myuconnect.application

import android.app.Application
import android.content.Context
import app.core.android.main.state.UserSession
import app.core.data.remote.service.RemoteService
import app.core.shared.common.config.PreferencesHelper
import com.fca.myconnect.nafta.R
import com.google.android.gms.location.LocationServices
import com.zaldetra.global.myuconnect.data.AppRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The application: holds the session, the repository, the remote service and the location client. */
class FcaApplication : Application() {
    private val sessionState = MutableStateFlow<UserSession?>(null)
    private val repository by lazy { AppRepository(this, getString(R.string.backend_base_url)) }
    private val remoteService by lazy { RemoteService(repository) }

    /** Set before onCreate: the manifest's receivers may be created, and ask for the remote service, before it runs. */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        instance = this
    }

    /** The logged-in session, read once from where the login screen saved it. */
    @Synchronized
    fun userSession(): UserSession =
        sessionState.value ?: UserSession.load(PreferencesHelper.getPreferences()).also { sessionState.value = it }

    fun sessionState(): StateFlow<UserSession?> = sessionState.also { userSession() }

    /** Forgets the saved session, as logging out does. */
    @Synchronized
    fun forgetSession() {
        PreferencesHelper.getPreferences().edit().remove(UserSession.PREFERENCE_KEY).apply()
        sessionState.value = null
    }

    fun locationClient() = LocationServices.getFusedLocationProviderClient(this)

    fun getCurrentVehicle() = userSession().vehicle()

    companion object {
        lateinit var instance: FcaApplication

        fun userSession() = instance.userSession()

        fun repository() = instance.repository

        fun remoteService(): RemoteService = instance.remoteService
    }
}
