/*
 * Runs the search screen on top of BaseSearchFragment. It picks the starting tab from the
 * navigation arguments, builds the view once and keeps it, and reruns the last query whenever a
 * tab is selected or reselected. The overridden callbacks in the native events region turn result
 * taps into navigation, most of them wrapping the work in runOnUiThread. A tap on a place loads
 * the most recently updated list and then its metadata, one after the other, to build a Post
 * before opening it, and a flag lets only one such load run at a time. City picks go to an
 * activity-scoped view model that other screens in the same activity share.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.tabs.TabLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.TimerTask
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.api.Identity
import travel.lemi.models.Card
import travel.lemi.models.City
import travel.lemi.models.Genre
import travel.lemi.models.ListSettingsMode
import travel.lemi.models.Post
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.hideKeyboard
import travel.lemi.util.navigateSafely
import travel.lemi.viewmodels.ListCityViewModel

class SearchFragment : BaseSearchFragment() {
    lateinit var rootView: View
    private lateinit var tabs: TabLayout
    /**
     * Set while the collection-then-meta load for a place tap is running. onPlaceInteraction
     * ignores non-native taps until a success or error handler clears it. It is reset each time
     * the view is built fresh.
     */
    private var isOnPlaceInteractionInvoked = false
    /**
     * Scoped to the activity rather than the fragment, so the city selected in onNativeGoLists
     * outlives this screen.
     */
    private val model: ListCityViewModel by lazy {
        ViewModelProvider(requireActivity())[ListCityViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Both events are logged on every onCreateView call, including when the cached view is
        // returned below, so they count each time the screen is shown and not only when it is
        // built.
        FindsAnalytics.logEvent("view_add_tab")

        FindsAnalytics.logEvent("view_add_tab_loggedin")

        // The fragment keeps its view across returns from other screens. Returning early here
        // keeps the tab setup and listener registration below from running again, which would
        // attach a second tab listener.
        if (this::rootView.isInitialized) {
            return rootView
        }

        isOnPlaceInteractionInvoked = false
        setIncludeDestinations(true)

        // Open the tab requested in the arguments ("people", "market" or "places")
        val type = SearchFragmentArgs.fromBundle(arguments ?: Bundle()).openTab
        // Only the people, market and places ids are mapped. Any other value, including a missing
        // argument, leaves searchTab as the base class already holds it.
        if (type == SearchTab.PEOPLE.id) {
            searchTab = SearchTab.PEOPLE
        } else if (type == SearchTab.MARKET.id) {
            searchTab = SearchTab.MARKET
        } else if (type == SearchTab.PLACES.id) {
            searchTab = SearchTab.PLACES
        }

        // The base class inflates the layout, and its result is cached in rootView, which every
        // later step reads.
        super.onCreateView(inflater, container, savedInstanceState)?.let { rootView = it }
        // Skips the tab binding when tabs are already bound, unless MainActivity's
        // didTapFollowUser flag is set. In that case the binding runs again and the flag is
        // cleared at the end.
        if (this::tabs.isInitialized && !(activity as MainActivity).didTapFollowUser) return rootView

        // Assigned only when the layout actually contains R.id.tabs.
        if (rootView.findViewById<TabLayout>(R.id.tabs) != null) tabs = rootView.findViewById(R.id.tabs)

        // This runs before the listener is attached, so selecting the starting tab here neither
        // logs a tab tap nor starts a search.
        tabs.selectTab(tabs.getTabAt(searchTab.position), true)

        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                hideKeyboard(viewOfLayout)
                // Maps the tab's position back to a SearchTab and logs the matching event. A
                // position that matches no case keeps the previous searchTab.
                if (tab?.position == SearchTab.ALL.position) {
                    FindsAnalytics.logEvent("search_tab_tap_all")
                    searchTab = SearchTab.ALL
                } else if (tab?.position == SearchTab.PLACES.position) {
                    FindsAnalytics.logEvent("search_tab_tap_places")
                    searchTab = SearchTab.PLACES
                } else if (tab?.position == SearchTab.MARKET.position) {
                    FindsAnalytics.logEvent("search_tab_tap_market")
                    searchTab = SearchTab.MARKET
                } else if (tab?.position == SearchTab.PEOPLE.position) {
                    FindsAnalytics.logEvent("search_tab_tap_people")
                    searchTab = SearchTab.PEOPLE
                } else if (tab?.position == SearchTab.POSTS.position) {
                    FindsAnalytics.logEvent("search_tab_tap_posts")
                    searchTab = SearchTab.POSTS
                } else if (tab?.position == SearchTab.LISTS.position) {
                    FindsAnalytics.logEvent("search_tab_tap_lists")
                    searchTab = SearchTab.LISTS
                }
                // Reruns the previous query text against the newly chosen tab's id.
                search(lastQuery, searchTab.id)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                // Tapping the current tab again repeats the search without logging a tab event.
                search(lastQuery, searchTab.id)
            }

        })

        (activity as MainActivity).didTapFollowUser = false

        return rootView
    }

    // region native events
    override fun onNativeUser(username: String) {
        activity?.runOnUiThread {
            // Auth.isMe yields three cases. Another user's name opens their page, and both "me"
            // cases open the profile, with the flag set to true only for the personal identity.
            when (Auth.isMe(requireContext(), username)) {
                Identity.NOT_ME -> findNavController().navigateSafely(
                    SearchFragmentDirections.searchToUser(
                        username = username
                    )
                )
                Identity.IS_ME -> findNavController().navigateSafely(
                    SearchFragmentDirections.searchToProfile(false)
                )
                Identity.IS_ME_PERSONAL -> findNavController().navigateSafely(
                    SearchFragmentDirections.searchToProfile(true)
                )
            }
        }
    }

    override fun onNavigateToList(listId: String, cardId: String?) {
        activity?.runOnUiThread {
            // Opens the list, optionally focused on cardId, with the remaining arguments fixed at
            // false, null and null.
            return@runOnUiThread findNavController().navigateSafely(
                SearchFragmentDirections.searchToList(
                    listId,
                    cardId,
                    false,
                    null,
                    null
                )
            )
        }
    }

    override fun onNativeExhibition(id: String) {
        activity?.runOnUiThread {
            return@runOnUiThread findNavController().navigateSafely(
                SearchFragmentDirections.searchToExhibitionDetails(
                    id,
                    null
                )
            )
        }
    }

    override fun onNativeSwitchType(type: String) {
        when (type) {
            "market" -> searchTab = SearchTab.MARKET
            "places" -> searchTab = SearchTab.PLACES
            "peopleyoumayknow" -> searchTab = SearchTab.PEOPLE
            "lists" -> searchTab = SearchTab.LISTS
            "posts" -> searchTab = SearchTab.POSTS
        }
        // A one-shot timer waits 200 ms and then selects the tab on the UI thread. The selection
        // fires the tab listener, which logs the tap and reruns the search. An unknown type, or a
        // type that maps to the current tab, reselects the current tab, so onTabReselected repeats
        // the search.
        Timer("Delay", false).schedule(object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread { viewOfLayout.findViewById<TabLayout>(R.id.tabs).selectTab(viewOfLayout.findViewById<TabLayout>(R.id.tabs).getTabAt(searchTab.position), true) }
            }
        }, 200L)
    }

    override fun onNativeNarrow() {
        activity?.runOnUiThread {
            return@runOnUiThread findNavController().navigateSafely(
                SearchFragmentDirections.searchToCitySearch(location = "search")
            )
        }
    }

    override fun onPlaceAdd(text: String) {
        activity?.runOnUiThread {
            return@runOnUiThread findNavController().navigateSafely(
                SearchFragmentDirections.searchToCustomLocation(
                    isSearch = true,
                    placeName = text
                )
            )
        }
    }

    override fun onNativeProduct(productId: String, userId: String) {
        activity?.runOnUiThread {
            // Uses plain navigate instead of navigateSafely, and userId is not passed on.
            return@runOnUiThread findNavController().navigate(
                SearchFragmentDirections.searchToProductDetails(
                    id = productId
                )
            )
        }
    }

    override fun onNativePromo(id: String) {
        activity?.runOnUiThread {
            return@runOnUiThread findNavController().navigate(
                SearchFragmentDirections.searchToCoupon(
                    id,
                    null
                )
            )
        }
    }

    override fun onPlaceInteraction(card: Card, isNativePlace: Boolean) {
        // Native places skip the network load and open with the card alone.
        if (isNativePlace) {
            proceedWithJustCard(card = card)
            return
        }

        if (this.isOnPlaceInteractionInvoked) return

        // With no lists to draw a writeup, genre or photos from, the card is opened on its own.
        if (this.lists.isEmpty()) {
            proceedWithJustCard(card)
            return
        }

        // Sorting by updated in ascending order and then reversing puts the newest first. For
        // example, updated values 3, 9 and 5 become 9, 5 and 3, so the list updated at 9 supplies
        // the post data.
        val latestList = this.lists.sortedBy { it.updated }.reversed().first()

        // Without a token the method returns before the flag is set, so no request is made and
        // later taps are still handled.
        val token = Auth.getToken(context) ?: return

        this.isOnPlaceInteractionInvoked = true

        // The collection request completes before the meta request starts. Each is subscribed on
        // the io scheduler and observed on the main thread, and both disposables go into calls.
        // Every success and error path clears the in-flight flag.
        calls.add(
            ApiManager.getCollection(token, latestList._id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ collection ->
                    calls.add(
                        ApiManager.getCollectionMeta(token, latestList._id)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ meta ->
                                isOnPlaceInteractionInvoked = false
                                val user = collection.user
                                val writeup = collection.writeupFor(card._id)
                                // Defaults when the list holds no entry for this card: the genre
                                // falls back to WISHLIST, the saved date to an empty string and
                                // the photos to an empty list.
                                val genre = collection.genresById?.get(card._id) ?: Genre.WISHLIST
                                val savedDate = meta?.dates_by_id?.get(card._id) ?: ""
                                val photos = collection.userPhotosById?.get(card._id) ?: listOf()

                                val post = Post(
                                    _id = card._id,
                                    user = user,
                                    relatedCollection = collection,
                                    relatedCard = card,
                                    writeup = writeup,
                                    genre = genre,
                                    date = savedDate,
                                    pictures = photos
                                )

                                // Results are already observed on the main thread. activity?.
                                // skips navigation if the fragment has lost its activity by the
                                // time meta arrives.
                                activity?.runOnUiThread {
                                    findNavController().navigateSafely(SearchFragmentDirections.searchToPost(post, null, null, true))
                                }
                            }, { error ->
                                isOnPlaceInteractionInvoked = false
                                println(error.message)
                                // A failed meta request shows the generic error, while a failed
                                // collection request toasts the error's own message.
                                showGenericError()
                            })
                    )
                }, { error ->
                    isOnPlaceInteractionInvoked = false
                    this.showError(error.message)
                })
        )
    }

    override fun onNativeGoLists(cityId: String, name: String) {
        activity?.runOnUiThread {
            // Only the id and name are real. The other City fields are filled with empty, null or zero
            // values. The model is scoped to the activity, so other fragments in the same activity
            // see this selection.
            model.select(City(
                id = cityId,
                name = name,
                subtitle = "",
                zoom = null,
                color = null,
                banner = null,
                longitude = 0.0,
                latitude = 0.0
            ))
            // Opens discoverFragment by resource id with "pos" set to the string "1", after the
            // city selection above.
            val bundle = bundleOf("pos" to "1")
            findNavController().navigateSafely(
                resId = R.id.discoverFragment,
                args = bundle,
                navOptions = null
            )
        }
    }

    override fun onNativeGoMap(lat: Double, lng: Double) {
        activity?.runOnUiThread {
            val coordinates = LatLng(lat, lng)
            // Wraps the raw coordinates in a LatLng for the map screen's argument.
            findNavController().navigateSafely(SearchFragmentDirections.searchToMap(latLng = coordinates))
        }
    }

    override fun onNativeCreateList(name: String) {
        activity?.runOnUiThread {
            // Opens list settings in create-then-open mode, with the name prefilled from the
            // search text.
            val direction = SearchFragmentDirections.searchToListSettings(
                mode = ListSettingsMode.CREATE_AND_GOTO_LIST,
                listName = name
            )
            return@runOnUiThread findNavController().navigateSafely(directions = direction)
        }
    }

    override fun onNativeAdd(text: String) {
        activity?.runOnUiThread {
            // Opens the add-online-place screen with the typed text as its title, marked as coming
            // from search.
            return@runOnUiThread findNavController().navigateSafely(
                SearchFragmentDirections.searchToAddOnlinePlace(
                    title = text,
                    fromSearch = true
                )
            )
        }
    }

    /**
     * Opens the post screen with the card alone and no Post. Unlike the callbacks above, it does
     * not switch threads itself.
     */
    private fun proceedWithJustCard(card: Card) {
        findNavController().navigateSafely(
            SearchFragmentDirections.searchToPost(null, card, null, true)
        )
    }

    // endregion

    private fun showError(errorText: String?) {
        println(errorText)
        // Prints the text and also shows it as a short toast, with no fallback wording when it is
        // null.
        Toast.makeText(context, errorText, Toast.LENGTH_SHORT).show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    companion object {
        private const val TAG = "SearchFragment"
    }
}
