/*
 * Stores and reads the place-search history as one serialized array in the app's preferences, and
 * hands out the application instance as the data store.
 */
package app.core.android.main.presentation

import app.core.shared.common.config.PreferencesHelper
import com.zaldetra.global.myuconnect.application.FcaApplication
import com.zaldetra.global.myuconnect.model.sendandgo.SendAndGoObject

/** The place-search history, newest first, kept in the app's preferences; and the session's store. */
class SearchRepository {
    private val preferences = PreferencesHelper.getPreferences()

    fun dataStore() = FcaApplication.instance

    fun searchHistory(): List<SendAndGoObject> =
        PreferencesHelper.getObject<Array<SendAndGoObject>>(preferences, HISTORY_KEY)?.toList() ?: emptyList()

    fun saveSearch(search: SendAndGoObject) {
        // The new search goes first and the list is cut to 20 entries, so when 20 are already
        // saved the oldest one drops off. Repeated searches are stored again rather than merged.
        PreferencesHelper.saveObject(preferences, HISTORY_KEY, (listOf(search) + searchHistory()).take(MAX_ENTRIES))
    }

    companion object {
        private const val HISTORY_KEY = "search_history"
        private const val MAX_ENTRIES = 20
    }
}
