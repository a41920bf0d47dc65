package cn.melrenia.qjm

import android.app.Application
import cn.melrenia.qjm.common.Logger
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory

class AppContext : Application() {

    companion object {
        lateinit var appContext: AppContext
            private set
    }

    override fun onCreate() {
        super.onCreate()
        appContext = this
        PushServiceFactory.getCloudPushService().register(this, object : CommonCallback {
            override fun onSuccess(response: String?) {
                Logger.e("推送通道注册成功:$response")
            }

            override fun onFailed(errorCode: String?, errorMessage: String?) {
                Logger.e("推送通道注册失败:$errorCode,$errorMessage")
            }
        })
    }

    /**
     * The push channel's device id, empty before registration.
     */
    fun readPushID(): String = PushServiceFactory.getCloudPushService().deviceId ?: ""
}
