/*
 * Shows short-lived feedback: a coloured banner over the current activity's content, a toast when
 * there is no fragment manager, and alert dialogs built from optional texts, listeners and
 * accessibility descriptions. showBanner removes the banner already under the shared tag in the
 * same transaction that adds the new one, so a new banner takes the previous one's place.
 * BannerFragment reads its type, message and title from the arguments that newInstance writes, and
 * removes itself when tapped or once its delay runs out. showMessage is createDialog with a single
 * OK button.
 */
package app.core.android.main.banner

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.core.android.main.common.applyContentDescription
import app.core.android.main.util.ScreenThemes
import com.zaldetra.global.myuconnect.application.FcaApplication
import com.zaldetra.global.myuconnect.fragment.BannerType

object BannerDialogs {
    private const val BANNER_TAG = "banner"

    /** Shows a banner over the activity that owns [fragmentManager]; with none (from a service), a toast. */
    fun showBanner(fragmentManager: FragmentManager?, type: BannerType, message: String, title: String?) {
        if (fragmentManager == null) {
            // The application instance stands in for an activity here. The title goes on its own
            // line above the message and is left out when null: a null title with the message
            // "Saved" shows just "Saved".
            Toast.makeText(FcaApplication.instance, listOfNotNull(title, message).joinToString("\n"), Toast.LENGTH_LONG).show()
            return
        }
        val transaction = fragmentManager.beginTransaction()
        fragmentManager.findFragmentByTag(BANNER_TAG)?.let { transaction.remove(it) }
        // android.R.id.content is the activity's root content frame, so the banner lies on top of
        // the screen's own layout. commitAllowingStateLoss lets the add run even after the
        // activity has saved its state, where commit would throw; a banner added then can be lost
        // on restore.
        transaction.add(android.R.id.content, BannerFragment.newInstance(type, message, title), BANNER_TAG).commitAllowingStateLoss()
    }

    /**
     * Builds the dialog but does not show it. A null button text leaves that button out, and
     * iconRes 0 means no icon. The description arrays go through applyContentDescription, which
     * joins their items into a spoken label.
     */
    fun createDialog(
        context: Context,
        title: String?,
        message: String?,
        positiveText: String?,
        negativeText: String?,
        neutralText: String? = null,
        positiveListener: DialogInterface.OnClickListener? = null,
        negativeListener: DialogInterface.OnClickListener? = null,
        neutralListener: DialogInterface.OnClickListener? = null,
        iconRes: Int = 0,
        cancelable: Boolean = true,
        htmlMessage: Boolean = false,
        positiveDescription: Array<CharSequence>? = null,
        negativeDescription: Array<CharSequence>? = null
    ): AlertDialog {
        // The message is parsed as HTML only when htmlMessage is set and there is a message;
        // otherwise the plain string (or null) is passed through.
        val dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(if (htmlMessage && message != null) HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY) else message)
            .setPositiveButton(positiveText, positiveListener)
            .setNegativeButton(negativeText, negativeListener)
            .setNeutralButton(neutralText, neutralListener)
            .setIcon(iconRes)
            .setCancelable(cancelable)
            .create()
        // An AlertDialog creates its buttons only when it is shown, and getButton returns null
        // before then, so the content descriptions are applied in the show listener.
        dialog.setOnShowListener {
            positiveDescription?.let { dialog.getButton(DialogInterface.BUTTON_POSITIVE).applyContentDescription(it) }
            negativeDescription?.let { dialog.getButton(DialogInterface.BUTTON_NEGATIVE).applyContentDescription(it) }
        }
        return dialog
    }

    /** The brand's display name from the vehicle's make code (ACME -> Acme). */
    fun getBrandName(make: String?): String = make.orEmpty().lowercase().replaceFirstChar { it.titlecase() }

    fun showMessage(context: Context, title: String?, message: String) {
        // The only button is OK, with no listener, so pressing it just dismisses the dialog.
        createDialog(context, title, message, context.getString(android.R.string.ok), null).show()
    }

    /** A coloured strip at the top of the screen; a tap or a few seconds take it away. */
    class BannerFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val args = requireArguments()
            // Colours come from the theme registered under the banner tag, so every banner shares
            // one palette.
            val theme = ScreenThemes.forScreen(BANNER_TAG)
            return TextView(inflater.context).apply {
                text = listOfNotNull(args.getString(TITLE), args.getString(MESSAGE)).joinToString("\n")
                // ERROR uses the high-severity colour; every other BannerType gets the medium one.
                setBackgroundColor(
                    if (args.getSerializable(TYPE) == BannerType.ERROR) theme.notificationHighColor else theme.notificationMediumColor
                )
                setTextColor(android.graphics.Color.WHITE)
                // These values are raw pixels, not dp, so the padding looks smaller on denser
                // screens.
                setPadding(32, 24, 32, 24)
                // The content frame is a FrameLayout, so Gravity.TOP pins the strip to the top
                // with its natural height.
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP)
                setOnClickListener { dismiss() }
                // Both the tap and the 4000 ms timer call dismiss, so either one can end up
                // running after the other.
                postDelayed({ dismiss() }, SHOWN_MILLIS)
            }
        }

        private fun dismiss() {
            // The isAdded check makes a second call a no-op, for instance when the timer fires
            // after a tap has already removed the fragment.
            if (isAdded) parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }

        companion object {
            private const val TYPE = "type"
            private const val MESSAGE = "message"
            private const val TITLE = "title"
            private const val SHOWN_MILLIS = 4000L

            /**
             * The values travel in the arguments Bundle, so a fragment the framework re-creates
             * shows the same banner again.
             */
            fun newInstance(type: BannerType, message: String, title: String?) = BannerFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(TYPE, type)
                    putString(MESSAGE, message)
                    putString(TITLE, title)
                }
            }
        }
    }
}
