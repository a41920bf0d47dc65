/*
 * Reads the screen width in pixels from the context's display metrics.
 */
package cn.melrenia.qjm.common

import android.content.Context

object ScreenUtils {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
