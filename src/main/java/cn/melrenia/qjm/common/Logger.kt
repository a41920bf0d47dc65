package cn.melrenia.qjm.common

import android.util.Log

/**
 * App log: every message under one tag.
 */
object Logger {
    private const val TAG = "qjm"

    @JvmStatic
    fun e(message: String?) {
        Log.e(TAG, message ?: "null")
    }
}
