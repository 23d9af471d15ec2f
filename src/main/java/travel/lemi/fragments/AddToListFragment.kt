/*
 * Reuses the base search screen to pick a place and add it to the list passed in the navigation
 * arguments. Creating the view logs two analytics events, fixes the search to places with the tab
 * strip hidden, and runs the last query. Choosing a place fetches the list's metadata. If the card
 * already has a date there, the screen just goes back. Otherwise the list's card ids plus the new
 * one are sent, and the screen goes back on success. Most native callbacks from the base class are
 * left empty; the rest navigate to city search or to adding an online or custom place.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.navigation.fragment.findNavController
import com.google.android.material.tabs.TabLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.TimerTask
import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.models.ListMeta
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.navigateSafely

class AddToListFragment : BaseSearchFragment() {
    private var tabs: TabLayout? = null
    private var meta: ListMeta? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        FindsAnalytics.logEvent("view_add_screen")
        FindsAnalytics.logEvent("view_add_screen_loggedin")

        // Called before super.onCreateView, so the flag is already set while the base class builds
        // its view.
        setIncludeDestinations(false);
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // tabs is a field that outlives the view, so a non-null value means this instance has
        // already been set up once. In that case it returns without hiding tabs or searching
        // again.
        if (tabs != null) {
            return view
        }

        if (view?.findViewById<TabLayout>(R.id.tabs) != null) {
            tabs = view.findViewById<TabLayout>(R.id.tabs)
        }

        setSearchTab(SearchTab.PLACES)
        view?.findViewById<TabLayout>(R.id.tabs)?.visibility = View.GONE

        // Runs lastQuery at once against the current tab's id, so the screen opens with results
        // rather than empty.
        search(lastQuery, searchTab.id)

        return view
    }

    override fun onNativeProduct(productId: String, userId: String) {
    }

    companion object {
        private const val TAG = "AddToListFragment"
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val search = menu.findItem(R.id.action_search)

        val searchView = search?.actionView as? SearchView
        searchView?.queryHint = getString(R.string.search_for_places)
    }

    override fun onNavigateToList(listId: String, cardId: String?) {
    }

    override fun onNativeExhibition(id: String) {
    }

    override fun onNativePromo(id: String) {
    }

    override fun onNativeGoMap(lat: Double, lng: Double) {
    }

    override fun onNativeUser(username: String) {
    }

    override fun onNativeCreateList(name: String) {
    }

    override fun onNativeGoLists(cityId: String, name: String) {

    }

    /**
     * The requested type is ignored and the tab is forced back to places. The new search runs
     * after 200 ms on a one-shot, non-daemon Timer that cancels itself inside the task. The search
     * is posted to the UI thread because TimerTask runs on the timer's own thread.
     */
    override fun onNativeSwitchType(type: String) {
        setSearchTab(SearchTab.PLACES)
        val timer = Timer("Delay", false)
        timer.schedule(object : TimerTask() {
            override fun run() {
                timer.cancel()
                activity?.runOnUiThread {
                    search(lastQuery, searchTab.id)
                }
            }
        }, 200)
    }

    /**
     * Waits 200 ms the same way as onNativeSwitchType, then opens city search with the fixed
     * argument "search" on the UI thread.
     */
    override fun onNativeNarrow() {
        val timer = Timer("Delay", false)
        timer.schedule(object : TimerTask() {
            override fun run() {
                timer.cancel()
                activity?.runOnUiThread {
                    findNavController().navigateSafely(
                            AddToListFragmentDirections.addToListToCitySearch("search")
                    )
                }
            }
        }, 200)
    }

    /**
     * Passes the typed text, false and the target list from this screen's arguments. With no
     * arguments, the empty Bundle makes fromBundle throw IllegalArgumentException.
     */
    override fun onNativeAdd(text: String) {
        activity?.runOnUiThread {
            findNavController().navigateSafely(
                    AddToListFragmentDirections.addToListToAddOnlinePlace(text, false,
                        AddToListFragmentArgs.fromBundle(
                                arguments ?: Bundle()
                        ).list
                    )
            )
        }
    }

    override fun onPlaceAdd(text: String) {
        activity?.runOnUiThread {
            findNavController().navigateSafely(
                    AddToListFragmentDirections.addToListToCustomLocation(false, text)
            )
        }
    }

    /**
     * Returns silently when there is no auth token. The request runs on the io scheduler and
     * delivers on the main thread, and the subscription is kept in calls with the other requests.
     */
    private fun getMeta(list: LemiList, card: Card) {
        val authToken: String = Auth.getToken(context) ?: return
        calls.add(
                ApiManager.getCollectionMeta(authToken, list._id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { listMeta: ListMeta? ->
                                    renderListMeta(
                                            listMeta, card, list
                                    )
                                }
                        ) { throwable: Throwable -> showError(throwable.message) }
        )
    }

    private fun renderListMeta(listMeta: ListMeta?, card: Card, list: LemiList) {
        meta = listMeta

        var date: String = ""
        // The date is looked up in dates_by_id by the card's id; a missing entry leaves date
        // empty.
        if (listMeta?.dates_by_id?.get(card._id) != null) {

            date = listMeta.dates_by_id!![card._id]!!
        }

        // A card the list already holds has a date and is not added again.
        if (date.isNotEmpty()) {
            findNavController().navigateUp()
            return
        }
        val token = Auth.getToken(context) ?: return
        // For example, list cards [a, b] plus card c are sent as "a,b,c". distinct() drops a
        // repeat, so adding b gives "a,b".
        val cardIds = (list.cards?.map { it._id } ?: emptyList()) + card._id
        calls.add(
                ApiManager.changeListCards(token, list._id, cardIds.distinct().joinToString(","))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ findNavController().navigateUp() }) { throwable: Throwable -> showError(throwable.message) }
        )
    }

    /**
     * Prints the message to standard output and also shows it as a short toast.
     */
    private fun showError(message: String?) {
        println(message)
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Only checks that the base class's lists is non-empty; its first element is not used. The
     * target list comes from the navigation arguments, and isNativePlace is ignored.
     */
    override fun onPlaceInteraction(card: Card, isNativePlace: Boolean) {
        lists.firstOrNull() ?: run {
            showError(getString(R.string.you_have_no_lists))

            return
        }

        getMeta(AddToListFragmentArgs.fromBundle(arguments ?: Bundle()).list, card)
    }
}
