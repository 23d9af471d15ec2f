package travel.lemi.util.expansion

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * A container that shows or hides its content on toggle(); it starts collapsed.
 */
class ExpandableLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var isExpanded = false
        private set

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) getChildAt(i).visibility = View.GONE
    }

    fun toggle() {
        isExpanded = !isExpanded
        for (i in 0 until childCount) getChildAt(i).visibility = if (isExpanded) View.VISIBLE else View.GONE
    }
}
