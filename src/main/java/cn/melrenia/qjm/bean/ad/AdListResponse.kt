package cn.melrenia.qjm.bean.ad

import java.util.Date
import kotlin.reflect.KClass
import org.json.JSONObject

/**
 * The server's ad list.
 */
class AdListResponse {
    var items: List<Ad> = listOf()
        private set

    /**
     * Reads the "items" of the answer, each made an instance of clazz.
     */
    fun parse(json: String, clazz: KClass<out Ad>) {
        val array = JSONObject(json).getJSONArray("items")
        val constructor = clazz.java.getConstructor(JSONObject::class.java)
        items = (0 until array.length()).map { constructor.newInstance(array.getJSONObject(it)) }
    }

    /**
     * The ads of those spaces whose time window holds now.
     */
    fun filterAllPlayingNowByType(vararg spaces: Ad.Space): List<Ad> {
        val now = Date()
        return items.filter { it.space in spaces && it.startTime?.after(now) == false && it.endTime?.before(now) == false }
    }

    /**
     * The ads that start within the next days, whose media can be fetched ahead.
     */
    fun filterPrefetchListByDays(days: Int): List<Ad> {
        val now = System.currentTimeMillis()
        return items.filter { ad -> ad.startTime?.time?.let { it > now && it <= now + days * 86_400_000L } == true }
    }
}
