package com.zaldetra.global.myuconnect.view

import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher

/**
 * Makes text set on an [ExpandableTextView] from outside its full text (collapsed again when it was);
 * the view's own [ExpandableTextView.showText] turns it off for one change.
 */
class ExpandableTextWatcher(private val view: ExpandableTextView) : TextWatcher {
    var enabled = true

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (!enabled) {
            enabled = true
            return
        }
        view.fullText = SpannableString(s ?: "")
        view.pages = null
        if (view.collapsed) view.trimLines = view.trimLines
    }
}
