/*
 * Turns web addresses in a TextView into clickable spans that send taps to a supplied callback.
 * getTransformation runs Linkify on the view, then replaces each resulting URLSpan with a
 * CustomTabsURLSpan that has the same URL and range. A click then calls onTapLink instead of the
 * default URL handling, and clicks are ignored while the view has a tag.
 */
package travel.lemi.util

import android.graphics.Rect
import android.text.Spannable
import android.text.Spanned
import android.text.method.TransformationMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView

public class LinkTransformationUtil(val onTapLink: (url: String) -> Unit) :
    TransformationMethod {
    override fun getTransformation(source: CharSequence, view: View): CharSequence {
        var bsource = source

        if (view is TextView) {
            val tv = view
            // Linkify works on the view's current text, not on source. So when that text is
            // Spannable it is what gets returned; otherwise source comes back unchanged.
            Linkify.addLinks(tv, Linkify.WEB_URLS)
            if (tv.text != null && tv.text is Spannable) {
                val text = tv.text as Spannable
                val spans = text.getSpans(
                    0, tv.length(),
                    URLSpan::class.java
                )
                for (span in spans.reversed()) {
                    val start = text.getSpanStart(span)
                    val end = text.getSpanEnd(span)
                    val url = span.getURL()
                    text.removeSpan(span)
                    text.setSpan(
                        CustomTabsURLSpan(url, onTapLink),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                bsource = text
            }
        }
        return bsource
    }

    override fun onFocusChanged(
        view: View?,
        sourceText: CharSequence?,
        focused: Boolean,
        direction: Int,
        previouslyFocusedRect: Rect?
    ) {
        // do nothing
    }

    inner class CustomTabsURLSpan(
        url: String?,
        val onTapLink: (url: String) -> Unit
    ) : URLSpan(url) {
        override fun onClick(widget: View) {
            // Taps are only forwarded while the view carries no tag
            if (widget.getTag() == null) {
                val url = getURL()
                onTapLink(url)
            }
        }
    }
}
