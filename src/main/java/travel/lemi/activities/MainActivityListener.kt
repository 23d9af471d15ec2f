package travel.lemi.activities

import android.app.Activity
import android.os.Bundle
import androidx.navigation.Navigation
import travel.lemi.R
import travel.lemi.fragments.ListFragmentArgs
import travel.lemi.fragments.PostFragmentDirections
import travel.lemi.models.Card
import travel.lemi.models.Genre

/**
 * Lets other code update the main activity's city, title and popup, and forward profile taps.
 */
interface MainActivityListener {
    fun updateCity(city: String)
    fun updateTitle(title: String)
    fun profileButtonTapped()
    fun refreshUniversalPopup()

    // From the post screen: recommend the given card (a list holding it), or start a new recommendation.
    fun recommend(item: Any? = null) {
        val card = (item as? List<*>)?.firstOrNull() as? Card
        Navigation.findNavController(this as Activity, R.id.nav_host_fragment)
            .navigate(PostFragmentDirections.postToCreatePostDetails(null, Genre.RECOMMENDATION.value, card, false))
    }

    // Opens the list whose id is under "list" in b.
    fun viewList(b: Bundle) {
        val listId = b.getString("list") ?: return
        Navigation.findNavController(this as Activity, R.id.nav_host_fragment)
            .navigate(R.id.listFragment, ListFragmentArgs(listId, null).toBundle())
    }
}
