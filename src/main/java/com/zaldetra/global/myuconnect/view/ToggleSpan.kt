/*
 * A clickable span that showTextWithToggle places over the more/less suffix. It draws with the
 * view's color when one is set, otherwise in the default style. A click flips the view's state and
 * passes the matching text array to ViewUtils.applyTextArray.
 */
package com.zaldetra.global.myuconnect.view

import app.core.android.main.common.ViewUtils
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class ToggleSpan(private val textView: ExpandableTextView) : ClickableSpan() {

    override fun updateDrawState(paint: TextPaint) {
        val color = textView.color

        if (color != null) {
            paint.color = color
        } else {
            super.updateDrawState(paint)
        }
    }

    override fun onClick(widget: View) {
        if (textView.collapsed) {
            textView.expand()
            ViewUtils.applyTextArray(widget, textView.resources.getTextArray(textView.contentExpanded!!))
        } else {
            textView.collapse()
            ViewUtils.applyTextArray(widget, textView.resources.getTextArray(textView.contentCollapsed!!))
        }
    }
}
