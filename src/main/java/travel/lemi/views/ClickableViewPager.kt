/*
 * A ViewPager that reports taps to a listener. A gesture detector watches every touch. A confirmed
 * single tap calls onItemClick and a double tap calls onDoubleClick, each with the index of the
 * page shown at that moment. With no listener set, taps are ignored.
 */
package travel.lemi.views

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class ClickableViewPager : ViewPager {

    constructor(context: Context) : super(context) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setup()
    }

    private fun setup() {
        val gestureDetector = GestureDetector(context, TapGestureListener())
        setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
            // Returning false leaves the event unconsumed, so the pager still scrolls between
            // pages.
            false
        }
    }

    private inner class TapGestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Fires only after the double-tap window has passed, so a double tap never also triggers
         * onItemClick.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            mOnItemClickListener?.onItemClick(currentItem)
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            mOnItemClickListener?.onDoubleClick(currentItem)
            return true
        }
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
        fun onDoubleClick(position: Int)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }

    private var mOnItemClickListener: OnItemClickListener? = null

}
