/*
 * Gives every screen one base activity. It provides access to the user session and repository,
 * remote configuration flags, fragment swapping on the main thread, a loading overlay placed over
 * the content, and analytics events. Fragment changes use commitAllowingStateLoss, so they also
 * run after the activity has saved its state. trackAction and trackClick send the shared
 * analyticsParams map, which screens fill through analyticsParams(); trackEvent sends a one-entry
 * map holding only the label.
 */
package app.core.android.main.presentation.base

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.core.android.main.presentation.SearchRepository
import app.core.ui.shared.helpers.AnalyticsTracker
import com.fca.myconnect.nafta.R
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.zaldetra.global.myuconnect.application.FcaApplication
import com.zaldetra.global.myuconnect.model.sendandgo.SendAndGoObject
import com.zaldetra.global.myuconnect.utils.TrackedClickType

/** The screens' common base: session, configuration, fragments, loading indicator and analytics. */
open class BaseActivity : AppCompatActivity() {
    /**
     * One mutable map per activity, read at the moment of each trackAction or trackClick, so
     * whatever a screen has put in it goes along with every later event.
     */
    private val analyticsParams = HashMap<String, String>()

    /** Remote configuration values that screens ask for. */
    object AppConfig {
        const val SEARCH_DISABLED_KEY = "search_disabled"

        // Firebase Remote Config returns false for a key it does not hold, so search stays enabled
        // until the flag is set remotely.
        fun isSearchDisabled() = Firebase.remoteConfig.getBoolean(SEARCH_DISABLED_KEY)
    }

    /** The screens set their own title in the toolbar's layout. */
    override fun setSupportActionBar(toolbar: Toolbar?) {
        super.setSupportActionBar(toolbar)
        // Hides the action bar's own title so that it does not duplicate the title in the
        // toolbar's layout.
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    fun userSession() = FcaApplication.userSession()

    fun sessionData() = userSession()

    fun appConfig() = AppConfig

    fun getAccountState() = userSession().accountState

    fun notificationRepository() = FcaApplication.repository()

    fun activityContext(): Context = this

    fun dialogContext() = activityContext()

    /** Puts [fragment] in [containerId]; [cleanStack] first empties the back stack. Safe from any thread. */
    fun showFragment(fragment: Fragment, containerId: Int, addToBackStack: Boolean = false, cleanStack: Boolean = false) {
        // runOnUiThread runs the block at once on the main thread and posts it from any other
        // thread, so fragment transactions always run on the main thread.
        runOnUiThread {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry before the
            // replace.
            if (cleanStack) supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            val transaction = supportFragmentManager.beginTransaction().replace(containerId, fragment)
            if (addToBackStack) transaction.addToBackStack(null)
            transaction.commitAllowingStateLoss()
        }
    }

    fun setFragment(fragment: Fragment, containerId: Int) = showFragment(fragment, containerId)

    /** Adds a full-size container with [id] to the screen's layout when the layout has none. */
    fun ensureFragmentContainer(id: Int) {
        // Does nothing when a view with this id is already in the hierarchy, so repeated calls add
        // one container at most.
        if (findViewById<View>(id) != null) return
        val content = findViewById<ViewGroup>(android.R.id.content)
        // The container goes into the layout's root when that root is a ViewGroup; otherwise it
        // goes straight into the content frame.
        val parent = content.getChildAt(0) as? ViewGroup ?: content
        parent.addView(FrameLayout(this).apply { this.id = id }, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /** Puts a progress indicator over the content. */
    open fun showLoading() {
        // Returns early while an overlay is already shown, so repeated calls do not stack
        // spinners.
        if (findViewById<View>(R.id.loading_overlay) != null) return
        val overlay = FrameLayout(this).apply {
            id = R.id.loading_overlay
            // A clickable overlay takes every touch, so the content beneath cannot be tapped while
            // loading.
            isClickable = true
            addView(ProgressBar(context), FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        findViewById<ViewGroup>(android.R.id.content).addView(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    open fun hideLoading() {
        // Removes the overlay from whichever parent holds it; when none is shown, nothing happens.
        findViewById<View>(R.id.loading_overlay)?.let { (it.parent as ViewGroup).removeView(it) }
    }

    /**
     * Each call makes a new repository, which is enough because the history lives in preferences,
     * not in the repository object.
     */
    fun saveSearchHistory(search: SendAndGoObject) = SearchRepository().saveSearch(search)

    /**
     * The screen name is the runtime class's simple name, so a subclass called SettingsActivity
     * reports "SettingsActivity".
     */
    fun analyticsScreen(): String = javaClass.simpleName

    fun analyticsParams() = analyticsParams

    fun trackAction(action: String) = AnalyticsTracker.trackEvent(this, analyticsScreen(), action, analyticsParams)

    fun trackDialog(dialog: String) = trackAction(dialog)

    fun trackClick(type: TrackedClickType, screenName: String = analyticsScreen()) =
        AnalyticsTracker.trackEvent(this, screenName, type.name, analyticsParams)

    fun trackEvent(type: TrackedClickType, label: String) =
        AnalyticsTracker.trackEvent(this, analyticsScreen(), type.name, mapOf("label" to label))
}
