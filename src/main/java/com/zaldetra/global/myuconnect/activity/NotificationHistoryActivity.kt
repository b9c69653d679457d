/*
 * Shows a paged list of notifications for one vehicle, whose VIN arrives as an intent extra.
 * onCreate checks the session, sets up the toolbar and a RecyclerView whose adapter wraps the
 * shared notificationList, then requests page 0. An EndlessScrollListener requests later pages as
 * the user scrolls. Each loaded page is mapped by the view model, marked unread, appended to
 * notificationList, and the adapter is redrawn. A failure on the first page closes the activity
 * with RESULT_CANCELED.
 */
package com.zaldetra.global.myuconnect.activity

import app.core.android.main.util.AppLogger
import app.core.android.main.util.ScreenThemes
import app.core.common.lib.presentation.viewmodel.NotificationViewModel
import app.core.common.lib.ui.NotificationAdapter
import app.core.android.main.presentation.base.BaseActivity
import app.core.common.lib.listeners.EndlessScrollListener
import app.core.common.lib.utils.SessionHelper
import app.core.android.main.common.ViewUtils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.VolleyError
import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.data.local.NotificationData
import com.zaldetra.global.myuconnect.model.NotificationVehicleResponse
import com.zaldetra.global.myuconnect.utils.StringUtils
import com.zaldetra.global.myuconnect.view.LocalizedTextView
import com.xtn.seapsdk.DSADF

class NotificationHistoryActivity : BaseActivity() {

    var recyclerView: RecyclerView? = null
    val viewModel: NotificationViewModel by viewModels()
    /**
     * The adapter holds this same list, so pages are appended to it rather than replacing it, and
     * it only grows.
     */
    val notificationList = ArrayList<NotificationData>()

    companion object {

        // loadPage and the toolbar title read the VIN back from the intent, so they must use the
        // same extra key as this method.
        fun newIntent(context: Context, vin: String): Intent {
            return Intent(context, NotificationHistoryActivity::class.java)
                .putExtra(DSADF.dsadg("", ""), vin)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before setContentView when the session's vin equals the value DSADF.dsadg
        // returns or the session has expired, so no views are built and no page is requested.
        if (userSession().vin == DSADF.dsadg("", "") || userSession().isExpired()) {
            SessionHelper.redirectToLogin(this)
            return
        }
        setContentView(R.layout.activity_notifications_history)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.findViewById<LocalizedTextView>(R.id.toolbar_title).apply {
            // The !! throws if the activity was started without the VIN extra.
            text = StringUtils.getVehicleName(intent.getStringExtra(DSADF.dsadg("", ""))!!)
                .uppercase()
            setOnClickListener { onBackPressed() }
        }
        toolbar.setBackgroundColor(ScreenThemes.forScreen(DSADF.dsadg("", "")).navigationBarColor)
        ViewUtils.hideView(toolbar.findViewById(R.id.toolbar_ic_notifications))
        ViewUtils.hideView(toolbar.findViewById(R.id.toolbar_ic_menu))
        toolbar.findViewById<View>(R.id.toolbar_back_arrow).setOnClickListener { onBackPressed() }
        recyclerView = findViewById(R.id.list)
        recyclerView!!.layoutManager = LinearLayoutManager(this)
        recyclerView!!.adapter = NotificationAdapter(notificationList, this, viewModel, false)
        // onLoadMore passes the listener's page number straight to loadPage.
        recyclerView!!.addOnScrollListener(object : EndlessScrollListener(
            recyclerView!!.layoutManager!!
        ) {
            override fun onLoadMore(totalItemsCount: Int, page: Int) {
                loadPage(page)
            }
        })
        loadPage(0)
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.no_animation, R.anim.anim_slide_out_right)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun loadPage(page: Int) {
        // Sends both the session VIN and the extra's VIN along with the page index, and routes
        // success and failure to the two handlers below, keeping the page for the error case.
        notificationRepository().loadNotifications(
            userSession().vin,
            intent.getStringExtra(DSADF.dsadg("", ""))!!,
            page, {
                onNotificationsLoaded(it)
            }, {
                onNotificationsError(page, it)
            })
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun onNotificationsLoaded(response: NotificationVehicleResponse) {
        // If notifications or items is null, nothing is appended, but the loader is still hidden
        // and the empty state is refreshed.
        val notifications = response.notifications?.items?.let { viewModel.mapToData(it) }
        recyclerView?.let { ViewUtils.showView(it) }
        findViewById<View>(R.id.loader)?.let { ViewUtils.hideView(it) }
        if (notifications != null) {
            for (notif in notifications) {
                // Every fetched item is shown as unread, whatever the mapping set.
                notif.read = false
                notificationList.add(notif)
            }
        }
        (recyclerView?.adapter as NotificationAdapter).notifyDataSetChanged()
        // The empty state appears only while no page so far has produced any items.
        findViewById<View>(R.id.emptyState)?.let { ViewUtils.setVisible(it, notificationList.isEmpty()) }
    }

    private fun onNotificationsError(page: Int, error: VolleyError) {
        // Only a failed first page closes the screen; later page failures are just logged and the
        // list stays as it is.
        if (page == 0) {
            setResult(Activity.RESULT_CANCELED, Intent())
            finish()
        }
        AppLogger.logError(error)
    }
}
