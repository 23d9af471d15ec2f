package travel.lemi.util

import android.view.View
import android.view.ViewGroup

// Expands (shows) or collapses (hides) a section, as ProfileFragment and UserFragment's "see more" toggle calls it.
object ViewAnimationUtils {
    fun expand(view: View) {
        view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        view.visibility = View.VISIBLE
        view.requestLayout()
    }

    fun collapse(view: View) {
        view.visibility = View.GONE
    }
}
