/*
 * Displays one recall passed as a serialized argument. The info button asks the hosting
 * RecallActivity to show an InfoDialogFragment with the recall explanation texts.
 */
package app.core.common.lib.fragments.recall

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.core.common.lib.fragments.dialog.InfoDialogFragment
import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.activity.RecallActivity
import com.zaldetra.global.myuconnect.model.RecallDetail
import com.zaldetra.global.myuconnect.utils.StringUtils

/** A recall: its campaign, title, description and remedy; the info button explains what a recall is. */
class RecallDetailFragment : Fragment(R.layout.fragment_recall_detail) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The recall travels as a Serializable in the bundle; the cast fails if the argument is
        // missing or of another type, which newInstance rules out.
        val recall = requireArguments().getSerializable(RECALL) as RecallDetail
        view.findViewById<TextView>(R.id.recall_campaign).text = recall.campaignId
        view.findViewById<TextView>(R.id.recall_title).text = recall.title
        view.findViewById<TextView>(R.id.recall_description).text = recall.description
        view.findViewById<TextView>(R.id.recall_remedy).text = recall.remedy
        // The host must be a RecallActivity, or the cast throws when the button is tapped. The
        // texts are looked up by key through StringUtils on each tap.
        view.findViewById<View>(R.id.recall_info).setOnClickListener {
            (requireActivity() as RecallActivity).showDialog(
                InfoDialogFragment.newInstance(StringUtils.getStringfromJson("recall_info_title"), StringUtils.getStringfromJson("recall_info_message"))
            )
        }
    }

    companion object {
        private const val RECALL = "recall"

        fun newInstance(recall: RecallDetail) = RecallDetailFragment().apply { arguments = bundleOf(RECALL to recall) }
    }
}
