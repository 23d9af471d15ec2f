/*
 * Shows a place picker for creating a post: it lists places near the chosen city, or places
 * matching a search, together with the user's recently viewed businesses. onCreateView either
 * inflates and styles the layout from the navigation arguments, or reuses the already inflated
 * view and reloads places for the city held in the activity's modelSelectMap. onViewCreated wires
 * a debounced search stream, the keyboard and focus listeners that swap between the header view
 * and the search view, and navigation to the post details, city search and manual place screens.
 * All network calls go into one CompositeDisposable, which is cleared when the view is destroyed.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_select_place.view.*

import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.adapters.BusinessesViewedListAdapter
import travel.lemi.adapters.PlaceListAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.Card
import travel.lemi.models.City
import travel.lemi.models.Genre
import travel.lemi.models.Places
import travel.lemi.util.isConnected
import travel.lemi.util.KeyboardUtils
import travel.lemi.util.SELECT_LIST
import travel.lemi.util.SELECT_NAME
import travel.lemi.util.navigateSafely
import travel.lemi.viewmodels.HomeCityViewModel

class SelectPlaceFragment : Fragment() {

    private lateinit var businessesViewedListAdapter: BusinessesViewedListAdapter
    private lateinit var viewOfLayout: View
    /**
     * Scoped to the activity through requireActivity(), so the location set here is shared with
     * anything else using the same activity's HomeCityViewModel; lazy so it is created on first
     * use, after the fragment is attached.
     */
    private val modelHome: HomeCityViewModel by lazy {
        ViewModelProvider(requireActivity()).get(HomeCityViewModel::class.java)
    }
    /**
     * City whose places are listed: the user's home city on first inflation, or the value read
     * from modelSelectMap when the view is reused; null means no places request is made.
     */
    private var cityModel: City? = null
    /**
     * Last places result, kept so the "view all" button can show the full list again without a new
     * request.
     */
    private var places: List<Places> = emptyList()
    private var postGenre: String? = null
    /**
     * Comes from the navigation arguments and is passed on unchanged to the post details
     * destination.
     */
    private var isAddNew = false
    /**
     * Last recently viewed result, kept for the businesses "view all" button in the same way as
     * places.
     */
    private var cardList: List<Card> = emptyList()
    private val calls = CompositeDisposable()
    /**
     * The latest places subscription, tracked apart from the rest of calls so a new search can
     * drop it before starting another.
     */
    private var placesCall: Disposable? = null
    /**
     * onViewCreated runs each time the view is shown, but the keyboard listener is added only once
     * per fragment instance and removed in onDestroy.
     */
    private var keyboardListenerAdded = false
    private lateinit var placeListAdapter: PlaceListAdapter

    companion object {
        private const val TAG = "SelectPlaceFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is kept in a field, so when this fragment instance returns (for example, back
        // from city search) the same view is returned rather than inflated again.
        return if (::viewOfLayout.isInitialized) {
            // View already inflated: reload places for the currently selected city
            val activity = this.activity as MainActivity
            val model = activity.modelSelectMap.selected.value
            if (model != null) {
                cityModel = model as City?
                getPlaces(
                    viewOfLayout.sv_place.query.toString(),
                    model.id,
                    model.latitude,
                    model.longitude
                )
            } else {
                // Nothing selected yet, so this falls back to the user's home city; if the user or
                // the home city is null, no request is made and cityModel stays null.
                val user = Auth.user(requireContext())
                viewOfLayout.city.text = user?.home_city?.name
                cityModel = user?.home_city
                user?.home_city?.let {
                    getPlaces(
                        viewOfLayout.sv_place.query.toString(),
                        it.id,
                        it.latitude,
                        it.longitude
                    )
                }
            }
            // Run after either branch so the label matches whichever city was chosen, including
            // the value read from modelSelectMap.
            viewOfLayout.city.text = cityModel?.name
            viewOfLayout
        } else {
            viewOfLayout = inflater.inflate(R.layout.fragment_select_place, container, false)
            // A null arguments bundle is replaced by an empty Bundle before reading each argument.
            postGenre =
                SelectPlaceFragmentArgs.fromBundle(arguments ?: Bundle()).postGenre
            isAddNew =
                SelectPlaceFragmentArgs.fromBundle(arguments ?: Bundle()).isAddNew
            val listModel =
                SelectPlaceFragmentArgs.fromBundle(arguments ?: Bundle()).list
            // The wishlist genre swaps the header art, step image, prompt text and its colour;
            // other genres keep the layout defaults.
            if (postGenre.equals(Genre.WISHLIST.value)) {
                viewOfLayout.rl_image.setBackgroundResource(R.drawable.ic_header_bg_wishlist)
                viewOfLayout.img_steps.setImageResource(R.drawable.ic_steps_wishlist)
                viewOfLayout.tv_which_place.text = getString(R.string.which_place_do_nyou_visit)
                viewOfLayout.tv_which_place.setTextColor(ContextCompat.getColor(requireContext(), R.color.blue1000))

            }
            // Add-new mode overrides the step image and prompt set above: blue text for a
            // wishlist, green for any other genre.
            if (isAddNew) {
                if (postGenre.equals(Genre.WISHLIST.value)) {
                    viewOfLayout.img_steps.setImageResource(R.drawable.ic_add_new_wishlist_place)
                    viewOfLayout.tv_which_place.text =
                        getString(R.string.which_place_do_nyou_wishlisting)
                    viewOfLayout.tv_which_place.setTextColor(ContextCompat.getColor(requireContext(), R.color.blue1000))
                } else {
                    viewOfLayout.img_steps.setImageResource(R.drawable.ic_add_new_recommend_place)
                    viewOfLayout.tv_which_place.text =
                        getString(R.string.which_place_are_nyou_recommending)
                    viewOfLayout.tv_which_place.setTextColor(ContextCompat.getColor(requireContext(), R.color.green1000))
                }
            }
            viewOfLayout.rv_nearby.layoutManager = LinearLayoutManager(requireContext())
            viewOfLayout.rv_businesses.layoutManager = LinearLayoutManager(requireContext())
            // Picking a nearby place resets SELECT_NAME and SELECT_LIST and then opens post
            // details with the place, genre, list argument and add-new flag.
            placeListAdapter = PlaceListAdapter {
                SELECT_NAME = ""
                SELECT_LIST = -1
                findNavController().navigateSafely(
                    SelectPlaceFragmentDirections.selectPlaceToCreatePostDetails(
                        it,
                        postGenre,
                        list = listModel,
                        isAddNew = isAddNew
                    )
                )
            }

            viewOfLayout.rv_nearby.adapter = placeListAdapter

            // Same navigation as the nearby list, but passing the recently viewed card by name as
            // card.
            businessesViewedListAdapter = BusinessesViewedListAdapter {
                SELECT_NAME = ""
                SELECT_LIST = -1
                findNavController().navigateSafely(
                    SelectPlaceFragmentDirections.selectPlaceToCreatePostDetails(
                        card = it,
                        postGenre = postGenre,
                        list = listModel,
                        isAddNew = isAddNew
                    )
                )
            }

            viewOfLayout.rv_businesses.adapter = businessesViewedListAdapter

            val user = Auth.user(requireContext())
            viewOfLayout.city.text = user?.home_city?.name
            cityModel = user?.home_city
            user?.home_city?.let {
                getPlaces(
                    viewOfLayout.sv_place.query.toString(),
                    it.id,
                    it.latitude,
                    it.longitude
                )
            }
            // The home city is stored in modelSelectMap so that the reuse branch above reads it
            // back when the view is shown again.
            cityModel?.let {
                (activity as MainActivity).modelSelectMap.select(it)
            }
            viewOfLayout
        }
    }

    /**
     * Loads places for a query around a city and updates the nearby list; an empty query is still
     * sent, and the results are then shown under the "nearby" title.
     */
    private fun getPlaces(q: String, city: String, latitude: Double, longitude: Double) {
        // When offline, only a toast is shown; the spinner and the current list are left as they
        // are.
        if (!requireContext().isConnected) {
            Toast.makeText(
                context,
                resources.getString(R.string.error_no_internet),
                Toast.LENGTH_LONG
            ).show()
            return
        }
        viewOfLayout.tv_viewAll.visibility = View.VISIBLE
        viewOfLayout.loadingSpinner.visibility = View.VISIBLE
        viewOfLayout.ll_itemlayout.visibility = View.GONE
        // Without a token, no request is made.
        val token = Auth.getToken(requireContext()) ?: return
        // CompositeDisposable.remove also disposes the earlier request, so a slow response to an
        // older query cannot replace newer results.
        placesCall?.let { calls.remove(it) }
        calls.add(
            ApiManager.getPlaces(
                token,
                q,
                city,
                latitude,
                longitude
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { placesModel ->
                        places = placesModel
                        viewOfLayout.loadingSpinner.visibility = View.GONE
                        placeListAdapter.swapList(placesModel, false)
                        // The "view all" button appears only for four or more results: 3 places
                        // hide it, while 4 places show it.
                        if (placesModel.size < 4) {
                            viewOfLayout.tv_viewAll.visibility = View.GONE
                        } else {
                            viewOfLayout.tv_viewAll.visibility = View.VISIBLE
                        }
                        viewOfLayout.ll_itemlayout.visibility = View.VISIBLE
                        // With no results, the nearby section is hidden and tv_query shows the "we
                        // can't" message with the query. The add-address card is shown only in
                        // search mode, when the header image is hidden.
                        if (placesModel.size != 0) {
                            viewOfLayout.rl_place_nearby.visibility = View.VISIBLE
                        } else {
                            viewOfLayout.tv_viewAll.visibility = View.GONE
                            viewOfLayout.rl_place_nearby.visibility = View.GONE
                            viewOfLayout.tv_query.text = getString(R.string.we_cant, q)
                            if (viewOfLayout.rl_image.visibility != View.VISIBLE) {
                                viewOfLayout.card_address.visibility = View.VISIBLE
                            }
                        }
                    },
                    {
                        // On error only the spinner is hidden; the previous list and section
                        // visibility stay as they were.
                        viewOfLayout.loadingSpinner.visibility = View.GONE
                    }
                ).also { placesCall = it }
        )
    }

    /**
     * Moves the given view up from 300 pixels below its place over 500 ms; fillAfter keeps it at
     * the end position. It then hides the header image and shows main_view, which switches to
     * search mode.
     */
    fun slideUp(view: View) {
        val animate = TranslateAnimation(
            0f,
            0f,
            300f,
            0f
        )
        animate.duration = 500
        animate.fillAfter = true
        view.startAnimation(animate)

        requireView().rl_image.visibility = View.GONE
        requireView().main_view.visibility = View.VISIBLE

    }

    /**
     * Returns from search mode: shows the header image again and hides main_view, with the same
     * 500 ms length and fillAfter as slideUp.
     */
    fun slideBottom(view: View) {
        val animate = TranslateAnimation(
            0f,
            0f,
            0f,
            0f
        )
        animate.duration = 500
        animate.fillAfter = true
        view.startAnimation(animate)

        requireView().rl_image.visibility = View.VISIBLE
        requireView().main_view.visibility = View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passes the activity's last known location, if any, to the shared view model before
        // anything else is loaded.
        activity?.let {
            val mLocation = (it as MainActivity).mLocation
            if (mLocation != null) {
                modelHome.selectLocation(mLocation)
            }
        }
        getRecent()
        requireView().city.setOnClickListener {
            findNavController().navigateSafely(
                SelectPlaceFragmentDirections.selectPlaceToCitySearch("place", true)
            )
        }
        requireView().tv_viewAll.setOnClickListener {
            // Expanding hides the button and shows every stored place; swapList's second argument
            // is true only for these expand actions.
            it.visibility = View.GONE
            placeListAdapter.swapList(places, true)
        }

        requireView().tv_viewAll_businesses.setOnClickListener {
            it.visibility = View.GONE
            businessesViewedListAdapter.swapList(
                cardList,
                true
            )
        }

        // search_src_text is the SearchView's inner text field, looked up here only to set its
        // text colour.
        val searchText =
            viewOfLayout.sv_place.findViewById(R.id.search_src_text) as TextView
        context?.let {
            searchText.setTextColor(
                ContextCompat.getColor(
                    it, R.color.space600
                )
            )
        }
        // Search text changes are normalized and debounced before querying places
        calls.add(Observable.create { subscriber: ObservableEmitter<String> ->
            viewOfLayout.sv_place?.setOnQueryTextListener(object :
                SearchView.OnQueryTextListener {
                // Submit and each text change both feed the same stream; returning false leaves
                // the SearchView's default handling in place.
                override fun onQueryTextSubmit(query: String): Boolean {
                    subscriber.onNext(query)
                    return false
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    subscriber.onNext(newText)
                    return false

                }
            })
        }.map { text: String -> text.toLowerCase().trim() }
            .debounce(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe({ q: String ->
                if (q.isNotEmpty()) {
                    // For example, typing "  Cafe " becomes "cafe" after the map step; keystrokes
                    // less than 200 ms apart send only the last text. A non-empty query switches
                    // the title to search results, and an empty one goes back to "nearby you".
                    viewOfLayout.tv_title.text = getString(R.string.header_search_results)
                } else {
                    viewOfLayout.tv_title.text = getString(R.string.nearby_you)
                }
                viewOfLayout.city.text = cityModel?.name
                cityModel?.let {
                    getPlaces(
                        q,
                        it.id,
                        it.latitude,
                        it.longitude
                    )
                }
                // Any search result hides the recently viewed section; a non-empty query also
                // shows the add-address card, whose text repeats the query through add_the_right.
                if (q.isNotEmpty()) {
                    viewOfLayout.card_address.visibility = View.VISIBLE
                }
                viewOfLayout.rl_BusinessViewed.visibility = View.GONE
                viewOfLayout.rv_businesses.visibility = View.GONE
                viewOfLayout.tv_query.text = getString(R.string.add_the_right, q)

            }, { e: Throwable ->
                Log.e(TAG, e.localizedMessage)
            }))

        if (!keyboardListenerAdded) activity?.let {
            keyboardListenerAdded = true
            KeyboardUtils.addKeyboardToggleListener(
                it,
                object : KeyboardUtils.SoftKeyboardToggleListener {
                    override fun onToggleSoftKeyboard(isVisible: Boolean) {
                        // The listener is activity-wide, so it acts only when the keyboard is
                        // hidden while this fragment is visible.
                        if (isVisible || !this@SelectPlaceFragment.isVisible) {
                            return
                        } else {
                            // Hiding the keyboard with an empty query leaves search mode, reloads
                            // recent businesses and hides the add-address card; with text entered,
                            // search mode stays.
                            if (viewOfLayout.sv_place.query.isEmpty()) {
                                slideBottom(viewOfLayout.ll_main)
                                getRecent()
                                viewOfLayout.card_address.visibility = View.GONE
                            }
                        }
                    }
                })
        }


        // Both manual entry options pass the current search text as the name of the new place,
        // along with the genre.
        viewOfLayout.ll_onlineStore.setOnClickListener {
            findNavController().navigateSafely(
                SelectPlaceFragmentDirections.selectPlaceToAddOnlinePlace(
                    title = viewOfLayout.sv_place.query.toString(),
                    fromSearch = false,
                    isSelectPlace = true,
                    postGenre = postGenre
                )
            )
        }
        viewOfLayout.ll_physicalStore.setOnClickListener {
            findNavController().navigateSafely(
                SelectPlaceFragmentDirections.selectPlaceToCustomLocation(
                    isSearch = false,
                    placeName = viewOfLayout.sv_place.query.toString(),
                    isSelectPlace = true,
                    postGenre = postGenre
                )
            )
        }
        requireView().sv_place.setOnQueryTextFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                // Only the first focus slides into search mode; while the header is already
                // hidden, refocusing does nothing.
                if (viewOfLayout.rl_image.visibility == View.VISIBLE) {
                    slideUp(requireView().ll_main)
                    viewOfLayout.rl_BusinessViewed.visibility = View.GONE
                    viewOfLayout.rv_businesses.visibility = View.GONE
                }
            }
        }
        requireView().llBack.setOnClickListener {
            findNavController().popBackStack()
        }
    }

    /**
     * Each resume resets the title to "nearby you", clears the search text without submitting it,
     * and restores the hint.
     */
    override fun onResume() {
        super.onResume()
        viewOfLayout.tv_title.text = getString(R.string.nearby_you)
        viewOfLayout.sv_place.setQuery("", false)
        viewOfLayout.sv_place.queryHint = getString(R.string.place_name_or_website_link)
    }

    /**
     * Loads recently viewed businesses into the second list; it runs when the view is created and
     * each time the user leaves search mode.
     */
    private fun getRecent() {

        // When offline, only a toast is shown and the list is left untouched.
        if (!requireContext().isConnected) {
            Toast.makeText(
                context,
                resources.getString(R.string.error_no_internet),
                Toast.LENGTH_LONG
            ).show()
            return
        }
        viewOfLayout.tv_viewAll_businesses.visibility = View.VISIBLE
        val token = Auth.getToken(requireContext()) ?: return
        calls.add(
            ApiManager.getRecent(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { cards ->
                        cardList = cards
                        // The section and its list are shown only when there is at least one card.
                        businessesViewedListAdapter.swapList(cards, false)
                        viewOfLayout.rl_BusinessViewed.visibility =
                            if (cards.size != 0) View.VISIBLE else View.GONE
                        viewOfLayout.rv_businesses.visibility =
                            if (cards.size != 0) View.VISIBLE else View.GONE
                        // This uses a threshold of five, unlike places: 4 cards hide "view all",
                        // while 5 show it.
                        viewOfLayout.tv_viewAll_businesses.visibility =
                            if (cards.size < 5) View.GONE else View.VISIBLE
                    },
                    { e: Throwable ->
                        viewOfLayout.tv_viewAll_businesses.visibility = View.GONE
                        // On error the list keeps its previous contents and only the expand button
                        // is hidden.
                        Log.e(TAG, e.localizedMessage)
                    }
                )
        )
    }


    override fun onDestroyView() {
        // Disposes pending requests and the search stream so their callbacks stop touching the
        // view; a cleared CompositeDisposable still accepts new calls if the view is reused.
        calls.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Listeners are added once in onViewCreated, on the first view creation, and are removed
        // here only when the fragment itself is destroyed.
        KeyboardUtils.removeAllKeyboardToggleListeners()
        super.onDestroy()
    }
}
