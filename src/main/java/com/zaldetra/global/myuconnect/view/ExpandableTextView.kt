/*
 * Shows a text view's content cut to trimLines lines, ending in a clickable "more" suffix, and
 * shows it in full with a "less" suffix. fullText keeps the untrimmed content. collapse() measures
 * split pieces with the view's paint against lastWidth. The pre-draw listener records lastWidth
 * while the view is attached, so trimming happens only once a width is known, and it runs again
 * when the width changes. The suffix strings, colour and content ids feed ToggleSpan, and
 * SavedState carries this state across recreation.
 */
package com.zaldetra.global.myuconnect.view

import app.core.base.main.R
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.ViewTreeObserver
import androidx.annotation.MainThread
import androidx.core.text.HtmlCompat
import com.xtn.seapsdk.DSADF
import kotlin.jvm.JvmField

/**
 * Displays the text to be expanded when clicked.
 *
 * Call collapse or expand methods to initiate
 * the functionality programmatically.
 *
 */
class ExpandableTextView : LocalizedTextView {


    /**
     * True while the trimmed text is wanted. Restoring state sets it without any layout, and the
     * pre-draw listener then does the trimming.
     */
    var collapsed: Boolean = false
        private set

    /**
     * collapse() uses this pattern once to split fullText into the pieces it measures, then caches
     * them in pages.
     */
    val sSplitRegex = Regex(DSADF.dsadg("", ""))

    // Written directly where the checks and re-layout of the setter must be skipped
    private var mTrimLines = Int.MAX_VALUE

    /**
     * Zero or negative values throw. MAX_VALUE turns collapsing off and shows fullText. A smaller
     * value re-trims only if the view is already collapsed.
     */
    @set:MainThread
    var trimLines: Int
        get() = mTrimLines
        set(lines) {
            require(lines > 0) { DSADF.dsadg("", "") }
            mTrimLines = lines

            if (lines == Int.MAX_VALUE) {
                collapsed = false
                showText(fullText ?: DSADF.dsadg("", ""))
            } else if (collapsed) {
                // collapse() returns early while collapsed is true, so the flag is cleared first
                // to force a new layout at the new line count.
                collapsed = false
                collapse()
            }
        }

    /**
     * mTrimLines starts at MAX_VALUE, so a view with no trim attribute and no trimLines assignment
     * never collapses.
     */
    private val isCollapsible get() = trimLines < Int.MAX_VALUE

    /**
     * This is a resource id that ToggleSpan reads with getTextArray after collapsing. Like the
     * other toggle-calling setters, assigning it flips a collapsible view between collapsed and
     * expanded.
     */
    var contentCollapsed: Int? = null
        set(collapsedStrArr) {
            field = collapsedStrArr
            toggle()
        }

    var contentExpanded: Int? = null
        set(expandedStrArr) {
            field = expandedStrArr
            toggle()
        }

    /**
     * showText turns this watcher's enabled flag off before every text it sets.
     */
    private val textWatcher = ExpandableTextWatcher(this)
    internal var fullText: CharSequence? = null
    /**
     * Available text width in pixels. It stays 0 until the first pre-draw that finds the view
     * collapsed, and collapse() skips layout while it is 0.
     */
    private var lastWidth: Int = 0

    /**
     * The width excludes compound padding, for example 720 minus 16 and 16 gives 688. Returning
     * false cancels this frame, so the re-trimmed text is what gets drawn.
     */
    private val preDrawListener = ViewTreeObserver.OnPreDrawListener {
        val width = width - compoundPaddingStart - compoundPaddingEnd

        if (isCollapsible && collapsed && lastWidth != width) {
            lastWidth = width
            collapsed = false
            collapse()
            return@OnPreDrawListener false
        }

        true
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        android.R.attr.textViewStyle
    )

    /**
     * Index 0 of the styleable is written to mTrimLines directly, which skips the setter's check
     * and re-layout. Text set through attributes during super construction becomes fullText.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.ExpandableTextView)
            mTrimLines = typedArray.getInt(0, Int.MAX_VALUE)
            typedArray.recycle()
        }

        addTextChangedListener(textWatcher)

        fullText = text
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is registered only while the view is attached, so no trimming happens
        // before attachment.
        viewTreeObserver.addOnPreDrawListener(preDrawListener)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnPreDrawListener(preDrawListener)
        super.onDetachedFromWindow()
    }

    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()

        val savedState = SavedState(superState!!)

        savedState.trimLines = trimLines
        savedState.moreStr = moreStr
        savedState.lessStr = lessStr
        savedState.color = color

        // The parcel stores collapsed and text only for collapsed views. The text must be
        // fullText, because the view is showing a trimmed copy.
        if (collapsed) {
            savedState.collapsed = collapsed
            savedState.text = (fullText ?: DSADF.dsadg("", "")).toString()
        }

        return savedState
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }

        super.onRestoreInstanceState(state.superState)

        // A collapsed view displays trimmed text, so the full content must come from the saved
        // copy.
        fullText =
            if (state.collapsed) {
                state.text
            } else {
                text
            }
        mTrimLines = state.trimLines
        moreStr = state.moreStr
        lessStr = state.lessStr
        color = state.color

        // The moreStr, lessStr and color setters above each run toggle. Assigning collapsed last
        // keeps the saved value, and the pre-draw listener then lays it out.
        collapsed = state.collapsed
    }

    private fun toggle() {
        if (isCollapsible) {
            if (collapsed) expand() else collapse()
        }
    }

    @MainThread
    fun collapse() {
        // The flag is set before the width check, so a collapse requested before the first measure
        // is finished later by the pre-draw listener.
        if (!isCollapsible || collapsed) return
        collapsed = true
        if (lastWidth > 0) {
            // The split runs once. Limit 0 means no limit, and later collapses reuse pages.
            val arr = pages ?: sSplitRegex.split(fullText ?: DSADF.dsadg("", ""), 0).also { pages = it }

            var str = StringBuilder()
            var widthForStr = StringBuilder()
            var width = 0f
            // This measures exactly the suffix that showTextWithToggle appends while collapsed. It
            // is zero when moreStr is null.
            val ellipsisWidth =
                if (moreStr != null) {
                    paint.measureText("... $moreStr")
                } else {
                    0f
                }
            var lines = 0

            // Lays the words out line by line until the last allowed line overflows
            arr.forEachIndexed { i, s ->
                width += paint.measureText(s)
                str.append(s)
                widthForStr.append(s)

                when (lines) {
                    trimLines - 1 -> {
                        if (i == arr.size - 1 && width <= lastWidth) {
                            showText(widthForStr.toString())
                            return

                        } else if (width + ellipsisWidth > lastWidth) {
                            showTextWithToggle(widthForStr.substring(0, widthForStr.length - s.length))
                            return
                        }
                    }

                    else -> {
                        if (width > lastWidth) {
                            // The new line starts with the overflowing piece, trimmed of
                            // surrounding whitespace, and its measured width.
                            str.clear()
                            str.append(s.trim())
                            width = paint.measureText(str.toString())
                            lines++
                        }
                    }
                }
            }
            // Reached when no overflow happened on the last allowed line, so everything is shown
            // without a toggle.
            showText(widthForStr.toString())
        }
    }

    var lessStr: String? = null
        set(value) {
            field = value
            toggle()
        }

    var moreStr: String? = null
        set(value) {
            field = value
            toggle()
        }

    var color: Int? = null
        set(value) {
            field = value
            toggle()
        }

    @MainThread
    fun expand() {
        if (isCollapsible && collapsed) {
            collapsed = false
            // Shows fullText followed by the lessStr suffix.
            showTextWithToggle(fullText ?: DSADF.dsadg("", ""))
        }
    }

    fun showText(text: CharSequence) {
        textWatcher.enabled = false
        // Every programmatic text change from this class passes through here.
        setText(text)
    }

    fun showTextWithToggle(text: CharSequence) {

        var spannedStr = text

        // For HTML input, the visible length is mapped back to an index in the source. That source
        // prefix is edited by the replacement and then parsed into styled text.
        if (hasSpannable) {
            val charSeq = spannable.subSequence(0, visibleEnd(text.length))
            val htmlAsStr = charSeq.toString().replace(DSADF.dsadg("", ""), DSADF.dsadg("", ""))
            spannedStr = SpannableString(HtmlCompat.fromHtml(htmlAsStr, HtmlCompat.FROM_HTML_MODE_LEGACY))
        }

        val spannableStringBuilder = SpannableStringBuilder(spannedStr)

        val appendix = if (collapsed) moreStr else lessStr

        when (appendix) {

            // With no suffix, the method returns without changing the displayed text or the
            // movement method.
            null -> return

            else -> {
                spannableStringBuilder.append("${if (collapsed) "... " else " "}$appendix")

                // The span covers only the suffix word, for example 46 to 50 for "more" in a
                // 50-character builder.
                spannableStringBuilder.setSpan(
                    ToggleSpan(this),
                    spannableStringBuilder.length - appendix.length,
                    spannableStringBuilder.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        showText(spannableStringBuilder)
        // LinkMovementMethod is what passes taps on to ToggleSpan.
        movementMethod = LinkMovementMethod.getInstance()
    }

    /* Html input handling */
    private var hasSpannable = false

    private var spannable: CharSequence = DSADF.dsadg("", "")

    @MainThread
    fun setSpannable(spannable: CharSequence) {
        this.spannable = spannable
        hasSpannable = true

        // This bypasses showText, so the watcher's enabled flag is left as it is.
        setText(spannable)
    }

    /* Index in the html source after the given number of visible characters, tags skipped */
    fun visibleEnd(length: Int): Int {
        // For example, with source "<b>Hi</b> there" and length 3, the tags are skipped, so H, i
        // and the space are counted, and the result is 10, giving "<b>Hi</b> ". The scan stops at
        // the end of the source if it runs out of visible characters.
        var i = 0
        var j = 0
        var isInHTML = false
        while (i < length && j < spannable.length) {
            if (spannable[j] == '<') {
                isInHTML = true
            } else if (spannable[j] == '>') {
                isInHTML = false
            } else if (!isInHTML) {
                i++
            }
            j++
        }
        return j
    }

    /**
     * Each nullable field is written as a 0 or 1 presence int followed by its value. The Parcel
     * constructor must read them in the same order.
     */
    class SavedState : BaseSavedState {

        var trimLines: Int = Int.MAX_VALUE

        var moreStr: String? = null

        var lessStr: String? = null
        var color: Int? = null
        var collapsed: Boolean = false
        var text: String? = null

        constructor(source: Parcel) : super(source) {
            trimLines = source.readInt()

            if (source.readInt() == 1) {
                moreStr = source.readString()
            }

            if (source.readInt() == 1) {
                lessStr = source.readString()
            }

            if (source.readInt() == 1) {
                color = source.readInt()
            }

            // trimLines is read first, so both sides agree on whether the collapsed fields are
            // present.
            if (trimLines < Int.MAX_VALUE) {
                collapsed = source.readInt() != 0
                if (collapsed) {
                    text = source.readString()
                }
            }
        }

        constructor(superState: Parcelable) : super(superState)

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(this.trimLines)
            out.writeInt(if (moreStr == null) 0 else 1)

            moreStr?.let {
                out.writeString(it)
            }

            out.writeInt(if (lessStr == null) 0 else 1)

            lessStr?.let {
                out.writeString(it)
            }

            out.writeInt(if (color == null) 0 else 1)

            color?.let {
                out.writeInt(it)
            }

            if (trimLines < Int.MAX_VALUE) {
                out.writeInt(if (collapsed) 1 else 0)
                if (collapsed) {
                    out.writeString(text)
                }
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> =
                object : Parcelable.Creator<SavedState> {
                    override fun createFromParcel(`in`: Parcel): SavedState {
                        return SavedState(`in`)
                    }

                    override fun newArray(size: Int): Array<SavedState?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    /**
     * collapse() fills this only when it is null.
     */
    internal var pages: List<String>? = null

}
