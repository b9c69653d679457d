/*
 * Shows a title and a message passed as arguments, and removes itself through the back stack when
 * closed.
 */
package app.core.common.lib.fragments.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.fca.myconnect.nafta.R

/** A title and a text over the screen; close takes it away. */
class InfoDialogFragment : Fragment(R.layout.fragment_info_dialog) {

    /**
     * requireArguments throws when the fragment was created without the arguments that newInstance
     * sets.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.info_title).text = requireArguments().getString(TITLE)
        view.findViewById<TextView>(R.id.info_message).text = requireArguments().getString(MESSAGE)
        // popBackStack undoes the parent manager's latest back-stack entry, so this closes the
        // dialog only when it was added in that entry.
        view.findViewById<View>(R.id.info_close).setOnClickListener { parentFragmentManager.popBackStack() }
    }

    companion object {
        private const val TITLE = "title"
        private const val MESSAGE = "message"

        fun newInstance(title: String, message: String) = InfoDialogFragment().apply { arguments = bundleOf(TITLE to title, MESSAGE to message) }
    }
}
