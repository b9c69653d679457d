/*
 * Shows search results as rows with name, address and optional distance, or the "no results" text.
 * The results travel as an ArrayList in the arguments. A row tap and its select button both report
 * the result and its index to the hosting activity's SearchResultListener. showRows and SearchRow
 * are shared with the history list.
 */
package app.core.android.main.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.android.main.common.setShown
import app.core.android.main.presentation.base.SearchResultListener
import app.core.android.main.util.UnitSettings
import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.model.PlaceResultDistance
import com.zaldetra.global.myuconnect.utils.StringUtils

/** The places a search found, or "no results"; a tap shows a place, "Select" chooses it ([SearchResultListener]). */
class SearchResultsFragment : Fragment(R.layout.fragment_search_list) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        @Suppress("UNCHECKED_CAST")
        val results = requireArguments().getSerializable(RESULTS) as? ArrayList<PlaceResultDistance> ?: arrayListOf()
        // The hosting activity must implement SearchResultListener, or this cast throws when the
        // view is created.
        val listener = requireActivity() as SearchResultListener
        showRows(view, results.size, StringUtils.getStringfromJson("search_no_results")) { row, index ->
            val result = results[index]
            // The distance appears only when distanceMeters is set; it is formatted in the user's
            // unit system, and a missing distance hides the field.
            row.bind(result.placesSearchResult.name, result.placesSearchResult.formattedAddress, result.distanceMeters?.let { UnitSettings.distanceText(it.toDouble()) })
            // The index is the row's position in results, matching the order in which the places
            // were handed to newInstance.
            row.itemView.setOnClickListener { listener.onSearchResultClick(result, index) }
            row.select.setOnClickListener { listener.onSearchResultSelected(result, index) }
        }
    }

    companion object {
        private const val RESULTS = "results"

        fun newInstance(results: List<PlaceResultDistance>?, noResults: Boolean) = SearchResultsFragment().apply {
            // With noResults set, null is stored even if results were given, so the list shows as
            // empty; a null results list with noResults false becomes an empty ArrayList.
            arguments = Bundle().apply { putSerializable(RESULTS, if (noResults) null else ArrayList(results.orEmpty())) }
        }
    }
}

/** A row of the search lists: title, subtitle, distance and a select button (hidden where a row has none). */
class SearchRow(view: View) : RecyclerView.ViewHolder(view) {
    private val title: TextView = view.findViewById(R.id.result_title)
    private val subtitle: TextView = view.findViewById(R.id.result_subtitle)
    private val distance: TextView = view.findViewById(R.id.result_distance)
    val select: View = view.findViewById(R.id.result_select)

    fun bind(titleText: String?, subtitleText: String?, distanceText: String?) {
        title.text = titleText
        subtitle.text = subtitleText
        distance.text = distanceText
        // Hides the distance view when there is no text, so history rows and results without a
        // distance take no room for it.
        distance.setShown(distanceText != null)
    }
}

/** Fills fragment_search_list with [count] rows, or shows [emptyText] when there are none. */
fun showRows(view: View, count: Int, emptyText: String, bind: (SearchRow, Int) -> Unit) {
    view.findViewById<TextView>(R.id.search_empty).apply {
        text = emptyText
        setShown(count == 0)
    }
    view.findViewById<RecyclerView>(R.id.search_list).apply {
        layoutManager = LinearLayoutManager(context)
        adapter = object : RecyclerView.Adapter<SearchRow>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                SearchRow(LayoutInflater.from(parent.context).inflate(R.layout.item_search_result, parent, false))

            override fun onBindViewHolder(holder: SearchRow, position: Int) = bind(holder, position)

            // The count is fixed when the adapter is made; changing the data later does not resize
            // the list.
            override fun getItemCount() = count
        }
    }
}
