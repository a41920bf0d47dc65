/*
 * Builds an app configuration from a server JSON string and exposes it as read-only flags, a
 * primary color, system-bar modes and an app-bar theme. The suspend parse function does the JSON
 * work on the Default dispatcher and fills a fresh instance one field at a time. The system-bar
 * image getters then read through the parsed theme. equals and hashCode cover the same fields plus
 * the base class state, so they stay consistent with each other.
 */
package cn.melrenia.qjm.bean.appConfig

import cn.melrenia.qjm.bean.appConfig.theme.MainAppBarTheme
import cn.melrenia.qjm.bean.appConfig.theme.image.ImageBackground
import cn.melrenia.qjm.bean.appConfig.theme.image.SysBarImage
import cn.melrenia.qjm.bean.base.BaseConfig
import cn.melrenia.qjm.common.Logger
import cn.melrenia.qjm.common.StringUtils
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 保存服务器端的 APP配置信息, 进行 JSON 解析
 */
class AppConfig : BaseConfig() {

    companion object {
        /**
         * Never throws for bad input and never returns null. A null or empty string yields an
         * instance with all defaults, and a parse failure yields whatever fields were set before
         * the failing step.
         */
        suspend fun parse(json: String?): AppConfig {
            return withContext(Dispatchers.Default) {
                val config = AppConfig()
                if (StringUtils.isEmpty(json)) {
                    Logger.e("没有从服务器端获取到App 远程设置，请检查服务器端配置.")
                    return@withContext config
                }
                try {
                    val obj = JSONObject(json)
                    // optString returns an empty string, not null, when the key is absent, so
                    // colorPrimary is non-null after the JSON object is built.
                    config.colorPrimary = obj.optString("colorPrimary")
                    config.isEnable = obj.optBoolean("enable", false)
                    config.isWebActivityEnable = obj.optBoolean("webActivityEnable", true)
                    config.isNavigationBarEnable = obj.optBoolean("navigationBarEnable", true)

                    config.isGrayscaleListImage = obj.optBoolean("grayscaleListImage", false)

                    // Missing keys fall back to the enum's own constant name, so valueOf always
                    // has a valid default to look up.
                    val mode: String = obj.optString("sysBarIconModel", IconMode.DARK.name)
                    val type: String = obj.optString("sysBarBackgroundDraw", DrawType.COLOR.name)
                    val scale: String = obj.optString("sysBarBackgroundScale", BackgroundScale.NONE.name)
                    // Values are upper-cased before lookup, so "light" maps to LIGHT. An
                    // unrecognised name makes valueOf throw, and the catch below absorbs it,
                    // leaving the later fields, including mainAppBarTheme, at their defaults.
                    config.sysBarIconMode = IconMode.valueOf(mode.uppercase(Locale.getDefault()))
                    config.sysBarBackgroundDrawType = DrawType.valueOf(type.uppercase(Locale.getDefault()))
                    config.sysBarBackgroundScale = BackgroundScale.valueOf(scale.uppercase(Locale.getDefault()))

                    // A missing key yields an empty string, which is still handed to
                    // MainAppBarTheme.parse.
                    val mainBarThemeJson = obj.optString("mainAppBar")
                    config.mainAppBarTheme = MainAppBarTheme.parse(mainBarThemeJson)
                } catch (e: Exception) {
                    // Errors are only logged; the caller receives the partly filled config rather
                    // than an exception.
                    Logger.e("解析错误:" + e.message)
                    e.printStackTrace()
                }
                return@withContext config
            }
        }
    }

    /** 颜色 */
    var colorPrimary: String? = null // 颜色参数
        private set

    /** 总开关 */
    var isEnable: Boolean = false
        private set

    /** 是否启用 webView */
    var isWebActivityEnable: Boolean = true
        private set

    /** 是否启用导航栏 */
    var isNavigationBarEnable: Boolean = true
        private set

    /** 是否变灰图片 */
    var isGrayscaleListImage: Boolean = false
        private set

    var mainAppBarTheme: MainAppBarTheme? = null
        private set

    var sysBarIconMode: IconMode = IconMode.DARK // 系统字体模式
        private set

    /**
     * Unlike the fields above, this field and sysBarBackgroundScale keep a public setter, so code
     * outside parse can change them after parsing.
     */
    var sysBarBackgroundDrawType: DrawType = DrawType.COLOR // 背景类型

    var sysBarBackgroundScale: BackgroundScale = BackgroundScale.NONE

    // 使用图片背景。
    fun getSysBarBackground(): ImageBackground? {
        return mainAppBarTheme?.mainAppBarImage?.background
    }

    fun getSysBarLeftImage(): SysBarImage? {
        return mainAppBarTheme?.mainAppBarImage?.leftImage
    }

    fun getSysBarRightImage(): SysBarImage? {
        return mainAppBarTheme?.mainAppBarImage?.rightImage
    }

    /**
     * Checks the base class first, then every field that parse sets.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppConfig) return false
        if (!super.equals(other)) return false

        if (isEnable != other.isEnable) return false
        if (isWebActivityEnable != other.isWebActivityEnable) return false
        if (isNavigationBarEnable != other.isNavigationBarEnable) return false
        if (isGrayscaleListImage != other.isGrayscaleListImage) return false
        if (colorPrimary != other.colorPrimary) return false
        if (sysBarIconMode != other.sysBarIconMode) return false
        if (sysBarBackgroundDrawType != other.sysBarBackgroundDrawType) return false
        if (sysBarBackgroundScale != other.sysBarBackgroundScale) return false
        if (mainAppBarTheme != other.mainAppBarTheme) return false

        return true
    }

    /**
     * Combines the same fields as equals with the usual multiply-by-31 scheme, so equal configs
     * hash equally; a null color or theme contributes 0.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + isEnable.hashCode()
        result = 31 * result + isWebActivityEnable.hashCode()
        result = 31 * result + isNavigationBarEnable.hashCode()
        result = 31 * result + isGrayscaleListImage.hashCode()
        result = 31 * result + (colorPrimary?.hashCode() ?: 0)
        result = 31 * result + sysBarIconMode.hashCode()
        result = 31 * result + sysBarBackgroundDrawType.hashCode()
        result = 31 * result + sysBarBackgroundScale.hashCode()
        result = 31 * result + (mainAppBarTheme?.hashCode() ?: 0)
        return result
    }


    /**
     * Constant names must match the JSON strings after upper-casing, so renaming a constant
     * changes which server values are accepted.
     */
    enum class BackgroundScale {
        FITXY, CROP_TOP, CROP_BOTTOM, NONE
    }

    enum class IconMode {
        LIGHT, DARK // 字体模式
    }

    enum class DrawType {
        COLOR, IMAGE // 背景模式
    }
}
