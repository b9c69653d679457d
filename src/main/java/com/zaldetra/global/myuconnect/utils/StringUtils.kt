package com.zaldetra.global.myuconnect.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldetra.global.myuconnect.application.FcaApplication

/** Texts by key from the localisation file shipped in the app's assets; a key it lacks stands for itself. */
object StringUtils {
    const val LOCALIZATION_FILE = "localization/strings.json"

    private val texts: Map<String, String> by lazy {
        FcaApplication.instance.assets.open(LOCALIZATION_FILE).reader().use {
            Gson().fromJson<Map<String, String>>(it, object : TypeToken<Map<String, String>>() {}.type)
        }
    }

    /** The text under [key], with [args] filled into its placeholders. */
    fun getStringfromJson(key: String?, vararg args: Any?): String {
        val text = texts[key] ?: key.orEmpty()
        return if (args.isEmpty()) text else text.format(*args)
    }

    fun hasText(text: String?) = !text.isNullOrBlank()

    /** The name the user gave the vehicle with [vin], else its vin. */
    fun getVehicleName(vin: String) = FcaApplication.userSession().vehicle(vin)?.nickname ?: vin
}
