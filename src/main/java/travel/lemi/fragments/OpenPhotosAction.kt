/*
 * Opens the photos screen from the post details screen, passing the fragment's card as the
 * argument. Nothing happens when the card is null.
 */
package travel.lemi.fragments

import androidx.navigation.fragment.findNavController
import travel.lemi.util.navigateSafely

internal class OpenPhotosAction(private val fragment: CreatePostDetailsFragment) : () -> Unit {
    override fun invoke() {
        fragment.card?.let {
            val action = CreatePostDetailsFragmentDirections.createPostDetailsToLemiPhotos(it)
            fragment.findNavController().navigateSafely(action)
        }
    }
}
