/*
 * Shows a post's media as pages of a ViewPager2. Each url ending in .mp4 becomes a VideoPlayer's
 * view and every other url an ImageView. setImages may be called before or after the view exists:
 * it stores the work as a closure and runs it at once if the view is there, and initView runs it
 * when the view is made. The first video's player is kept for getPlayer and released in
 * onDestroyView.
 */
package cn.melrenia.qjm.ui.fragment.widget

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cn.melrenia.qjm.R
import cn.melrenia.qjm.common.ImageLoader
import cn.melrenia.qjm.ui.base.BaseFragment
import player.VideoPlayer

/**
 * The post's slides: images, and videos (.mp4) played by a VideoPlayer.
 */
class BannerWidgetFragment : BaseFragment() {
    override val layoutId: Int
        get() = R.layout.widget_banner

    private var player: VideoPlayer? = null
    private var showSlides: (() -> Unit)? = null

    /** The first video's player, or null. */
    fun getPlayer(): VideoPlayer? = player

    /**
     * Shows the slides, once the view is there; an image tapped calls onClick with its position
     * as its tag.
     *
     * @param autoPlay whether a video starts at once
     */
    fun setImages(images: List<String>, onClick: View.OnClickListener, autoPlay: Boolean) {
        // Kept rather than run only once, so a view created later, or created again, still gets
        // the slides.
        showSlides = { showSlides(images, onClick, autoPlay) }
        if (view != null) showSlides?.invoke()
    }

    override fun initView(savedInstanceState: android.os.Bundle?) {
        super.initView(savedInstanceState)
        showSlides?.invoke()
    }

    private fun showSlides(images: List<String>, onClick: View.OnClickListener, autoPlay: Boolean) {
        val slides = images.mapIndexed { position, url ->
            if (url.endsWith(".mp4")) {
                // Only the first video becomes player, the one getPlayer returns and onDestroyView
                // releases; with autoPlay each video starts as soon as it is made.
                VideoPlayer(requireContext(), url).also { if (player == null) player = it }.apply { if (autoPlay) resume() }.getView()
            } else {
                ImageView(requireContext()).apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    // The position is the tag, so one shared listener can tell which image was
                    // tapped; for example, the third url gives tag 2, even if earlier urls are
                    // videos.
                    tag = position
                    setOnClickListener(onClick)
                    ImageLoader.loadFrom(this, url)
                }
            }
        }
        rootView.findViewById<ViewPager2>(R.id.banner_pager).adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = slides.size
            // Each position is its own view type, so onCreateViewHolder receives the position as
            // viewType and wraps the one view made for that slide; nothing is rebound afterwards.
            override fun getItemViewType(position: Int) = position
            // The -1, -1 layout params are MATCH_PARENT, which ViewPager2 requires of every page.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                slides[viewType].apply { layoutParams = RecyclerView.LayoutParams(-1, -1) }
            ) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        player?.release()
    }
}
