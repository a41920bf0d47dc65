/*
 * Loads urls into ImageViews through Coil's app-wide loader. Every method goes through loadFrom,
 * and the variants differ only in the url they pass (thumbnail or raw) and the request options
 * they add.
 */
package cn.melrenia.qjm.common

import android.content.Context
import android.widget.ImageView
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.error
import coil3.request.placeholder
import coil3.request.target
import coil3.request.transformations
import coil3.transform.CircleCropTransformation
import coil3.util.CoilUtils
import imageload.ImageRequestOptions

class ImageLoader(context: Context) {

    /** The url's thumbnail of the given size. */
    fun loadImage(view: ImageView, url: String?, width: Int, height: Int) =
        loadFrom(view, ImageUrlUtils.getThumbUrl(url, width, height))

    /**
     * Applies the caller's placeholder, error image and circle crop to the request.
     */
    fun load(view: ImageView, options: ImageRequestOptions, url: String?) = loadFrom(view, url) {
        placeholder(options.placeholder)
        // An errorRes of 0 means no error image is set.
        if (options.errorRes != 0) error(options.errorRes)
        if (options.isCircle) transformations(CircleCropTransformation())
    }

    fun loadUrl(view: ImageView, url: String?) = loadFrom(view, url)

    /** Cancels the view's load and empties it. */
    fun clear(view: ImageView) {
        // Cancels a load still in flight first, so it cannot write into the view after it is
        // emptied.
        CoilUtils.dispose(view)
        view.setImageDrawable(null)
    }

    companion object {
        /**
         * Loads the url into the view; the block adds to the request (placeholder, transformations).
         */
        fun loadFrom(view: ImageView, url: String?, block: ImageRequest.Builder.() -> Unit = {}) {
            // The singleton is built by AppContext.newImageLoader, so image requests go through
            // Http's client and its host redirection.
            SingletonImageLoader.get(view.context)
                .enqueue(ImageRequest.Builder(view.context).data(url).target(view).apply(block).build())
        }
    }
}
