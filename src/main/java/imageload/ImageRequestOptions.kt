package imageload

/**
 * How an image is loaded: its placeholder, its error image and whether it is cropped round.
 */
class ImageRequestOptions private constructor(val placeholder: Int) {
    var errorRes = 0
        private set
    var isCircle = false
        private set

    fun error(res: Int) = apply { errorRes = res }

    fun circle() = apply { isCircle = true }

    companion object {
        @JvmStatic
        fun create(placeholder: Int) = ImageRequestOptions(placeholder)
    }
}
