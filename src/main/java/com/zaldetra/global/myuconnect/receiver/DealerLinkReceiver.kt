/*
 * Hands each non-null broadcast intent to the remote service's dealer-link handling on a
 * background coroutine, gated by an enrollment-visibility flag. The service, dispatcher and flag
 * default to application-provided values but can be supplied through the constructor.
 */
package com.zaldetra.global.myuconnect.receiver

import app.core.data.remote.service.RemoteService
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zaldetra.global.myuconnect.application.FcaApplication
import com.zaldetra.global.myuconnect.model.enrollment.checkEnrollmentVisibility
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DealerLinkReceiver @JvmOverloads constructor(
    private val dealerLinkHandler: RemoteService = FcaApplication.remoteService(),
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val enrollmentVisible: Boolean = checkEnrollmentVisibility()
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            // The coroutine is not tied to this receiver, so onReceive returns before the link is
            // handled.
            GlobalScope.launch(dispatcher) {
                // Dealer links are only handled when enrollment is visible
                if (enrollmentVisible) {
                        dealerLinkHandler.handleDealerLink(it)
                }
            }
        }
    }
}
