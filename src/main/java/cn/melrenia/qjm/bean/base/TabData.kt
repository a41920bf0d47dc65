/*
 * Parses the server's tree of tab and menu nodes from JSON. Each node can carry text and icon
 * styling, a redirect with string arguments and nested items, which are parsed recursively.
 */
package cn.melrenia.qjm.bean.base

import android.os.Bundle
import org.json.JSONArray
import org.json.JSONObject

/**
 * A node of the server's catalogs, side menu or XSQ list.
 */
open class BaseData(val identify: Int, val title: String?)

/**
 * displayText is true unless the JSON sets it false.
 */
class TabItemText(val shortName: String?, val displayText: Boolean, val selColor: String?, val norColor: String?)

class TabItemIcon(val norIcon: String?, val selColor: String?, val norColor: String?)

/**
 * What a node opens: a Fragment or Activity class with its arguments.
 */
class TabRedirect(val className: String?, val args: Bundle)

/**
 * Missing strings come out as "" rather than null, because optString defaults to empty.
 */
class TabData(
    identify: Int,
    title: String?,
    val text: TabItemText?,
    val icon: TabItemIcon?,
    val redirect: TabRedirect?,
    val isDefault: Boolean,
    val items: List<TabData>
) : BaseData(identify, title) {
    companion object {
        fun parse(o: JSONObject): TabData = TabData(
            o.optInt("identify"),
            o.optString("title"),
            o.optJSONObject("text")?.run {
                TabItemText(optString("shortName"), optBoolean("displayText", true), optString("selColor"), optString("norColor"))
            },
            o.optJSONObject("icon")?.run { TabItemIcon(optString("norIcon"), optString("selColor"), optString("norColor")) },
            o.optJSONObject("redirect")?.run {
                val args = Bundle()
                // Every argument is stored as a string, so a number such as 5 arrives as "5".
                optJSONObject("args")?.let { a -> a.keys().forEach { args.putString(it, a.optString(it)) } }
                TabRedirect(optString("className"), args)
            },
            o.optBoolean("default"),
            parseList(o.optJSONArray("items"))
        )

        /**
         * A null or missing array gives an empty list.
         */
        fun parseList(array: JSONArray?): List<TabData> =
            (0 until (array?.length() ?: 0)).map { parse(array!!.getJSONObject(it)) }
    }
}

/**
 * The catalogs, or the XSQ list.
 */
class TabDataList(val items: List<TabData>) {
    companion object {
        /**
         * Reads the top-level "items"; malformed text throws JSONException.
         */
        fun parse(json: String) = TabDataList(TabData.parseList(JSONObject(json).optJSONArray("items")))
    }
}

/**
 * Wraps the side menu's node list.
 */
class SliderMenu(val sliderMenuList: TabDataList?)
