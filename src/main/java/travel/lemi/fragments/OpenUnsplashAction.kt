/*
 * Opens the Unsplash screen with a search query taken from the fragment's current list location.
 */
package travel.lemi.fragments

import androidx.navigation.fragment.findNavController
import travel.lemi.util.navigateSafely

class OpenUnsplashAction(private val fragment: ListFragment) : () -> Unit {

    override fun invoke() {
        val list = fragment.mList
        // A null list, or the location "Global" or "No places", falls back to the query "travel".
        val query = if (list == null || list.location == "Global" || list.location == "No places")
            "travel"
        else
            list.location

        navigateSafely(
            fragment.findNavController(),
            ListFragmentDirections.listToUnsplash(query)
        )
    }
}
