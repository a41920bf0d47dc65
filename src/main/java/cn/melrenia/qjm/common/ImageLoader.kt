package cn.melrenia.qjm.common

import android.content.Context
import android.widget.ImageView
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.target

class ImageLoader(private val context: Context) {
    companion object {
        /**
         * Loads the url into the view; the block adds to the request (placeholder, transformations).
         */
        fun loadFrom(view: ImageView, url: String?, block: ImageRequest.Builder.() -> Unit = {}) {
            SingletonImageLoader.get(view.context)
                .enqueue(ImageRequest.Builder(view.context).data(url).target(view).apply(block).build())
        }
    }
}
