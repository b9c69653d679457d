// Stand-in for Firebase Remote Config (firebase-config): parameter values kept in memory, set by tests or the launcher.
package com.google.firebase.remoteconfig

import com.google.firebase.Firebase
import java.util.concurrent.ConcurrentHashMap

class FirebaseRemoteConfig {
    private val values = ConcurrentHashMap<String, Any>()

    /** The stand-in's own: stores a value (Boolean, Number or String) for [key]. */
    fun set(key: String, value: Any) {
        values[key] = value
    }

    /** The stand-in's own: forgets every value. */
    fun reset() {
        values.clear()
    }

    fun getBoolean(key: String): Boolean = when (val v = values[key]) {
        null -> false
        is Boolean -> v
        is Number -> v.toDouble() != 0.0
        else -> v.toString().trim().lowercase() in TRUE_STRINGS
    }

    fun getDouble(key: String): Double = when (val v = values[key]) {
        null -> 0.0
        is Number -> v.toDouble()
        is Boolean -> if (v) 1.0 else 0.0
        else -> v.toString().trim().toDoubleOrNull() ?: 0.0
    }

    fun getLong(key: String): Long = when (val v = values[key]) {
        null -> 0L
        is Number -> v.toLong()
        is Boolean -> if (v) 1L else 0L
        else -> v.toString().trim().let { it.toLongOrNull() ?: it.toDoubleOrNull()?.toLong() ?: 0L }
    }

    fun getString(key: String): String = values[key]?.toString() ?: ""

    private companion object {
        val TRUE_STRINGS = setOf("true", "1", "yes", "y", "on", "t")
    }
}

private val sharedRemoteConfig = FirebaseRemoteConfig()

/** The one shared instance, like the real `Firebase.remoteConfig`. */
val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = sharedRemoteConfig
