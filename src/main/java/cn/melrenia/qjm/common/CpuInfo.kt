package cn.melrenia.qjm.common

import android.os.Build

object CpuInfo {
    /** The device's preferred ABI. */
    fun getCPUMainAbi(): String? = Build.SUPPORTED_ABIS.firstOrNull()
}
