package cn.melrenia.qjm.common

import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

/**
 * Runtime permission check: answers success() at once when the permission is held, else asks
 * the user and answers success() or fail().
 */
object PermissionUtils {
    interface Callback {
        fun fail(info: String)
        fun success()
    }

    fun request(activity: ComponentActivity, permission: String, callback: Callback) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.success()
            return
        }
        var launcher: ActivityResultLauncher<String>? = null
        launcher = activity.activityResultRegistry.register("permission_$permission", ActivityResultContracts.RequestPermission()) { granted ->
            launcher?.unregister()
            if (granted) callback.success() else callback.fail(permission)
        }
        launcher.launch(permission)
    }
}
