/*
 * Parses the config's main app bar section into the background and side images.
 */
package cn.melrenia.qjm.bean.appConfig.theme

import cn.melrenia.qjm.bean.appConfig.theme.image.ImageBackground
import cn.melrenia.qjm.bean.appConfig.theme.image.SysBarImage
import org.json.JSONObject

/**
 * Any of the three images is null when its entry is missing.
 */
data class MainAppBarImage(val background: ImageBackground?, val leftImage: SysBarImage?, val rightImage: SysBarImage?)

/**
 * The main app bar's images, from the config's "mainAppBar".
 */
data class MainAppBarTheme(val mainAppBarImage: MainAppBarImage?) {
    companion object {
        /** Null for an empty text. */
        fun parse(json: String?): MainAppBarTheme? {
            // Malformed JSON still throws a JSONException from the JSONObject constructor below.
            if (json.isNullOrEmpty()) return null
            // Without "mainAppBarImage" the result is a theme with no image, not null.
            val image = JSONObject(json).optJSONObject("mainAppBarImage") ?: return MainAppBarTheme(null)
            // Null when the key's object is missing; an object without "url" yields "", since
            // optString defaults to empty.
            fun url(key: String) = image.optJSONObject(key)?.optString("url")
            return MainAppBarTheme(
                MainAppBarImage(url("background")?.let { ImageBackground(it) }, url("leftImage")?.let { SysBarImage(it) }, url("rightImage")?.let { SysBarImage(it) })
            )
        }
    }
}
