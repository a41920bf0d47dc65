/*
 * Replacement for XPopup's image viewer (not served by any registry): the images full screen,
 * one a page.
 */
package com.lxj.xpopup.core

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener
import com.lxj.xpopup.util.SmartGlideImageLoader

/**
 * Shows the urls full screen, one per ViewPager2 page, each loaded by loader; opens at position
 * and reports each newly selected page to listener, which may set srcView through updateSrcView.
 */
class ImageViewerPopupView(
    context: Context,
    srcView: ImageView,
    position: Int,
    private val urls: List<Any>,
    listener: OnSrcViewUpdateListener,
    private val loader: SmartGlideImageLoader
) : BasePopupView(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
    /** The view the current image stands for on the page. */
    var srcView: ImageView = srcView
        private set
    private val pager = ViewPager2(context)

    init {
        pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = urls.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(ImageView(parent.context).apply { layoutParams = RecyclerView.LayoutParams(-1, -1) }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
                loader.loadImage(position, urls[position], holder.itemView as ImageView)
        }
        pager.setCurrentItem(position, false)
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = listener.onSrcViewUpdate(this@ImageViewerPopupView, position)
        })
        setContent(pager)
    }

    /** Updates the source view. */
    fun updateSrcView(view: ImageView) {
        srcView = view
    }
}
