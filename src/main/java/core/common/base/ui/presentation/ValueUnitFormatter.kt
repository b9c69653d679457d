package core.common.base.ui.presentation

import com.zaldetra.global.myuconnect.data.local.ValueUnit

data class ValueUnitPresentation(val value: Double?, val unit: String?)

object ValueUnitFormatter {
    /** The value as shown: whole numbers without decimals, others with one; null when there is no value. */
    fun format(presentation: ValueUnitPresentation): ValueUnit? {
        val value = presentation.value ?: return null
        val text = if (value % 1.0 == 0.0) String.format("%.0f", value) else String.format("%.1f", value)
        return ValueUnit(text, presentation.unit.orEmpty())
    }
}
