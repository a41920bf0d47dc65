package cn.melrenia.qjm.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import cn.melrenia.qjm.ui.About
import cn.melrenia.qjm.ui.DefaultFragmentActivity
import cn.melrenia.qjm.ui.InternalBrowser

/**
 * Opens the app's screens and shows short messages.
 */
object NavigationUtils {

    /**
     * @param duration milliseconds; more than two seconds shows the long toast
     */
    fun ToastMessage(context: Context, message: String, duration: Int = 2000) {
        Toast.makeText(context, message, if (duration > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    fun openActivity(context: Context, clazz: Class<*>, intent: Intent = Intent()) {
        intent.setClass(context, clazz)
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
}
