/*
 * Day/night choices mapped to AppCompat night modes. The ordinal is persisted, so the order of the
 * constants matters.
 */
package cn.melrenia.qjm.bean.base

import androidx.appcompat.app.AppCompatDelegate

enum class DayNightMode(val nightMode: Int) {
    FOLLOW_SYSTEM(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM),
    LIGHT(AppCompatDelegate.MODE_NIGHT_NO),
    DARK(AppCompatDelegate.MODE_NIGHT_YES);

    /**
     * Text shown to the user for each mode.
     */
    fun parseModelDesc(): String = when (this) {
        FOLLOW_SYSTEM -> "跟随系统"
        LIGHT -> "浅色模式"
        DARK -> "深色模式"
    }
}
