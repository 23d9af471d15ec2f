package travel.lemi.util

import android.view.View

// Shows (slides in) or hides (slides out) a bar docked at the bottom of the screen.
fun slideBottom(show: Boolean, view: View) {
    view.visibility = if (show) View.VISIBLE else View.GONE
    view.translationY = if (show) view.height.toFloat() else 0f
    view.animate().translationY(if (show) 0f else view.height.toFloat())
}

// Shows (slides in) or hides (slides out) a bar docked at the top of the screen.
fun slideTop(show: Boolean, view: View) {
    view.visibility = if (show) View.VISIBLE else View.GONE
    view.translationY = if (show) -view.height.toFloat() else 0f
    view.animate().translationY(if (show) 0f else -view.height.toFloat())
}
