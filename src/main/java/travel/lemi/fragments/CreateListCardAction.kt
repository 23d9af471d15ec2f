/*
 * Navigates from the post screen to list settings in CREATE_AND_ADD_CARD mode, passing the given
 * card's _id as cardID.
 */
package travel.lemi.fragments

import androidx.navigation.fragment.findNavController
import travel.lemi.models.Card
import travel.lemi.models.ListSettingsMode
import travel.lemi.util.navigateSafely

private class CreateListCardAction(
    private val fragment: PostFragment,
    private val card: Card
) : () -> Unit {
    override fun invoke() {
        // The card id is read when the action is called, not when it is built.
        fragment.findNavController().navigateSafely(
            PostFragmentDirections.postToListSettings(
                ListSettingsMode.CREATE_AND_ADD_CARD,
                cardID = card._id
            )
        )
    }
}
