/*
 * Base for binders that fill a list row (Holder) from one item (Entity) through bind. Subclasses
 * share an image loader on the given context, a thumbnail-url builder they can call per image, and
 * a list for recording image urls they bind.
 */
package base

import android.content.Context
import cn.melrenia.qjm.common.ImageLoader
import cn.melrenia.qjm.common.ImageUrlUtils

/**
 * Binds list entities into their rows.
 */
abstract class BaseListRepo<Holder, Entity>(@JvmField protected val context: Context) {
    /**
     * Lets a subclass or caller supply another sizing rule for image urls.
     */
    fun interface ImageUrlBuilder {
        fun build(url: String, width: Int, height: Int): String
    }

    @JvmField
    protected val imageLoader = ImageLoader(context)

    /**
     * The default appends the size as query parameters, so "a.jpg" at 100x50 becomes
     * "a.jpg?width=100&height=50".
     */
    @JvmField
    protected val imageUrlBuilder = ImageUrlBuilder { url, width, height -> ImageUrlUtils.getThumbUrl(url, width, height)!! }

    /** The image urls bound so far. */
    @JvmField
    protected val loadedUrls = ArrayList<String>()

    abstract fun bind(holder: Holder, entity: Entity)
}
