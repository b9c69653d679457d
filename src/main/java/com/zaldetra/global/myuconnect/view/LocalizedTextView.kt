/*
 * An open AppCompatTextView subclass that defaults to the platform text style and can set its
 * accessibility description from several text parts.
 */
package com.zaldetra.global.myuconnect.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.core.android.main.common.contentDescriptionOf

open class LocalizedTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Replaces the current content description.
     */
    fun setContentDescriptionLabel(array: Array<CharSequence>) {
        contentDescription = contentDescriptionOf(array)
    }
}
