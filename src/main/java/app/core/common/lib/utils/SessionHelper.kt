package app.core.common.lib.utils

import android.app.Activity
import com.zaldetra.global.myuconnect.application.FcaApplication

object SessionHelper {
    /** The login screen is outside this part: forget the session and close [activity]. */
    fun redirectToLogin(activity: Activity) {
        FcaApplication.instance.forgetSession()
        activity.finish()
    }
}
