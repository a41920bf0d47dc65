package cn.melrenia.qjm.common

object ImageUrlUtils {
    /**
     * The url of the image's thumbnail of the given size in pixels.
     */
    fun getThumbUrl(url: String?, width: Int, height: Int): String? =
        if (url.isNullOrEmpty()) url else url + (if ('?' in url) "&" else "?") + "width=$width&height=$height"
}
