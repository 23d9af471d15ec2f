/*
 * Assembles a Post from the constructor list's per-card maps and the visible list's photos, then
 * navigates from the list screen to the post screen. The constructor list supplies the user,
 * writeup, genre, language and link metadata, while the fragment supplies the date metadata and
 * the nav controller.
 */
package travel.lemi.fragments

import androidx.navigation.fragment.findNavController
import travel.lemi.models.Card
import travel.lemi.models.Genre
import travel.lemi.models.LemiList
import travel.lemi.models.Post
import travel.lemi.util.navigateSafely

/**
 * Builds a Post from a card and opens the post screen; numPics, numLikes, numRemarks, hasInteracted
 * and myLiked are not carried.
 */
class CreatePostAction(
    private val list: LemiList,
    private val fragment: ListFragment
) : (Card, Int, Int, Int, Boolean, Boolean, LemiList) -> Unit {

    override fun invoke(
        card: Card,
        numPics: Int,
        numLikes: Int,
        numRemarks: Int,
        hasInteracted: Boolean,
        myLiked: Boolean,
        visibleList: LemiList
    ) {
        val user = list.user
        val writeup = list.writeupFor(card._id)
        // A null genre map or a card with no entry falls back to WISHLIST.
        val genre = list.genresById?.get(card._id) ?: Genre.WISHLIST
        // Missing metadata or no date for this card gives an empty date string.
        val date = (fragment.mMeta?.dates_by_id?.get(card._id)) ?: ""
        // Photos come from visibleList, not the constructor list, and a missing entry gives an
        // empty list.
        val selectedPhotos = visibleList.userPhotosById?.get(card._id).orEmpty()

        val post = Post(
            _id = card._id,
            user = user,
            relatedCollection = list,
            relatedCard = card,
            writeup = writeup,
            genre = genre,
            date = date,
            pictures = selectedPhotos,
            lang = list.langsById?.get(card._id),
            linkMetas = list.linkMetasById?.get(card._id)
        )
        navigateSafely(
            fragment.findNavController(),
            ListFragmentDirections.listToPost(
                post,
                null
            )
        )
    }
}
