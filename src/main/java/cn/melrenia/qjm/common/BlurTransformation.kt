/*
 * Blurs a Coil image by shrinking it with a factor of radius times screen density and scaling it
 * back with filtering. For example, 10 dp at density 3 gives 30, so a 1080x1920 image goes to
 * 36x64 and back.
 */
package cn.melrenia.qjm.common

import android.content.Context
import android.graphics.Bitmap
import coil3.size.Size
import coil3.transform.Transformation

/**
 * Blurs an image: scaled down by the radius (in dp) and back up with filtering.
 */
class BlurTransformation(context: Context, private val radius: Float) : Transformation() {
    /**
     * At least 1, so a small radius never enlarges the image.
     */
    private val factor = (radius * context.resources.displayMetrics.density).coerceAtLeast(1f)

    /**
     * Keyed by radius only, so the same radius at another density reuses the cached result.
     */
    override val cacheKey: String = "blur_$radius"

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        val small = Bitmap.createScaledBitmap(
            input,
            (input.width / factor).toInt().coerceAtLeast(1),
            (input.height / factor).toInt().coerceAtLeast(1),
            true
        )
        // The result has the input's size.
        return Bitmap.createScaledBitmap(small, input.width, input.height, true)
    }
}
