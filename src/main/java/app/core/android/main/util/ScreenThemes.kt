package app.core.android.main.util

import androidx.core.content.ContextCompat
import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.application.FcaApplication

/** The brand colours of a screen (every screen shares them), from the colour resources. */
object ScreenThemes {
    data class ScreenTheme(val navigationBarColor: Int, val notificationHighColor: Int, val notificationMediumColor: Int)

    @Suppress("UNUSED_PARAMETER")
    fun forScreen(screen: String) = ScreenTheme(color(R.color.nav_bar), color(R.color.notification_high), color(R.color.notification_medium))

    /** The colour resource named [key], or the primary text colour when there is none. */
    fun colorByKey(key: String): Int {
        val context = FcaApplication.instance
        val id = context.resources.getIdentifier(key, "color", context.packageName)
        return color(if (id != 0) id else R.color.text_primary)
    }

    private fun color(id: Int) = ContextCompat.getColor(FcaApplication.instance, id)
}
