/*
 * Wraps NavController navigation so that an IllegalArgumentException is logged under the
 * SafeNavigation tag instead of propagating; other exceptions still propagate. The plain top-level
 * functions forward to the extension forms. isOnBackStack turns a failed getBackStackEntry into
 * false.
 */
package travel.lemi.util

import android.os.Bundle
import android.util.Log
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions

fun NavController.navigateSafely(directions: NavDirections) {
    try {
        this.navigate(directions)
    } catch (e: IllegalArgumentException) {
        // The exception message can be null, hence the fallback text.
        Log.e("SafeNavigation", e.message ?: "Unknown error")
    }
}

/**
 * The form most screens call: navigateSafely(findNavController(), directions).
 */
@JvmName("navigateSafelyWith")
fun navigateSafely(navController: NavController, direction: NavDirections) = navController.navigateSafely(direction)

/**
 * JvmName gives Java callers distinct names for the two top-level overloads.
 */
@JvmName("navigateSafelyTo")
fun navigateSafely(navController: NavController, resId: Int) = navController.navigateSafely(resId)

fun NavController.navigateSafely(resId: Int) {
    try {
        this.navigate(resId)
    } catch (e: IllegalArgumentException) {
        Log.e("SafeNavigation", e.message ?: "Unknown error")
    }
}

fun NavController.navigateSafely(
    resId: Int,
    args: Bundle?,
    navOptions: NavOptions?
) {
    try {
        this.navigate(resId, args, navOptions)
    } catch (e: IllegalArgumentException) {
        Log.e("SafeNavigation", e.message ?: "Unknown error")
    }
}

fun NavController.isOnBackStack(id: Int): Boolean {
    return try {
        // Only whether this throws matters, and the returned entry is discarded. Catching
        // Throwable makes any failure, not just a missing id, read as false.
        this.getBackStackEntry(id)
        true
    } catch (ignored: Throwable) {
        false
    }
}
