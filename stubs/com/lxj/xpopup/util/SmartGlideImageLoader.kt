/*
 * Replacement for XPopup's image loader (not served by any registry): loads the viewer's images
 * with coil, showing errorRes when one fails.
 */
package com.lxj.xpopup.util

import android.widget.ImageView
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.error
import coil3.request.target

class SmartGlideImageLoader(private val highQuality: Boolean, private val errorRes: Int) {
    fun loadImage(position: Int, url: Any, imageView: ImageView) {
        SingletonImageLoader.get(imageView.context).enqueue(
            ImageRequest.Builder(imageView.context).data(url).error(errorRes).target(imageView)
                .apply { if (!highQuality) size(imageView.width.coerceAtLeast(1), imageView.height.coerceAtLeast(1)) }.build()
        )
    }
}
