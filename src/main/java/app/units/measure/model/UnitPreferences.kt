/*
 * Declares the two unit systems, metric and imperial, under nested namespaces.
 */
package app.units.measure.model

object UnitPreferences {
    object Measurement {
        enum class System { METRIC, IMPERIAL }
    }
}
