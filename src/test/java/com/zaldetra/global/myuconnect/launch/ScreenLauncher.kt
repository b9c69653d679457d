/*
 * Runs one app entry point under Robolectric from a JSON file named by the "launch" system
 * property, and prints what it shows and does. launch starts the shared BackendServer, then
 * prepare stores the session, preferences and remote config before intentOf builds the Intent. An
 * Activity goes through runScreen, which prints the view tree, replays clicks and reports dialogs,
 * fragments, started activities and the result. DealerLinkReceiver is called directly, and any
 * other class is started as a Service. The latest toast and the server's requests follow, and the
 * server is stopped in finally.
 */
package com.zaldetra.global.myuconnect.launch

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.core.android.main.banner.BannerDialogs
import app.core.android.main.state.UserSession
import app.core.shared.common.config.PreferencesHelper
import com.google.android.gms.maps.SupportMapFragment
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.xtn.seapsdk.DSADF
import com.zaldetra.global.myuconnect.TestSupport
import com.zaldetra.global.myuconnect.receiver.DealerLinkReceiver
import com.zaldetra.global.myuconnect.stub.BackendServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.Serializable

/**
 * Starts one entry point (screen, service or receiver) under Robolectric from an input file (-Dlaunch=launch/x.json),
 * with the backend stand-in running, and prints what it shows, does and returns. See the README.
 */
@RunWith(RobolectricTestRunner::class)
class ScreenLauncher {
    private val gson = Gson()
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun launch() {
        // Without -Dlaunch the property is null, so File's constructor throws a
        // NullPointerException before the server starts.
        val input = gson.fromJson(File(System.getProperty("launch")).readText(), JsonObject::class.java)
        val server = BackendServer.startShared(TestSupport.BACKEND_PORT)
        try {
            prepare(input)
            val intent = intentOf(input)
            val type = Class.forName(input["class"].asString)
            println("== ${type.simpleName}")
            // An exception from the entry point is kept and printed below instead of ending the
            // test, so the toast and backend output still appear.
            val failure = runCatching {
                // A class that is neither an Activity nor DealerLinkReceiver is started as a
                // Service with flags 0 and start id 1. A non-Service class makes asSubclass throw,
                // and that exception lands in failure.
                when {
                    Activity::class.java.isAssignableFrom(type) -> runScreen(type.asSubclass(Activity::class.java), intent, input)
                    type == DealerLinkReceiver::class.java -> {
                        DealerLinkReceiver().onReceive(app, intent)
                        TestSupport.waitFor { server.dealerLinks().isNotEmpty() }
                    }
                    else -> Robolectric.buildService(type.asSubclass(android.app.Service::class.java), intent).create().startCommand(0, 1)
                }
            }.exceptionOrNull()
            // Only the first stack frame in a com.zaldetra class is shown; if there is none, "at
            // null" is printed.
            failure?.let { println("stopped by: $it\n    at ${it.stackTrace.firstOrNull { e -> e.className.startsWith("com.zaldetra") }}") }
            // Runs work the entry point posted to the main looper, so any toast or requests it
            // queued are in place before printing.
            idle()
            ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
            println("backend saw: ${server.requests()}")
            if (server.dealerLinks().isNotEmpty()) println("dealer links: ${server.dealerLinks()}")
        } finally {
            server.stop()
        }
    }

    /** The session as the login screen saves it (valid for expiresInMinutes from now), settings and remote config. */
    private fun prepare(input: JsonObject) {
        val preferences = PreferencesHelper.getPreferences().edit()
        // Sets expiresAt to now plus expiresInMinutes in milliseconds; for example, 30 minutes
        // gives now + 1,800,000. The object is changed in place, so the stored JSON keeps
        // expiresInMinutes, and a session without that field throws.
        input.getAsJsonObject("session")?.let { session ->
            session.addProperty("expiresAt", System.currentTimeMillis() + session["expiresInMinutes"].asLong * 60_000)
            preferences.putString(UserSession.PREFERENCE_KEY, session.toString())
        }
        // Every value is stored as a string: a JSON number 5 becomes "5", and an object or array
        // value throws.
        input.getAsJsonObject("preferences")?.entrySet()?.forEach { (key, value) -> preferences.putString(key, value.asString) }
        preferences.commit()
        // Each key goes through DSADF.dsadg, as extra keys do. A JSON boolean is set as a Boolean
        // and any other primitive as its string.
        input.getAsJsonObject("config")?.entrySet()?.forEach { (key, value) ->
            Firebase.remoteConfig.set(DSADF.dsadg(key, ""), if (value.asJsonPrimitive.isBoolean) value.asBoolean else value.asString)
        }
    }

    /** Extras under the keys the app's other screens use: {"key", "value"} with "class" (and "of" for a list's items) for objects. */
    private fun intentOf(input: JsonObject): Intent {
        val intent = Intent(input["action"]?.asString)
        input["data"]?.let { intent.data = Uri.parse(it.asString) }
        input.getAsJsonArray("extras")?.map { it.asJsonObject }?.forEach { extra ->
            val key = DSADF.dsadg(extra["key"].asString, "")
            val value: JsonElement = extra["value"]
            when {
                // "of" names the item class, so Gson builds an ArrayList of that class; the list
                // is passed as a Serializable extra.
                extra.has("of") -> intent.putExtra(key, gson.fromJson<ArrayList<Any>>(value, TypeToken.getParameterized(ArrayList::class.java, Class.forName(extra["of"].asString)).type))
                // Parcelable is tested first, so an object that is both Parcelable and
                // Serializable goes in as Parcelable. An object that is neither fails the cast.
                extra.has("class") -> when (val obj = gson.fromJson(value, Class.forName(extra["class"].asString))) {
                    is Parcelable -> intent.putExtra(key, obj)
                    else -> intent.putExtra(key, obj as Serializable)
                }
                // A JSON boolean becomes a Boolean extra and any other primitive becomes a String,
                // so a number 3 arrives as "3". An object value without "class" or "of" throws at
                // asJsonPrimitive.
                value.asJsonPrimitive.isBoolean -> intent.putExtra(key, value.asBoolean)
                else -> intent.putExtra(key, value.asString)
            }
        }
        return intent
    }

    private fun runScreen(type: Class<out Activity>, intent: Intent, input: JsonObject) {
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        printViews(activity.window.decorView, 0)
        // Clicks run in listed order. Any name other than the two dialog words is taken as an id
        // resource name in the app package; a name with no such resource gives 0 from
        // getIdentifier.
        input.getAsJsonArray("clicks")?.map { it.asString }?.forEach { click ->
            println("== click $click")
            // Looked up again before each click, so the dialog words act on the newest dialog; if
            // that dialog is not an AlertDialog, they do nothing.
            val dialog = ShadowDialog.getLatestDialog() as? AlertDialog
            when (click) {
                "dialog-positive" -> dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
                "dialog-negative" -> dialog?.getButton(DialogInterface.BUTTON_NEGATIVE)?.performClick()
                else -> activity.findViewById<View>(app.resources.getIdentifier(click, "id", app.packageName)).performClick()
            }
            idle()
        }
        println("== shown")
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().forEach { dialog ->
            println("dialog: ${dialog.findViewById<TextView>(android.R.id.message)?.text} [${dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.text}]")
        }
        val fragments = (activity as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty()
        fragments.filterIsInstance<BannerDialogs.BannerFragment>().forEach { println("banner: ${(it.view as? TextView)?.text}") }
        fragments.filterIsInstance<SupportMapFragment>().forEach { fragment ->
            fragment.getMapAsync { map ->
                println("map: camera ${map.cameraPosition.target}, markers ${map.markers.map { it.position }}")
                println("     circles ${map.circles.map { "${it.center} r=${it.radius.toInt()} m" }}, polygons ${map.polygons.map { it.points }}")
            }
            // getMapAsync posts its callback to the main looper, so this idle is what runs it and
            // prints the map lines.
            idle()
        }
        // Each call takes only the next recorded start, so at most one start from the activity and
        // one from the application are printed.
        shadowOf(activity).nextStartedActivity?.let { println("started: ${it.component?.className ?: it.action} ${it.dataString ?: ""}") }
        shadowOf(app).nextStartedActivity?.let { println("started: ${it.component?.className ?: it.action} ${it.dataString ?: ""}") }
        println("finishing: ${activity.isFinishing}, result: ${shadowOf(activity).resultCode} ${shadowOf(activity).resultIntent?.extras?.let { e -> e.keySet().associateWith { e.get(it) } } ?: ""}")
    }

    private fun printViews(view: View, depth: Int) {
        // Ids of 0 or below, such as NO_ID, are skipped. Ids that are not resources make
        // getResourceEntryName throw, which turns into null here.
        val id = if (view.id > 0) runCatching { app.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }
        // Views with neither id nor text are not printed, but their children still are, each
        // indented one level deeper than its parent.
        if (id != null || text != null) {
            val visibility = mapOf(View.VISIBLE to "visible", View.INVISIBLE to "invisible", View.GONE to "gone")[view.visibility]
            println("${"  ".repeat(depth)}${id ?: "-"} ${view.javaClass.simpleName} ${text?.let { "\"$it\"" } ?: ""} $visibility")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i), depth + 1)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

}
