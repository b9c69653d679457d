/*
 * Checks runtime permissions and asks for one when it is missing.
 */
package app.core.android.main.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object AppPermissions {
    fun isPermissionGranted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /** True when granted; otherwise asks for it with [requestCode] and answers false. */
    fun hasOrRequestPermission(activity: Activity, requestCode: Int, permission: String): Boolean {
        if (isPermissionGranted(activity, permission)) return true
        // The request is asynchronous: the answer arrives later in the activity's
        // onRequestPermissionsResult with this requestCode, which is why false is returned here.
        ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        return false
    }
}
