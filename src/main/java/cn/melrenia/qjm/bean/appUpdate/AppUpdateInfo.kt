package cn.melrenia.qjm.bean.appUpdate

import org.json.JSONObject

/**
 * A published version: its code, and what the user is told of it.
 */
class AppUpdateInfo(val versionCode: Int, val versionName: String, val content: String, val downloadUrl: String) {
    companion object {
        fun parse(json: String): AppUpdateInfo = JSONObject(json).run {
            AppUpdateInfo(optInt("versionCode"), optString("versionName"), optString("content"), optString("downloadUrl"))
        }
    }
}
