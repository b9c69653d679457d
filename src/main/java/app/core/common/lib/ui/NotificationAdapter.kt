/*
 * Binds a fixed list of notifications to rows inflated from item_notification. The date text comes
 * from the view model, so date formatting stays in NotificationViewModel.
 */
package app.core.common.lib.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.common.lib.presentation.viewmodel.NotificationViewModel
import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.data.local.NotificationData

/** Rows of notifications: title, text and date (and the vin when [showVin]). */
class NotificationAdapter(
    private val notifications: List<NotificationData>,
    private val context: Context,
    private val viewModel: NotificationViewModel,
    private val showVin: Boolean
) : RecyclerView.Adapter<NotificationAdapter.Row>() {

    /**
     * Looks up the three text views once per inflated row, so binding only sets texts.
     */
    class Row(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.notification_title)
        val text: TextView = view.findViewById(R.id.notification_text)
        val date: TextView = view.findViewById(R.id.notification_date)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Row(LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false))

    override fun onBindViewHolder(row: Row, position: Int) {
        val item = notifications[position]
        // A notification without content leaves the title and text empty.
        row.title.text = item.notification?.title
        row.text.text = item.notification?.body
        val date = viewModel.displayDate(context, item)
        // With showVin, the row shows the date and the vin joined by a middle dot.
        row.date.text = if (showVin) "$date · ${item.vin}" else date
    }

    /**
     * The list is held as given; changes to it show only after the adapter is notified.
     */
    override fun getItemCount() = notifications.size
}
