/*
 * A custom FrameLayout that shows tyre pressures for up to six wheels. It inflates its layout once
 * and reads one boolean styled attribute that decides whether labels are rewritten afterwards.
 * updatePressures is the entry point: it records whether the vehicle has more than four wheels,
 * shows or hides the extra-wheel group, and may derive each tyre's status from its raw value. It
 * then routes each tyre to its own icon and label through bindWheel. flagMissingPressure can raise
 * the shared showMessage flag during that loop, and the message view's visibility is set from it
 * only after every tyre is processed.
 */
package com.zaldetra.global.myuconnect.view.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.Group
import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.data.local.TyrePressure
import com.zaldetra.global.myuconnect.model.tripreport.mapper.toPresentation
import com.zaldetra.global.myuconnect.utils.StringUtils
import com.zaldetra.global.myuconnect.view.LocalizedTextView
import com.xtn.seapsdk.DSADF
import app.core.android.main.util.ScreenThemes
import core.common.base.ui.presentation.ValueUnitFormatter
import core.common.base.ui.utils.ColorUtils
import app.core.android.main.common.ViewUtils

class TiresWidget : FrameLayout {

    /**
     * Reset at the start of each updatePressures call, set true only by flagMissingPressure, and
     * read once after the loop.
     */
    private var showMessage = false
    /**
     * Read once at construction from the styled attribute at index 1, defaulting to false when the
     * attribute is absent.
     */
    private var formatLabels = false
    /**
     * Must be set before any bindWheel call, because bindWheel and the wheel 5 and 6 branches read
     * it.
     */
    private var hasSixWheels = false

    constructor(context: Context) : super(context) {
        initLayout(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initLayout(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initLayout(context, attrs)
    }

    private fun initLayout(context: Context, attrs: AttributeSet?) {
        // Inflating with a null root and then calling addView makes the inflated layout a child of
        // this FrameLayout.
        addView(inflate(context, R.layout.widget_tire_pressure, null))
        val attributes = context.obtainStyledAttributes(attrs, core.common.base.ui.R.styleable.tiresWidget)
        formatLabels = attributes.getBoolean(1, false)
        // The TypedArray returned by obtainStyledAttributes has to be released after use.
        attributes.recycle()
    }

    /**
     * Example: tiresNb 4 gives hasSixWheels false, so the extra group is hidden and wheels 5 and 6
     * are still bound but can never raise the message; tiresNb 6 shows the group.
     */
    fun updatePressures(pressures: ArrayList<TyrePressure>, isUnlinked: Boolean, tiresNb: Int) {
        hasSixWheels = tiresNb > 4
        showMessage = false
        (findViewById<Group>(R.id.widget_pressure_sixwheels_group))!!.run {
            if (hasSixWheels) ViewUtils.show(this) else ViewUtils.hide(this)
        }
        for (pressure in pressures) {
            // Derive the status from the raw pressure value for matching tyre types
            if (pressure.type.contains(DSADF.dsadg("", ""))) {
                // Only the first matching branch runs and only status is written; if no branch
                // matches, the existing status is kept. The null case is caught first, so the
                // later !! assertions act on a non-null value.
                when {
                    pressure.pressure.value.isNullOrBlank() -> pressure.status = DSADF.dsadg("", "")
                    pressure.pressure.value?.equals(DSADF.dsadg("", ""))!! -> pressure.status = DSADF.dsadg("", "")
                    pressure.pressure.value?.equals(DSADF.dsadg("", ""))!! -> pressure.status = DSADF.dsadg("", "")
                    pressure.pressure.value!!.isBlank() -> pressure.status = DSADF.dsadg("", "")
                    pressure.pressure.value?.contains(DSADF.dsadg("", ""), ignoreCase = true)!! ->
                        pressure.status = DSADF.dsadg("", "")
                }
            }
            // A type that matches none of the six branches is ignored. A repeated type rebinds the
            // same views, so the last entry wins.
            when (pressure.type) {
                DSADF.dsadg("", "") -> {
                    val wheels = findViewById<ImageView>(R.id.widget_pressure_wheel_1)
                    val labels = findViewById<LocalizedTextView>(R.id.widget_pressure_text_1)
                    bindWheel(pressure, wheels, labels, isUnlinked)
                    flagMissingPressure(pressure, isUnlinked)
                }
                DSADF.dsadg("", "") -> {
                    val wheels = findViewById<ImageView>(R.id.widget_pressure_wheel_2)
                    val labels = findViewById<LocalizedTextView>(R.id.widget_pressure_text_2)
                    bindWheel(pressure, wheels, labels, isUnlinked)
                    flagMissingPressure(pressure, isUnlinked)
                }
                DSADF.dsadg("", "") -> {
                    val wheels = findViewById<ImageView>(R.id.widget_pressure_wheel_3)
                    val labels = findViewById<LocalizedTextView>(R.id.widget_pressure_text_3)
                    bindWheel(pressure, wheels, labels, isUnlinked)
                    flagMissingPressure(pressure, isUnlinked)
                }
                DSADF.dsadg("", "") -> {
                    val wheels = findViewById<ImageView>(R.id.widget_pressure_wheel_4)
                    val labels = findViewById<LocalizedTextView>(R.id.widget_pressure_text_4)
                    bindWheel(pressure, wheels, labels, isUnlinked)
                    flagMissingPressure(pressure, isUnlinked)
                }
                DSADF.dsadg("", "") -> {
                    val wheels = findViewById<ImageView>(R.id.widget_pressure_wheel_5)
                    val labels = findViewById<LocalizedTextView>(R.id.widget_pressure_text_5)
                    bindWheel(pressure, wheels, labels, isUnlinked)
                    // Wheels 5 and 6 only count toward the message when the vehicle has more than
                    // four wheels.
                    if (hasSixWheels) flagMissingPressure(pressure, isUnlinked)
                }
                DSADF.dsadg("", "") -> {
                    val wheels = findViewById<ImageView>(R.id.widget_pressure_wheel_6)
                    val labels = findViewById<LocalizedTextView>(R.id.widget_pressure_text_6)
                    bindWheel(pressure, wheels, labels, isUnlinked)
                    if (hasSixWheels) flagMissingPressure(pressure, isUnlinked)
                }
            }
        }

        // Visibility is decided after the loop, so one flagged tyre is enough to show the message.
        findViewById<LocalizedTextView>(R.id.widget_pressure_message)!!.run {
            if (showMessage) ViewUtils.show(this) else ViewUtils.hide(this)
        }

        // Runs after binding, so it rewrites the labels bindWheel has just set.
        if (formatLabels) {
            applyLabelFormat()
        }
    }

    /**
     * All six labels are rewritten, including those in a hidden group.
     */
    private fun applyLabelFormat() {
        var textView = findViewById<LocalizedTextView>(R.id.widget_pressure_text_1)
        textView.text = convertLabel(textView.text)
        textView = findViewById(R.id.widget_pressure_text_2)
        textView.text = convertLabel(textView.text)
        textView = findViewById(R.id.widget_pressure_text_3)
        textView.text = convertLabel(textView.text)
        textView = findViewById(R.id.widget_pressure_text_4)
        textView.text = convertLabel(textView.text)
        textView = findViewById(R.id.widget_pressure_text_5)
        textView.text = convertLabel(textView.text)
        textView = findViewById(R.id.widget_pressure_text_6)
        textView.text = convertLabel(textView.text)
    }

    /**
     * The incoming text is discarded: the result is always one of two fixed strings, chosen by the
     * contains check.
     */
    private fun convertLabel(text: CharSequence): String = when {
        text.toString().contains(DSADF.dsadg("", "")) -> {
            DSADF.dsadg("", "")
        }
        else -> {
            DSADF.dsadg("", "")
        }
    }

    /**
     * Can only raise showMessage, never clear it, and does nothing unless the vehicle is unlinked.
     */
    private fun flagMissingPressure(pressure: TyrePressure, isUnlinked: Boolean) {
        val valueUnit = pressure.pressure
        if (isUnlinked &&
                (valueUnit.value == null
                        || valueUnit.value == DSADF.dsadg("", "")
                        || valueUnit.value == DSADF.dsadg("", "")
                        || valueUnit.value == DSADF.dsadg("", ""))
        ) {
            showMessage = true
        }
    }

    @SuppressLint("")
    private fun bindWheel(pressure: TyrePressure, wheel: ImageView, label: LocalizedTextView, isUnlinked: Boolean) {
        // Records whether status hit the alert branch; the linked-label text below depends on it.
        var error = false
        when (pressure.status) {
            DSADF.dsadg("", ""), DSADF.dsadg("", ""), DSADF.dsadg("", "") -> {
                // mutate() gives this view its own drawable state, so the tint does not spread to
                // other views that share the drawable.
                wheel.drawable.mutate().setTint(ScreenThemes.forScreen(DSADF.dsadg("", "")).notificationMediumColor)
                label.setTextColor(ScreenThemes.forScreen(DSADF.dsadg("", "")).notificationMediumColor)
                error = true
            }
            else -> {
                wheel.drawable.mutate().setTint(ColorUtils.getColor(context, R.color.wheelGrey))
                ViewUtils.applyStyle(label, DSADF.dsadg("", ""))
            }
        }

        // This mutates the TyrePressure passed in, so the caller's list sees the replaced value.
        // The status written for six-wheel vehicles comes after the colouring above, so it changes
        // only the label text chosen below, not the colour.
        if (pressure.status == DSADF.dsadg("", "") ||
            pressure.status == DSADF.dsadg("", "") ||
            pressure.pressure.value == DSADF.dsadg("", "") ||
            pressure.pressure.value == DSADF.dsadg("", "") ||
            pressure.pressure.value == null
        ) {
            pressure.pressure.value = StringUtils.getStringfromJson(DSADF.dsadg("", ""))
            if (hasSixWheels) pressure.status = DSADF.dsadg("", "")
        }

        val unit = pressure.pressure.value
        // A value that matches the pattern is rendered by ValueUnitFormatter as the value and unit
        // joined by a space; any other value, including the replacement string set above, is shown
        // as stored.
        val displayValue = if (unit != null && Regex(DSADF.dsadg("", "")).containsMatchIn(unit)) {
            ValueUnitFormatter.format(pressure.pressure.toPresentation()).let {
                "${it?.value} ${it?.unit}"
            }
        } else pressure.pressure.value

        // Linked with an alert status shows a text for that status, with a fixed fallback; linked
        // without an alert shows a fixed string; unlinked shows the pressure value.
        label.text = when {
            !isUnlinked && error -> when (pressure.status) {
                DSADF.dsadg("", "") -> StringUtils.getStringfromJson(DSADF.dsadg("", ""))
                DSADF.dsadg("", "") -> StringUtils.getStringfromJson(DSADF.dsadg("", ""))
                DSADF.dsadg("", "") -> StringUtils.getStringfromJson(DSADF.dsadg("", ""))
                else -> DSADF.dsadg("", "")
            }
            !isUnlinked -> DSADF.dsadg("", "")
            else -> displayValue
        }
    }

    enum class TireStatus {
        SIGNIFICANTLY_LOW,
        LOW,
        HIGH,
        SNA
    }
}
