/*
 * Lists the saved search history in the shared search-list layout, with the "no history" text when
 * it is empty.
 */
package app.core.android.main.screen

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.core.android.main.common.hide
import app.core.android.main.presentation.SearchRepository
import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.utils.StringUtils

/** The search sheet's first page: the searches made and places chosen before, newest first. */
class SearchFragment : Fragment(R.layout.fragment_search_list) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val history = SearchRepository().searchHistory()
        showRows(view, history.size, StringUtils.getStringfromJson("search_no_history")) { row, index ->
            row.bind(history[index].title, history[index].subtitle, null)
            // History rows are read-only here, so the select button is hidden.
            row.select.hide()
        }
    }
}
