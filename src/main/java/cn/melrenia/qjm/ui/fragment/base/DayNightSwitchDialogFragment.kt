package cn.melrenia.qjm.ui.fragment.base

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import cn.melrenia.qjm.AppContext
import cn.melrenia.qjm.bean.base.DayNightMode
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Follow system, light or dark: the choice is kept and applied when the sheet is dismissed.
 */
class DayNightSwitchDialogFragment : BottomSheetDialogFragment() {
    private var callback: BottomSheetBehavior.BottomSheetCallback? = null
    private var chosen: DayNightMode? = null

    fun setBottomSheetCallback(callback: BottomSheetBehavior.BottomSheetCallback) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            DayNightMode.values().forEach { mode ->
                addView(Button(context).apply {
                    text = mode.parseModelDesc()
                    setOnClickListener {
                        chosen = mode
                        dismiss()
                    }
                })
            }
        }

    /**
     * The mode is applied once the sheet is gone, as applying it may recreate the screen; the
     * callback then hears that the sheet is hidden.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        chosen?.let { AppContext.appContext.appDarkMode = it }
        view?.let { callback?.onStateChanged(it, BottomSheetBehavior.STATE_HIDDEN) }
    }
}
