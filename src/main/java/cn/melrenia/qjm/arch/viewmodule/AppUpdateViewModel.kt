/*
 * Asks the update endpoint for version information and posts the outcome into the inherited data
 * as a Result. The request sends fixed version and channel values, the current time and the CPU
 * ABI. An empty body becomes success(null) and other errors become failure. A parsed reply becomes
 * success only when its versionCode is greater than the version value sent.
 */
package cn.melrenia.qjm.arch.viewmodule

import androidx.lifecycle.viewModelScope
import cn.melrenia.qjm.arch.viewmodule.base.BaseViewModel
import cn.melrenia.qjm.bean.appUpdate.AppUpdateInfo
import cn.melrenia.qjm.common.CpuInfo
import cn.melrenia.qjm.common.Http
import cn.melrenia.qjm.common.Logger
import cn.melrenia.qjm.common.fetch
import com.ohuang.kthttp.call.EmptyBodyException
import com.ohuang.kthttp.urlParams
import java.util.Date
import kotlinx.coroutines.launch

class AppUpdateViewModel : BaseViewModel<AppUpdateInfo?>() {

    /**
     * 获取软件更新的信息
     */
    fun getFetchUpdateInfo() = viewModelScope.launch {
        Logger.e("正在检测升级：https://www.qujingm.cn/app_config/version/android_version.php，渠道：qj，ABI:${CpuInfo.getCPUMainAbi()}")
        val call = Http.httpClient.stringCall {
            urlParams("https://www.qujingm.cn/app_config/version/android_version.php") {
                // A null ABI is sent as an empty string, and the time is sent in epoch
                // milliseconds.
                addAllParams(
                    mapOf(
                        "version" to "325",
                        "channel" to "qj",
                        "timesnamp" to Date().time.toString(),
                        "abi" to (CpuInfo.getCPUMainAbi()?:"")
                    )
                )
            }
        }
        call.fetch {
            Logger.e("获取版本更新信息时,服务器返回:${it.message}")
            // EmptyBodyException is treated as no update rather than as an error.
            when (it) {
                is EmptyBodyException -> {
                    Logger.e("发生了EmptyBodyException")
                    data.value = Result.success(null)
                }
                else -> data.value = Result.failure(it)
            }
        }.apply {
            // Parses only when the call produced a body.
            if (this != null) {
                AppUpdateInfo.parse(this).run {
                    // The threshold matches the version parameter sent: versionCode 326 publishes
                    // the info, while 325 or lower publishes null, the same as no update.
                    data.value=Result.success( if (versionCode > 325) {
                        this
                    } else null)
                }
            }
        }

    }

    override fun onCleared() {
        getFetchUpdateInfo().cancel()
        super.onCleared()
    }
}
