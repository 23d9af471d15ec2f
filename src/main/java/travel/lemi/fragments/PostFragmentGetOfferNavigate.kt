/*
 * Handles an offer tap by storing the tapped index in RELOAD_OFFERS and then navigating to the
 * coupon screen with the given string.
 */
package travel.lemi.fragments

import androidx.navigation.fragment.findNavController
import travel.lemi.util.navigateSafely
import travel.lemi.util.RELOAD_OFFERS

class PostFragmentGetOfferNavigate(private val fragment: PostFragment) : (String, Int) -> Unit {
    override fun invoke(it: String, i: Int) {
        // Stored first, so the index is already set when navigateSafely runs.
        RELOAD_OFFERS = i
        navigateSafely(
            fragment.findNavController(),
            PostFragmentDirections.postToCoupon(it, null)
        )
    }
}
