package travel.lemi.util

import android.widget.TextView

/**
 * True when the laid-out text is cut short with an ellipsis; false before the first layout.
 */
val TextView.isEllipsized: Boolean
    get() = layout?.let { l -> (0 until l.lineCount).any { l.getEllipsisCount(it) > 0 } } ?: false
