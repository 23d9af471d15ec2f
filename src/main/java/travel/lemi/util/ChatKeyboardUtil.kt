/*
 * Detects the soft keyboard by watching the content view's height on every global layout. The
 * first pass only records a baseline height. After that, a shrink of more than 100 px reports the
 * keyboard as visible and a growth of more than 100 px reports it as hidden, and each report
 * resets the baseline.
 */
package travel.lemi.util

import android.app.Activity
import android.view.View
import android.view.ViewTreeObserver

class ChatKeyboardUtil(activity: Activity) : ViewTreeObserver.OnGlobalLayoutListener {

    private lateinit var mRootView: View
    private var mVisible = false
    private var mHeight = 0

    private var mListener: KeyboardListener? = null

    interface KeyboardListener {
        fun onKeyboardVisible(visible: Boolean)
    }

    init {
        try {
            mRootView = activity.window.decorView.findViewById(android.R.id.content)
            mRootView.viewTreeObserver.addOnGlobalLayoutListener(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun setListener(listener: KeyboardListener?) {
        mListener = listener
    }

    override fun onGlobalLayout() {
        if (mHeight == 0) {
            mHeight = mRootView.measuredHeight
            return
        }

        // With no listener set, layouts are ignored and the baseline stays where it was.
        mListener ?: return

        val newHeight = mRootView.height
        if (!mVisible && mHeight > newHeight + 100) {
            mVisible = true
            mListener?.onKeyboardVisible(true)
            mHeight = newHeight
        } else if (mVisible && mHeight < newHeight - 100) {
            mVisible = false
            mListener?.onKeyboardVisible(false)
            mHeight = newHeight
        }
    }
}
