package cn.melrenia.qjm.common

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object StringUtils {
    private const val SERVER_DATE = "yyyy-MM-dd HH:mm:ss"

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()

    @JvmStatic
    fun isEmptyList(list: List<*>?): Boolean = list.isNullOrEmpty()

    /** A server date ("yyyy-MM-dd HH:mm:ss"), or null. */
    @JvmStatic
    fun parseDate(text: String?): Date? =
        runCatching { SimpleDateFormat(SERVER_DATE, Locale.CHINA).parse(text!!) }.getOrNull()

    /** A server date as shown, to the minute; text that is no date stays as it is. */
    @JvmStatic
    fun formatDate(text: String?): String =
        parseDate(text)?.let { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(it) } ?: (text ?: "")

    /** Where the keyword stands in the text, ignoring case: start to end, each occurrence. */
    @JvmStatic
    fun findMatches(text: String, keyword: String?): Map<Int, Int> {
        val matches = LinkedHashMap<Int, Int>()
        if (keyword.isNullOrEmpty()) return matches
        var start = text.indexOf(keyword, ignoreCase = true)
        while (start >= 0) {
            matches[start] = start + keyword.length
            start = text.indexOf(keyword, start + keyword.length, ignoreCase = true)
        }
        return matches
    }

    /** Seconds as two-digit hours, minutes and seconds. */
    @JvmStatic
    fun splitDuration(totalSeconds: Long): Array<String> =
        arrayOf(totalSeconds / 3600, totalSeconds % 3600 / 60, totalSeconds % 60).map { "%02d".format(it) }.toTypedArray()
}
