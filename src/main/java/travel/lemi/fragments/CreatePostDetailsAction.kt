/*
 * Clears the shared selection globals, reduces the card's stored genre to one of three values, and
 * navigates to the post-details creation screen.
 */
package travel.lemi.fragments

import androidx.navigation.fragment.findNavController
import travel.lemi.models.Card
import travel.lemi.models.Genre
import travel.lemi.models.LemiList
import travel.lemi.util.SELECT_LIST
import travel.lemi.util.SELECT_NAME
import travel.lemi.util.navigateSafely

class CreatePostDetailsAction(
    private val list: LemiList,
    private val fragment: ListFragment
) : (Card, Boolean, Int) -> Unit {

    override fun invoke(card: Card, fromCopy: Boolean, journal_id: Int) {
        // Both globals are reset on every invocation, before the genre lookup.
        SELECT_NAME = ""
        SELECT_LIST = -1

        // A null map or missing entry turns into the string "null" through toString, so it lands
        // in the else branch as RECOMMENDATION.
        val genreRaw = list.genresById?.get(card._id).toString().lowercase()
        val genre = when (genreRaw) {
            Genre.WISHLIST.value -> Genre.WISHLIST.value
            Genre.MEMORY.value -> Genre.MEMORY.value
            else -> Genre.RECOMMENDATION.value
        }

        navigateSafely(
            fragment.findNavController(),
            ListFragmentDirections.listToCreatePostDetails(
                null,
                genre,
                card,
                false,
                list,
                true,
                fromCopy
            )
        )
    }
}
