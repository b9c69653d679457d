/*
 * Resolves a color resource to its color int through ContextCompat, for the given context.
 */
package core.common.base.ui.utils

import android.content.Context
import androidx.core.content.ContextCompat

object ColorUtils {
    fun getColor(context: Context, colorRes: Int) = ContextCompat.getColor(context, colorRes)
}
