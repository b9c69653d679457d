package app.core.android.main.common

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import app.core.android.main.util.ScreenThemes

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.setShown(shown: Boolean) = if (shown) show() else hide()

/** A content description from a V_* text array: its items joined, with the arguments filled in. */
fun contentDescriptionOf(array: Array<CharSequence>, vararg args: Any?): String {
    val text = array.joinToString(", ")
    return if (args.isEmpty()) text else text.format(*args)
}

fun View.applyContentDescription(array: Array<CharSequence>, vararg args: Any?) {
    contentDescription = contentDescriptionOf(array, *args)
}

/** Enabled and at full strength when active, disabled and dimmed when not. */
fun View.setActive(active: Boolean) {
    isEnabled = active
    alpha = if (active) 1f else 0.5f
}

fun View.dismissKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
}

object ViewUtils {
    fun show(view: View) = view.show()
    fun showView(view: View) = view.show()
    fun hide(view: View) = view.hide()
    fun hideView(view: View) = view.hide()
    fun remove(view: View) = view.hide()
    fun hideIf(view: View, hidden: Boolean) = view.setShown(!hidden)
    fun setVisible(view: View, visible: Boolean) = view.setShown(visible)
    fun setGone(view: View, gone: Boolean) = view.setShown(!gone)
    fun isVisible(view: View) = view.visibility == View.VISIBLE

    fun setAccessibilityText(view: View, array: Array<CharSequence>, vararg args: Any?) = view.applyContentDescription(array, *args)
    fun applyTextArray(view: View, array: Array<CharSequence>) = view.applyContentDescription(array)

    /** Gives the label the text colour named [key] (the primary text colour when there is none). */
    fun applyStyle(label: TextView, key: String) = label.setTextColor(ScreenThemes.colorByKey(key))
}
