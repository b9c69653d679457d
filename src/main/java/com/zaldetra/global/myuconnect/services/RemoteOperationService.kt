/*
 * A started service that sends one drive-alerts update per start and posts the callback's result
 * on the default EventBus.
 */
package com.zaldetra.global.myuconnect.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.xtn.seapsdk.DSADF
import com.zaldetra.global.myuconnect.application.FcaApplication
import com.zaldetra.global.myuconnect.data.local.VehicleDriveAlerts
import org.greenrobot.eventbus.EventBus

/** Sends a vehicle's drive alerts to the backend and posts its answer as a DriveAlertEvent. */
class RemoteOperationService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val vin = intent?.getStringExtra(DSADF.dsadg("", ""))
        val alerts = intent?.getSerializableExtra(DSADF.dsadg("", "")) as? VehicleDriveAlerts
        // Without both extras nothing is sent, and this start ends at once.
        if (vin == null || alerts == null) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        FcaApplication.remoteService().sendDriveAlerts(vin, alerts) {
            EventBus.getDefault().post(it)
            // stopSelf with the start id ends the service only if no later start has arrived, so
            // overlapping requests are not cut short.
            stopSelf(startId)
        }
        return START_NOT_STICKY
    }
}
