package app.core.android.main.util

import android.content.Context
import android.graphics.Bitmap
import androidx.core.content.ContextCompat
import com.fca.myconnect.nafta.R
import com.zaldetra.global.myuconnect.application.FcaApplication
import com.zaldetra.global.myuconnect.model.VehicleResponse

/** The vehicle's marker image: a placeholder drawable (nothing is fetched), twice the size when [large]. */
@Suppress("UNUSED_PARAMETER")
fun loadVehicleImage(
    context: Context = FcaApplication.instance,
    large: Boolean = false,
    vehicle: VehicleResponse,
    onLoaded: (Bitmap) -> Unit
) {
    val drawable = ContextCompat.getDrawable(context, R.drawable.ic_vehicle) ?: return
    onLoaded(GeoUtils.bitmapOf(drawable, if (large) 2 else 1))
}
