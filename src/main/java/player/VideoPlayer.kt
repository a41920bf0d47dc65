/*
 * Wraps a VideoView that loops once prepared and tracks whether it is paused or released. It
 * starts paused until resume is called.
 */
package player

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.VideoView

/**
 * Plays one video, looping, in its own view.
 */
class VideoPlayer(context: Context, url: String) {
    private val videoView = VideoView(context).apply {
        setVideoURI(Uri.parse(url))
        // Looping is set on the MediaPlayer handed to the listener, once the video is ready to
        // play.
        setOnPreparedListener { it.isLooping = true }
    }
    var isPaused = true
        private set
    var isReleased = false
        private set

    fun getView(): View = videoView

    fun resume() {
        videoView.start()
        isPaused = false
    }

    fun pause() {
        videoView.pause()
        isPaused = true
    }

    fun release() {
        videoView.stopPlayback()
        isReleased = true
    }
}
