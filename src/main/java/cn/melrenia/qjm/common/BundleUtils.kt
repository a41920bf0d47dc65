/*
 * Builds single-entry Bundles for fragment and activity arguments.
 */
package cn.melrenia.qjm.common

import android.os.Bundle

object BundleUtils {
    /**
     * JvmStatic lets Java callers use these without INSTANCE.
     */
    @JvmStatic
    fun intBundle(key: String, value: Int) = Bundle().apply { putInt(key, value) }

    @JvmStatic
    fun stringBundle(key: String, value: String?) = Bundle().apply { putString(key, value) }
}
