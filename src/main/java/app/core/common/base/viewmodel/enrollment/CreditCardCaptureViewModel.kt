package app.core.common.base.viewmodel.enrollment

import androidx.lifecycle.ViewModel
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.zaldetra.global.myuconnect.application.FcaApplication

class CreditCardCaptureViewModel : ViewModel() {

    /** Headers that let the capture page act for the logged-in user. */
    fun getRequestHeaders(): Map<String, String> = mapOf("Authorization" to "Bearer ${FcaApplication.userSession().token}")

    fun getConfig() = Firebase.remoteConfig
}
