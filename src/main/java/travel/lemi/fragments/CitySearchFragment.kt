/*
 * Lets the user search cities from the API and hands the tapped city to one of several
 * activity-scoped view models, chosen by the navigation argument location, then navigates back up.
 * onCreateView reads the arguments, builds the adapter and runs a first search with an empty
 * query. After that, the toolbar SearchView feeds lowercased, trimmed, debounced text into the
 * same doSearch. Each result goes to showResult, which filters and orders the cities for the
 * current location, sometimes adding stored cities, a Nearby entry or a Popular Cities header,
 * before passing the list and size to the adapter. All subscriptions share one CompositeDisposable
 * that is cleared in onDestroy.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import travel.lemi.R
import travel.lemi.adapters.CitiesAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.City
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.hideKeyboard
import travel.lemi.viewmodels.HomeCityViewModel
import travel.lemi.viewmodels.ListCityViewModel
import travel.lemi.viewmodels.MapCityViewModel
import travel.lemi.viewmodels.MapSelectCityViewModel
import travel.lemi.viewmodels.MarketViewModel
import travel.lemi.viewmodels.SearchCityViewModel

/**
 * The options menu is enabled only inside onCreateView, so the search box can exist only after
 * mLocation, filterCities and mAdapter have been set there.
 */
class CitySearchFragment : Fragment() {

    //  variables
    private lateinit var viewOfLayout: View
    /**
     * Holds the search-text stream and every API call made by doSearch; clearing it in onDestroy
     * disposes them, so no result is delivered to the views afterwards.
     */
    private val calls = CompositeDisposable()
    /**
     * Each view model is looked up lazily on first use and scoped to the host activity, so a
     * selection made here is read by other screens of the same activity; requireActivity throws if
     * the first use happens while detached.
     */
    private val modelLists: ListCityViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ListCityViewModel::class.java)
    }
    private val modelMap: MapCityViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MapCityViewModel::class.java)
    }
    private val modelSelectMap: MapSelectCityViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MapSelectCityViewModel::class.java)
    }
    private val modelSearch: SearchCityViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SearchCityViewModel::class.java)
    }
    private val modelHome: HomeCityViewModel by lazy {
        ViewModelProvider(requireActivity()).get(HomeCityViewModel::class.java)
    }
    private val modelMarket: MarketViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MarketViewModel::class.java)
    }
    /**
     * Decides both where a tapped city goes and how showResult shapes results; onCreateView
     * replaces this default with the navigation argument.
     */
    private var mLocation: String = "lists"
    /**
     * Passed with every list to swapData. It starts at 0 and is set to 1 only in the place branch
     * of showResult, when a stored city also comes back from the API; after that it stays 1 for
     * this fragment.
     */
    private var size = 0
    /**
     * Read only by the search branch of showResult, where it keeps just the entries whose id is
     * empty or starts with city_.
     */
    private var filterCities = false

    private var mAdapter: CitiesAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        viewOfLayout = inflater.inflate(R.layout.fragment_city_search, container, false)

        val args = arguments ?: Bundle()
        mLocation = CitySearchFragmentArgs.fromBundle(args).location
        filterCities = CitySearchFragmentArgs.fromBundle(args).filterCities

        // cities list
        mAdapter = CitiesAdapter { city ->
            FindsAnalytics.logEvent("filter_city",
                mapOf("filter" to city.id, "location" to mLocation))

            // Each known location writes to a different view model; an unknown location selects
            // nothing, but the keyboard is still hidden and the screen still closes.
            when (mLocation) {
                "search" -> {
                    // select is skipped only when the tapped city has the same id as the current
                    // selection; the home and city_search_settings branches follow the same rule.
                    if (modelSearch.selected.value == null) {
                        modelSearch.select(city)
                    } else if (modelSearch.selected.value?.id != city.id) {
                        modelSearch.select(city)
                    }
                }
                "market" -> {
                    modelMarket.select(city)
                }
                "map" -> {
                    modelMap.select(city)
                }
                "CITY_MULTIPLE_SEARCH_SETTINGS" -> {
                    // Here and in place, the tapped city is added to a stored list instead of
                    // replacing a single selection.
                    modelMap.addCity(city)
                }
                "home" -> {
                    if (modelHome.selected.value == null) {
                        modelHome.select(city)
                    } else if (modelHome.selected.value?.id != city.id) {
                        modelHome.select(city)
                    }
                }
                "lists" -> {
                    modelLists.select(city)
                }
                "place" -> {
                    modelSelectMap.addCity(city)
                }
                "city_search_settings" -> {
                    if (modelMap.selected.value == null) {
                        modelMap.select(city)
                    } else if (modelMap.selected.value?.id != city.id) {
                        modelMap.select(city)
                    }
                    // Every entry in the stored list with the tapped id is removed, so the list no
                    // longer holds the new selection; the iterator's remove lets entries be
                    // dropped during the walk without breaking it.
                    val list = modelMap.cityList.value
                    list?.let {
                        val iterator = list.iterator()
                        while (iterator.hasNext()) {
                            val listCity = iterator.next()
                            if (listCity.id == city.id) {
                                iterator.remove()
                            }
                        }
                    }
                }
            }
            // Every tap, whatever the location, ends by hiding the keyboard and returning to the
            // previous destination, so the choice travels back only through the view models.
            container?.let { hideKeyboard(it) }
            findNavController().navigateUp() }

        viewOfLayout.findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
        viewOfLayout.findViewById<RecyclerView>(R.id.rv).setHasFixedSize(true)
        viewOfLayout.findViewById<RecyclerView>(R.id.rv).adapter = mAdapter

        // Search
        doSearch("")

        // The same event name is logged on each tap above; the tutorial row shows only for lists
        // and only when this count is 0.
        val firstTimeCitySearchTutorialIsShowed = FindsAnalytics.getEventCount("filter_city")

        viewOfLayout.findViewById<LinearLayout>(R.id.ll_firstTimeCitySearchTutorial).visibility =
             if (mLocation == "lists" && firstTimeCitySearchTutorialIsShowed == 0) {
             View.VISIBLE
         } else {
             View.GONE
        }
        // Any scroll of the root view hides the keyboard, so the keyboard stops covering results
        // while browsing.
        viewOfLayout.findViewById<NestedScrollView>(R.id.root_citysearch).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener {_,_,_,_,_->
            container?.let { hideKeyboard(it) }
        })

        return viewOfLayout
    }

    /**
     * Called only because setHasOptionsMenu(true) runs in onCreateView; it turns SearchView typing
     * into searches.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.search, menu)
        val searchItem = menu.findItem(R.id.action_search)
        val searchView = (searchItem?.actionView as? SearchView)

        // An unlimited max width and a non-iconified default keep the search box open across the
        // toolbar instead of collapsed to an icon.
        searchView?.maxWidth = Integer.MAX_VALUE
        searchView?.setIconifiedByDefault(false)
        searchView?.queryHint = getString(R.string.search_cities)
        // Bridges the listener into a stream, since both submit and every text change emit. Text
        // is lowercased and trimmed, so " Rome " becomes "rome". The debounce then passes on only
        // text followed by 200 ms of quiet: typing "ro" and then "rom" within 100 ms gives a
        // single doSearch("rom"). The debounce emits on the main thread, where doSearch and
        // showResult touch views.
        calls.add(Observable.create<String> { subscriber ->
            searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    subscriber.onNext(query)
                    // Returning false leaves the SearchView's own submit handling in place; the
                    // text has already been emitted.
                    return false
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    subscriber.onNext(newText)
                    return false
                }
            })
        }
            .map { text: String -> text.toLowerCase().trim() }
            .debounce(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe { query -> doSearch(query) })
        // Expands the view and requests focus so typing can start at once.
        searchView?.isIconified = false
        searchView?.requestFocusFromTouch()

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroy() {
        // Disposes every pending request and the text stream; clear also leaves the container
        // usable.
        calls.clear()
        super.onDestroy()
    }

    /**
     * Starts one API request for the query; its result reaches showResult, and a failure shows the
     * empty-state message. Earlier requests are not cancelled, so their responses still reach
     * showResult when they arrive.
     */
    private fun doSearch(query: String) {
        // Without a token, no request is made and nothing is logged, so the current list stays on
        // screen.
        val token = Auth.getToken(context) ?: return
        FindsAnalytics.logEvent("filter_city_search")
        // call cities api
        if (mLocation == "place") {
            // The place location uses the filtered endpoint with the cities argument, and every
            // other location uses getCities. Both run on the io scheduler and deliver on the main
            // thread.
            calls.add(ApiManager.getCitiesfilter(token, query, "cities").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({users -> showResult(users, query)}, {e ->
                    showError(e.message)
                    // On failure, the message names the query and the list is hidden, the same as
                    // for an empty result.
                    viewOfLayout.findViewById<TextView>(R.id.tv_empty_state).text = getString(R.string.sorry_we_could_not_find, query)
                    viewOfLayout.findViewById<TextView>(R.id.tv_empty_state).visibility = View.VISIBLE
                    viewOfLayout.findViewById<RecyclerView>(R.id.rv).visibility = View.GONE
                }))
        } else {
            calls.add(ApiManager.getCities(token, query).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({users -> showResult(users, query)}, {e ->
                    showError(e.message)
                    viewOfLayout.findViewById<TextView>(R.id.tv_empty_state).text = getString(R.string.sorry_we_could_not_find, query)
                    viewOfLayout.findViewById<TextView>(R.id.tv_empty_state).visibility = View.VISIBLE
                    viewOfLayout.findViewById<RecyclerView>(R.id.rv).visibility = View.GONE
                }))
        }

    }

    /**
     * Builds the visible list for the current location from the API cities, showing the empty
     * state when none come back.
     */
    private fun showResult(cities: List<City>?, query: String) {
        // A null list leaves whatever is on screen unchanged.
        if (cities == null) return

        // An empty result replaces the list with a message naming the query; the location branches
        // below run only when there are results.
        if (cities.isEmpty()) {
            viewOfLayout.findViewById<TextView>(R.id.tv_empty_state).text = getString(R.string.sorry_we_could_not_find, query)
            viewOfLayout.findViewById<TextView>(R.id.tv_empty_state).visibility = View.VISIBLE
            viewOfLayout.findViewById<RecyclerView>(R.id.rv).visibility = View.GONE
        } else {
            viewOfLayout.findViewById<TextView>(R.id.tv_empty_state).visibility = View.GONE
            viewOfLayout.findViewById<RecyclerView>(R.id.rv).visibility = View.VISIBLE

            when (mLocation) {
                "search" -> {
                    // Entries with an empty id pass the filter as well as city_ ids.
                    var list = if (filterCities){
                        cities.filter { it.id == "" || it.id.startsWith("city_")}
                    }else{
                        cities
                    }
                    val newList = list.toMutableList()
                    // "Nearby" is offered only for an empty query and goes after the first result,
                    // or alone when the filter keeps none.
                    if (query.isEmpty()){
                        newList.add(minOf(1, newList.size),City("nearby", "Nearby", "", 0,
                            "", "", 0.0, 0.0))
                    }
                    list = newList.toMutableList()
                    mAdapter?.swapData(list, size)
                }
                "market" -> {
                    // The market, map and home locations keep only ids starting with city_, in API
                    // order.
                    val list = cities.filter { it.id.startsWith("city_") }
                    mAdapter?.swapData(list, size)
                }
                "map" -> {
                    val list = cities.filter { it.id.startsWith("city_") }
                    mAdapter?.swapData(list, size)
                }
                "home" -> {
                    val list = cities.filter { it.id.startsWith("city_") }
                    mAdapter?.swapData(list, size)
                }
                "CITY_MULTIPLE_SEARCH_SETTINGS" -> {
                    //insert selected models in order
                    val newList = cities.filter { it.id.startsWith("city_") }
                    val list = newList.toMutableList()
                    val selectedIds = mutableListOf<String>()
                    // Each stored city is inserted at its own index, so stored cities head the
                    // list in stored order, and ids that also came from the API are recorded.
                    // Example: stored [X, Y] and results [A, X, B] give [X, Y, A, X, B] with
                    // recorded ids [X].
                    modelMap.cityList.value?.forEachIndexed { index, city ->
                        list.forEach {
                            if (it.id == city.id) {
                                selectedIds.add(city.id)
                            }
                        }
                        list.add(index, city)
                    }
                    // The header goes right after the stored cities; with the example above, the
                    // list becomes [X, Y, Popular Cities, A, X, B].
                    if (modelMap.cityList.value != null && !list.isNullOrEmpty()){
                        list.add(modelMap.cityList.value!!.size, City("city_popular", "Popular Cities", "", 0,
                            "", "", 0.0, 0.0, null,null, false,true))
                    }

                    modelMap.selected.value?.let { selectedIds.add(it.id) }

                    // Entries whose id is recorded or currently selected are dropped unless their
                    // selected flag is set. If the stored X carries the flag and the API copy does
                    // not, only the API copy goes.
                    list.removeAll {
                        selectedIds.contains(it.id) && !it.selected
                    }

                    // distinctBy keeps the first entry of each id, so a stored copy wins over a
                    // later API copy.
                    val uniqueCities = list.distinctBy { it.id }
                    mAdapter?.swapData(uniqueCities, size)
                }
                "city_search_settings" -> {
                    val newList = cities.filter { it.id.startsWith("city_") }
                    val list = newList.toMutableList()
                    var changedCity: City? = null
                    val selected = modelMap.selected.value
                    // With a selection, the selected city goes first and the Popular Cities header
                    // second, ahead of the API results.
                    if (selected != null){
                        list.add(0, selected)
                        list.add(
                            1, City(
                                "city_popular",
                                "Popular Cities",
                                "",
                                0,
                                "",
                                "",
                                0.0,
                                0.0,
                                null,
                                null,
                                false,
                                true
                            )
                        )
                    }

                    // Sets the selected flag on every entry sharing the selection's id, including
                    // the selection object itself. This changes the City objects, not copies.
                    list.forEach {
                        var city = it
                        if (city.id == modelMap.selected.value?.id) {
                            city.selected = true
                            changedCity = city
                        }
                    }
                    if (selected == null && changedCity != null){
                        list.add(0, changedCity!!)

                        list.add(1, City(
                                "city_popular",
                                "Popular Cities",
                                "",
                                0,
                                "",
                                "",
                                0.0,
                                0.0,
                                null,
                                null,
                                false,
                                true))
                    }

                    // Example: selection X and results [A, X] give [X, Popular Cities, A, X], and
                    // distinctBy reduces this to [X, Popular Cities, A].
                    val uniqueCities = list.distinctBy { it.id }
                    mAdapter?.swapData(uniqueCities, size)
                }
                "lists" -> {
                    // Lists shows the API results as they are, with no filter.
                    mAdapter?.swapData(cities, size)
                }

                "place" -> {
                    //insert selected models in order
                    val newList = cities.filter { it.id.startsWith("city_") }
                    val list = newList.toMutableList()
                    val selectedIds = mutableListOf<String>()
                    // The stored cities go on top, the last stored first; a reversed copy keeps
                    // the stored order as it is.
                    modelSelectMap.cityList.value?.reversed()?.forEachIndexed { index, city ->
                        list.forEach {
                            // A stored city that also came back from the API has its id recorded
                            // and sets size to 1.
                            if (it.id == city.id) {
                                selectedIds.add(city.id)
                                size = 1
                            }
                        }
                        list.add(index, city)
                    }

                    // The header sits after the stored cities, at the index equal to their count.
                    if (modelSelectMap.cityList.value != null && !list.isNullOrEmpty()){
                        list.add(modelSelectMap.cityList.value!!.size, City("city_popular", "Popular Cities", "", 0,
                            "", "", 0.0, 0.0, null,null, false,true))
                    }
                    modelSelectMap.selected.value?.let { selectedIds.add(it.id) }

                    // Same pruning rule as the multiple-settings branch, but no distinctBy
                    // follows, so an id keeps several entries only when its copies carry the
                    // selected flag.
                    list.removeAll {
                        selectedIds.contains(it.id) && !it.selected
                    }

                    mAdapter?.swapData(list, size)
                }
            }
        }
    }

    /**
     * Writes the message to standard output; the visible error is the empty-state text set by the
     * caller.
     */
    private fun showError(message: String?) {
        println(message)
    }
}
