/*
 * Shows a message in an alert dialog whose one button only dismisses it.
 */
package dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog

object MessageDialog {
    @JvmStatic
    fun show(activity: Activity, message: String) {
        AlertDialog.Builder(activity).setMessage(message).setPositiveButton("确定", null).show()
    }
}
