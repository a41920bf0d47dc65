/*
 * Acts as the refresh layout's footer as a single centred text line. The layout calls its
 * callbacks as loading begins, completes and resets, and the footer sets its text from these calls
 * only when showText is set.
 */
package cn.melrenia.qjm.compotent.smoothRefreshLayout.footer

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import me.dkzwm.widget.srl.SmoothRefreshLayout
import me.dkzwm.widget.srl.extra.IRefreshView
import me.dkzwm.widget.srl.indicator.IIndicator

/**
 * The load-more footer: says that more is loading, or that loading is done.
 *
 * @param showText whether the footer shows its text
 */
class BallPulseFooter(context: Context, private val showText: Boolean) : AppCompatTextView(context), IRefreshView<IIndicator> {
    init {
        gravity = Gravity.CENTER
        // The padding is in raw pixels, so its visible size changes with screen density.
        setPadding(0, 24, 0, 24)
    }

    /**
     * With showText false the text is never set, so the footer stays blank.
     */
    private fun say(text: String) {
        if (showText) this.text = text
    }

    override fun getType(): Int = IRefreshView.TYPE_FOOTER.toInt()
    override fun getStyle(): Int = IRefreshView.STYLE_DEFAULT.toInt()
    override fun getCustomHeight(): Int = 0
    override fun getView(): View = this
    override fun onFingerUp(layout: SmoothRefreshLayout, indicator: IIndicator) {}
    override fun onReset(layout: SmoothRefreshLayout) = say("")
    override fun onRefreshPrepare(layout: SmoothRefreshLayout) {}
    override fun onRefreshBegin(layout: SmoothRefreshLayout, indicator: IIndicator) = say("加载中…")
    /**
     * The same text shows whether loading succeeded or failed.
     */
    override fun onRefreshComplete(layout: SmoothRefreshLayout, isSuccessful: Boolean) = say("加载完成")
    override fun onRefreshPositionChanged(layout: SmoothRefreshLayout, status: Byte, indicator: IIndicator) {}
    override fun onPureScrollPositionChanged(layout: SmoothRefreshLayout, status: Byte, indicator: IIndicator) {}
}
