/*
 * Pairs a topic's id and name. createSpan styles a text so that it is coloured, sized relative to
 * its line and clickable.
 */
package topic

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan

class TagInfo(val id: Int, val name: String) {
    companion object {
        /**
         * The text coloured, sized relative to its line and clickable.
         */
        @JvmStatic
        fun createSpan(text: String, color: Int, relativeSize: Float, click: ClickableSpan): CharSequence =
            SpannableString(text).apply {
                // All three spans cover the whole text and are exclusive at both ends, so text
                // inserted at either edge takes none of them.
                setSpan(click, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(ForegroundColorSpan(color), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(RelativeSizeSpan(relativeSize), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
    }
}
