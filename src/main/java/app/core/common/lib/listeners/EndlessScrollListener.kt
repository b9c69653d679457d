/*
 * Drives paged loading: onScrolled counts pages and keeps a loading flag that blocks further
 * requests until the adapter's item count grows past the last seen total.
 */
package app.core.common.lib.listeners

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Asks for the next page when the list is scrolled to within [VISIBLE_THRESHOLD] rows of its end. */
abstract class EndlessScrollListener(private val layoutManager: RecyclerView.LayoutManager) : RecyclerView.OnScrollListener() {
    private var currentPage = 0
    private var previousTotal = 0
    private var loading = true

    abstract fun onLoadMore(totalItemsCount: Int, page: Int)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val total = layoutManager.itemCount
        // The layout manager must be a LinearLayoutManager, or this cast throws on the first
        // scroll.
        val lastVisible = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        if (loading && total > previousTotal) {
            loading = false
            previousTotal = total
        }
        // Example: with 20 items and position 17 last visible, 17 + 3 >= 20, so page 1 is
        // requested. Nothing more is requested until the count exceeds 20.
        if (!loading && lastVisible + VISIBLE_THRESHOLD >= total) {
            currentPage++
            loading = true
            onLoadMore(total, currentPage)
        }
    }

    companion object {
        const val VISIBLE_THRESHOLD = 3
    }
}
