/*
 * Each holds one image url, for the app bar background or a side image, as parsed by the main app
 * bar theme.
 */
package cn.melrenia.qjm.bean.appConfig.theme.image

data class ImageBackground(val url: String)

data class SysBarImage(val url: String)
