/*
 * Gives one named private preferences file and stores objects in it as Gson JSON strings under a
 * key.
 */
package app.core.shared.common.config

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.zaldetra.global.myuconnect.application.FcaApplication

/** The app's SharedPreferences, with objects stored as JSON. */
object PreferencesHelper {
    const val PREFERENCES_NAME = "app_preferences"

    fun getPreferences(): SharedPreferences = FcaApplication.instance.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Gson gets only T's raw class, so generic type arguments are lost; a missing key gives null.
     */
    inline fun <reified T> getObject(preferences: SharedPreferences, key: String): T? =
        preferences.getString(key, null)?.let { Gson().fromJson(it, T::class.java) }

    fun saveObject(preferences: SharedPreferences, key: String, value: Any) {
        // apply writes to disk in the background, while readers of the same preferences see the
        // value at once.
        preferences.edit().putString(key, Gson().toJson(value)).apply()
    }
}
