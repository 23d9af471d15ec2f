package travel.lemi.util

import android.view.View

// Shows (slides in) or hides (slides out) a bar docked at the bottom of the screen. The bar stays
// visible until it has slid out, and a slide-out already under way is not started again.
fun slideBottom(show: Boolean, view: View) {
    if (!show && view.translationY != 0f) return
    if (show) view.visibility = View.VISIBLE
    view.translationY = if (show) view.height.toFloat() else 0f
    view.animate().translationY(if (show) 0f else view.height.toFloat())
        .withEndAction { if (!show) view.visibility = View.GONE }
}

// Shows (slides in) or hides (slides out) a bar docked at the top of the screen.
fun slideTop(show: Boolean, view: View) {
    if (!show && view.translationY != 0f) return
    if (show) view.visibility = View.VISIBLE
    view.translationY = if (show) -view.height.toFloat() else 0f
    view.animate().translationY(if (show) 0f else -view.height.toFloat())
        .withEndAction { if (!show) view.visibility = View.GONE }
}
