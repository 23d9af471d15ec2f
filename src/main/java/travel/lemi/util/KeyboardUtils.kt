package travel.lemi.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Tells listeners when the soft keyboard opens or closes, judged from how much of the activity's
 * content view the window leaves visible.
 */
object KeyboardUtils {

    interface SoftKeyboardToggleListener {
        fun onToggleSoftKeyboard(isVisible: Boolean)
    }

    private class Watcher(val root: View, val listener: SoftKeyboardToggleListener) :
        ViewTreeObserver.OnGlobalLayoutListener {
        var visible: Boolean? = null
        override fun onGlobalLayout() {
            val r = Rect()
            root.getWindowVisibleDisplayFrame(r)
            val now = root.rootView.height - r.height() > root.rootView.height * 0.15
            if (visible != now) {
                visible = now
                listener.onToggleSoftKeyboard(now)
            }
        }
    }

    private val watchers = mutableListOf<Watcher>()

    fun addKeyboardToggleListener(activity: Activity, listener: SoftKeyboardToggleListener) {
        val root = activity.findViewById<View>(android.R.id.content)
        val watcher = Watcher(root, listener)
        root.viewTreeObserver.addOnGlobalLayoutListener(watcher)
        watchers.add(watcher)
    }

    fun removeAllKeyboardToggleListeners() {
        watchers.forEach { it.root.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        watchers.clear()
    }
}
