package cn.melrenia.qjm.ui

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Refreshes the user centre's day/night line once the mode sheet is hidden.
 */
class DayNightCallback(private val host: UserCenter) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) host.refreshDarModelSettingDesc()
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
    }
}
