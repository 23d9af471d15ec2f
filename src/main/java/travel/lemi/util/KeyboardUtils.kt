package travel.lemi.util

import android.app.Activity

/**
 * Tells listeners when the soft keyboard opens or closes, through the project's ChatKeyboardUtil.
 */
object KeyboardUtils {

    interface SoftKeyboardToggleListener {
        fun onToggleSoftKeyboard(isVisible: Boolean)
    }

    private val watchers = mutableListOf<ChatKeyboardUtil>()

    fun addKeyboardToggleListener(activity: Activity, listener: SoftKeyboardToggleListener) {
        watchers.add(ChatKeyboardUtil(activity).apply {
            setListener(object : ChatKeyboardUtil.KeyboardListener {
                override fun onKeyboardVisible(visible: Boolean) = listener.onToggleSoftKeyboard(visible)
            })
        })
    }

    /** ChatKeyboardUtil stays on the layout's observer; without its listener it reports nothing. */
    fun removeAllKeyboardToggleListeners() {
        watchers.forEach { it.setListener(null) }
        watchers.clear()
    }
}
