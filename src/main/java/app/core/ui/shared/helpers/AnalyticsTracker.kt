package app.core.ui.shared.helpers

import android.content.Context
import app.core.android.main.util.AppLogger

/** Records analytics events: the screen, the event and its parameters, to the log. */
object AnalyticsTracker {
    @Suppress("UNUSED_PARAMETER")
    fun trackEvent(context: Context, screen: String, event: String, params: Map<String, String>) {
        AppLogger.d("analytics: $screen / $event $params")
    }
}
