/*
 * Parses one ad from its JSON object with defaults for missing fields. It also derives a stable
 * file name for the ad's media so that downloads and cache checks agree on where the file lives.
 */
package cn.melrenia.qjm.bean.ad

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/**
 * An ad of a space, shown between its start and end time; its media is downloaded into the
 * app's files under mediaDownLoadDir/mediaDownLoadFileName.
 */
open class Ad(json: JSONObject) {
    enum class Space(val value: String) {
        BOOT("boot"),
        Refresh("refresh")
    }

    enum class AdType {
        IMAGE,
        VIDEO
    }

    val identify: Int = json.optInt("identify")
    /**
     * Null when "space" is missing or not one of the listed values.
     */
    val space: Space? = Space.values().firstOrNull { it.value == json.optString("space") }
    /**
     * Matches "VIDEO" in any letter case; every other value, or none, counts as an image.
     */
    val adType: AdType = if (json.optString("adType").equals("VIDEO", true)) AdType.VIDEO else AdType.IMAGE
    /**
     * An empty or missing "media" becomes null.
     */
    val mediaDownloadUrl: String? = json.optString("media").ifEmpty { null }
    val updateTimeStamp: Long = json.optLong("updateTimeStamp")
    val startTime: Date? = date(json.optString("startTime"))
    val endTime: Date? = date(json.optString("endTime"))
    val mediaDownLoadDir: String = "ads"
    /**
     * Example: identify 7, updateTimeStamp 1000 and media "…/x/clip.mp4" give "7_1000.mp4"; a
     * media name without a dot gives "7_1000". A new update time therefore gives a new file.
     */
    val mediaDownLoadFileName: String =
        "${identify}_${updateTimeStamp}" + (mediaDownloadUrl?.substringAfterLast('/')?.substringAfterLast('.', "")?.let { if (it.isEmpty()) "" else ".$it" } ?: "")
    /**
     * Set by the code that prepares the ad for display.
     */
    var mediaFromCache = false
    var mediaDownloadedAbsolutePath: String? = null

    /**
     * A new formatter per call, since SimpleDateFormat is not thread-safe. Empty or unparsable
     * text gives null.
     */
    private fun date(text: String): Date? =
        runCatching { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(text) }.getOrNull()
}
