// Stand-in for com.stfalcon.imageviewer (StfalconImageViewer), which is not served here: show() opens a
// full-screen Dialog with a ViewPager of ImageViews, each filled by the app's loader, starting at the given
// position.
package com.stfalcon.imageviewer

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class StfalconImageViewer<T> private constructor(
    context: Context,
    private val images: List<T>,
    private val loader: (ImageView, T) -> Unit,
    startPosition: Int
) {
    private val pager = ViewPager(context)
    private val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)

    init {
        pager.setBackgroundColor(Color.BLACK)
        pager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = images.size

            override fun isViewFromObject(view: View, item: Any): Boolean = view === item

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // Each page is a plain ImageView shown FIT_CENTER, with no pinch zoom and no
                // swipe-to-dismiss, unlike the library's viewer, which lets the user zoom an image
                // and drag it away to close.
                val imageView = ImageView(container.context)
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                loader(imageView, images[position])
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                container.removeView(item as View)
            }
        }
        pager.currentItem = startPosition
        dialog.setContentView(pager)
    }

    /** Test hook: the position of the image on show. */
    fun currentPosition(): Int = pager.currentItem

    class Builder<T>(
        private val context: Context,
        private val images: List<T>,
        private val imageLoader: (ImageView, T) -> Unit
    ) {
        private var startPosition = 0

        fun withStartPosition(position: Int): Builder<T> {
            startPosition = position
            return this
        }

        fun show(): StfalconImageViewer<T> {
            val viewer = StfalconImageViewer(context, images, imageLoader, startPosition)
            viewer.dialog.show()
            return viewer
        }
    }
}
