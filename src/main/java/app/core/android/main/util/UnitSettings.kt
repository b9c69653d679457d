package app.core.android.main.util

import app.core.shared.common.config.PreferencesHelper
import app.units.measure.model.UnitPreferences
import java.util.Locale

object UnitSettings {
    const val UNIT_SYSTEM_KEY = "unit_system"
    private const val METERS_PER_MILE = 1609.344
    private val imperialCountries = setOf("US", "GB", "LR", "MM")

    /** The user's chosen unit system, else the one of the device's country. */
    fun unitSystem(): UnitPreferences.Measurement.System {
        val chosen = PreferencesHelper.getPreferences().getString(UNIT_SYSTEM_KEY, null)
        UnitPreferences.Measurement.System.values().firstOrNull { it.name == chosen }?.let { return it }
        return if (Locale.getDefault().country in imperialCountries) UnitPreferences.Measurement.System.IMPERIAL
        else UnitPreferences.Measurement.System.METRIC
    }

    /** A distance as the user reads it: kilometres, or miles in the imperial system. */
    fun distanceText(meters: Double): String = if (unitSystem() == UnitPreferences.Measurement.System.METRIC) {
        String.format("%.1f km", meters / 1000)
    } else {
        String.format("%.2f mi", meters / METERS_PER_MILE)
    }
}
