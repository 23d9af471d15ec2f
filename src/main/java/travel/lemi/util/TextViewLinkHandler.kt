/*
 * Turns a lifted finger on a TextView into a callback with the URL of the link under it, and
 * leaves all other touch actions to LinkMovementMethod.
 */
package travel.lemi.util

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

abstract class TextViewLinkHandler:LinkMovementMethod() {
    abstract fun onLinkClick(url:String)

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        // Touch coordinates move into text layout space by removing padding and adding scroll: x
        // 50 with padding 10 and scroll 0 becomes 40. The up event is consumed even when no link
        // is hit.
        if (event.action == MotionEvent.ACTION_UP) {
            var x = event.x.toInt()
            var y = event.y.toInt()

            x -= widget.getTotalPaddingLeft()
            y -= widget.getTotalPaddingTop()

            x += widget.getScrollX()
            y += widget.getScrollY()

            val layout = widget.getLayout()
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())

            val link: Array<URLSpan> = buffer.getSpans(off, off, URLSpan::class.java)
            if (link.isNotEmpty()) {
                val url = link[0].getURL()

                this.onLinkClick(url)
            }

            return true

        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
