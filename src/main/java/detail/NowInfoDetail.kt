/*
 * Reads a post from the server's JSON. parse checks the answer's envelope and hands its "data"
 * object to the constructor. The constructor reads each field with the opt getters, so a missing
 * field becomes 0, an empty string or an empty list rather than an error.
 */
package detail

import org.json.JSONException
import org.json.JSONObject
import parse.DataParseException
import topic.TagInfo
import user.UserInfo

/**
 * A post: its author, text, images and topics.
 */
class NowInfoDetail(json: JSONObject) {
    val id: Int = json.optInt("id")
    val name: String = json.optString("name")
    val content: String = json.optString("content")
    val author: UserInfo = UserInfo.parse(json.optJSONObject("author"))
    val authorId: Int = author.id
    val hitCount: Int = json.optInt("hitCount")
    val pubDate: String = json.optString("pubDate")
    /**
     * A missing images array gives an empty list: the range is 0 until 0, so a!! is never reached.
     */
    val images: List<String> = json.optJSONArray("images").let { a -> (0 until (a?.length() ?: 0)).map { a!!.getString(it) } }
    val tags: List<TagInfo> = json.optJSONArray("tags").let { a ->
        (0 until (a?.length() ?: 0)).map { a!!.getJSONObject(it).run { TagInfo(optInt("id"), optString("name")) } }
    }

    companion object {
        /**
         * The post of the server's answer {"code":0,"data":{…}}; any other answer is refused with
         * its message.
         */
        @JvmStatic
        @Throws(DataParseException::class)
        fun parse(json: String?): NowInfoDetail {
            if (json.isNullOrEmpty()) throw DataParseException("没有获取到数据")
            try {
                val answer = JSONObject(json)
                // A missing code counts as -1, so only an explicit 0 is accepted; the server's
                // message, or a default, becomes the exception's text.
                if (answer.optInt("code", -1) != 0) throw DataParseException(answer.optString("message", "数据无效"))
                return NowInfoDetail(answer.getJSONObject("data"))
            } catch (e: JSONException) {
                // Malformed JSON and a missing "data" object both end here as DataParseException.
                throw DataParseException("数据格式错误:${e.message}")
            }
        }
    }
}
