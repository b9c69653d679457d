package app.core.android.main.common

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.zaldetra.global.myuconnect.application.FcaApplication
import com.zaldetra.global.myuconnect.utils.StringUtils

/** Texts and icons by key: texts from the localisation file, icons as the drawable of that name. */
object LocalizedResources {
    fun localizedString(key: String) = StringUtils.getStringfromJson(key)

    /** The drawable resource named [key], or null when there is none. */
    fun localizedIcon(key: String): Drawable? {
        val context = FcaApplication.instance
        val id = context.resources.getIdentifier(key, "drawable", context.packageName)
        return if (id == 0) null else ContextCompat.getDrawable(context, id)
    }

    fun localizedDrawable(key: String) = localizedIcon(key)
}
