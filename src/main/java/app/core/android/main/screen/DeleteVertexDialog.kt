/*
 * Asks the user to confirm deleting one polygon vertex and reports the answer to the hosting
 * activity. The vertex is identified by the marker tag that newInstance stores in the arguments.
 * Delete calls onDeleteVertex; Cancel, back or a touch outside the dialog calls
 * onDeleteVertexCanceled, each with that tag.
 */
package app.core.android.main.screen

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import app.core.android.main.banner.BannerDialogs
import app.core.android.main.util.VertexDialogListener
import com.zaldetra.global.myuconnect.utils.StringUtils

/** Asks whether to delete a polygon vertex; the screen that shows it ([VertexDialogListener]) hears the answer. */
class DeleteVertexDialog : DialogFragment() {
    /**
     * The tag is read from the arguments on each use, so it survives re-creation; a missing tag
     * gives "".
     */
    private val markerTag get() = requireArguments().getString(MARKER_TAG).orEmpty()
    /**
     * The hosting activity must implement VertexDialogListener; if it does not, this cast throws a
     * ClassCastException when an answer is reported.
     */
    private val listener get() = requireActivity() as VertexDialogListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = BannerDialogs.createDialog(
        requireContext(),
        StringUtils.getStringfromJson("geofence_delete_vertex_title"),
        StringUtils.getStringfromJson("geofence_delete_vertex_message"),
        StringUtils.getStringfromJson("delete"),
        StringUtils.getStringfromJson("cancel"),
        positiveListener = { _, _ -> listener.onDeleteVertex(markerTag) },
        negativeListener = { _, _ -> listener.onDeleteVertexCanceled(markerTag) }
    )

    /**
     * A button press dismisses the dialog without cancelling it, so this fires only on back or an
     * outside touch, and the listener still hears a single answer.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener.onDeleteVertexCanceled(markerTag)
    }

    companion object {
        private const val MARKER_TAG = "marker_tag"

        fun newInstance(markerTag: String) = DeleteVertexDialog().apply { arguments = bundleOf(MARKER_TAG to markerTag) }
    }
}
