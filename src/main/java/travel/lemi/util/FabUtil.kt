package travel.lemi.util

import android.view.View

/**
 * Turns the create button to a cross (45°) when rotate is true and back otherwise; returns rotate,
 * which callers keep as the button's state.
 */
fun View.rotateFab(rotate: Boolean): Boolean {
    animate().setDuration(200).rotation(if (rotate) 45f else 0f)
    return rotate
}
