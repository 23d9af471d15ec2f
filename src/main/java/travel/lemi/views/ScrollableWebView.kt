/*
 * WebView that hands every change of its scroll offset to at most one callback. Setting a new
 * callback replaces the old one, and null stops the reports.
 */
package travel.lemi.views

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * A WebView that reports its scrolls to the callback set with setOnScrollChangedCallback.
 */
class ScrollableWebView : WebView {

    interface OnScrollChangedCallback {
        fun onScroll(x: Int, y: Int, oldx: Int, oldy: Int)
    }

    private var onScrollChangedCallback: OnScrollChangedCallback? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun setOnScrollChangedCallback(callback: OnScrollChangedCallback?) {
        onScrollChangedCallback = callback
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        // The WebView's own handling runs first, then the callback gets the new and old offsets.
        super.onScrollChanged(l, t, oldl, oldt)
        onScrollChangedCallback?.onScroll(l, t, oldl, oldt)
    }
}
