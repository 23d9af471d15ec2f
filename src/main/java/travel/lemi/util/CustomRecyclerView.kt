/*
 * A RecyclerView with a switch that, when off, consumes every ACTION_MOVE before children or
 * scroll handling see it, and reports a vertical scroll range of 0.
 */
package travel.lemi.util

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class CustomRecyclerView : RecyclerView {
    /**
     * A null context throws NullPointerException here because of the non-null assertion.
     */
    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context!!, attrs, defStyle)

    var isHorizontalScrollingEnabled = true
        private set

    fun enableHorizontalScroll(enabled: Boolean) {
        isHorizontalScrollingEnabled = enabled
    }

    override fun computeVerticalScrollRange(): Int {
        return if (isHorizontalScrollingEnabled) super.computeVerticalScrollRange() else 0
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return if (!isHorizontalScrollingEnabled && ev.action == MotionEvent.ACTION_MOVE) true else super.dispatchTouchEvent(ev)
    }
}
