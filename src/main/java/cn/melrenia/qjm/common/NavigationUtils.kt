/*
 * Starts the app's screens by class, hands them their inputs as intent extras, and shows toasts.
 * Every screen opener here goes through openActivity. The in-app browser gets its page address and
 * title as extras. The fragment host gets the fragment class name, tag, title and optional
 * arguments. The QR scan registers a one-off result launcher, and that launcher removes itself
 * when the result comes back.
 */
package cn.melrenia.qjm.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentManager
import cn.melrenia.qjm.ui.About
import cn.melrenia.qjm.ui.DefaultFragmentActivity
import cn.melrenia.qjm.ui.InternalBrowser
import cn.melrenia.qjm.ui.fragment.bottomsheet.user.LoginBottomSheetFragment
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions

/**
 * Opens the app's screens and shows short messages.
 */
object NavigationUtils {

    /**
     * @param duration milliseconds; more than two seconds shows the long toast
     */
    fun ToastMessage(context: Context, message: String, duration: Int = 2000) {
        // The threshold is strict: 2000 gives the short toast and 2001 the long one.
        Toast.makeText(context, message, if (duration > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    fun openActivity(context: Context, clazz: Class<*>, intent: Intent = Intent()) {
        // The caller's intent is changed in place, so extras put on it beforehand travel with it.
        intent.setClass(context, clazz)
        // A context that is not an activity, such as the application, can only start an activity
        // into a new task.
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun showInternalBrowser(context: Context, url: String, title: String? = null) {
        openActivity(context, InternalBrowser::class.java, Intent().putExtra("url", url).putExtra("windowtitle", title))
    }

    fun showAbout(context: Context) {
        openActivity(context, About::class.java)
    }

    fun openDefaultFragmentActivity(context: Context, fragmentClassName: String, title: String?, tag: String?, args: Bundle?) {
        val intent = Intent()
            .putExtra("windowtitle", title)
            .putExtra(DefaultFragmentActivity.Fragment_Class_Name_Key, fragmentClassName)
            .putExtra(DefaultFragmentActivity.Fragment_tag_Key, tag)
        if (args != null) intent.putExtra(DefaultFragmentActivity.Fragment_Args_Key, args)
        openActivity(context, DefaultFragmentActivity::class.java, intent)
    }

    fun openLoginBottomSheetDialog(context: Context, fm: FragmentManager) {
        LoginBottomSheetFragment().show(fm, "login_bottom_sheet")
    }

    fun openPostReport(context: Context) {
        showInternalBrowser(context, "https://h5.portal.example/#/my/post-report", "爆料")
    }

    /**
     * The QR scanner's capture screen; a scanned web address opens in the in-app browser,
     * other text is shown.
     */
    fun showScanActivity(activity: ComponentActivity) {
        var launcher: ActivityResultLauncher<ScanOptions>? = null
        // Registering on the registry directly, instead of through registerForActivityResult, lets
        // this run at any point in the activity's life. The callback unregisters the launcher, so
        // each scan leaves no registration behind.
        launcher = activity.activityResultRegistry.register("qr_scan", ScanContract()) { result ->
            launcher?.unregister()
            // A cancelled scan has null contents and ends here with no message.
            val text = result.contents ?: return@register
            if (text.startsWith("http://") || text.startsWith("https://")) showInternalBrowser(activity, text)
            else ToastMessage(activity, text)
        }
        launcher.launch(ScanOptions().setBeepEnabled(false))
    }
}
