package cn.melrenia.qjm.common

import android.content.res.Resources
import android.graphics.Rect
import android.view.View

object DisplayUtils {
    /** Whether at least percent of the view's height is on screen. */
    @JvmStatic
    fun isVisibleInPercent(view: View, percent: Int): Boolean {
        val visible = Rect()
        return view.height > 0 && view.getLocalVisibleRect(visible) && visible.height() * 100 >= percent * view.height
    }

    @JvmStatic
    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels
}
