package cn.melrenia.qjm.compotent.recyclerViewLibrary

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

/**
 * A scroll view whose range can be limited to a content height of its own.
 */
class NestedRecyclerViewScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    NestedScrollView(context, attrs) {
    private var customScrollHeight = 0

    /** Scrolling stops where this height of content ends; 0 leaves the range to the content. */
    fun setCustomScrollHeight(height: Int) {
        customScrollHeight = height
    }

    override fun scrollTo(x: Int, y: Int) {
        super.scrollTo(x, if (customScrollHeight > 0) y.coerceAtMost((customScrollHeight - height).coerceAtLeast(0)) else y)
    }
}
