/*
 * Shows the user's lists feed, filtered by a scope (Everyone or Following) and by the city held in
 * the activity-wide ListCityViewModel. onCreateView inflates and wires the layout only when it has
 * to, and otherwise returns the cached view. Changes of scope or city funnel into getListsData,
 * which builds a fresh InfiniteViewModel and pushes its results into the adapter and the empty
 * state. The spinner writes the scope into the activity's discoverViewModel, whose observer then
 * refetches. The fragment shares state with other screens through the activity flags and the util
 * globals selectTab, sortedPosition and distanceLayout.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_lists.view.*
import travel.lemi.App
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.activities.MainActivityListener
import travel.lemi.adapters.ListsAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.api.Identity
import travel.lemi.models.Invite
import travel.lemi.models.LemiList
import travel.lemi.models.ListSettingsMode
import travel.lemi.models.Scope
import travel.lemi.models.Suggested
import travel.lemi.models.User
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.decorateSpinner
import travel.lemi.util.distanceLayout
import travel.lemi.util.emailIntent
import travel.lemi.util.navigateSafely
import travel.lemi.util.selectTab
import travel.lemi.util.smsIntent
import travel.lemi.util.sortedPosition
import travel.lemi.viewmodels.InfiniteViewModel
import travel.lemi.viewmodels.ListCityViewModel

/**
 * The fragment is its own spinner listener, so picking a spinner item goes through onItemSelected
 * into the shared scope.
 */
class ListsFragment : Fragment(), AdapterView.OnItemSelectedListener {
    private lateinit var mAdapter: ListsAdapter
    /**
     * Adapter tap callbacks set this flag; the next scope emission clears it and skips that one
     * refetch.
     */
    private var wasTapped = false
    private lateinit var swipeContainer: SwipeRefreshLayout
    private lateinit var viewOfLayout: View
    /**
     * A new instance replaces this on every fetch, and it stays null until the first one.
     */
    private var listViewModel: InfiniteViewModel<LemiList>? = null
    /**
     * Holds the like and remove-suggested requests, which are disposed together in onDestroy.
     */
    private val calls = CompositeDisposable()
    private var mSpinner: Spinner? = null

    /**
     * Scoped to the activity, so a city picked on the city search screen shows up here.
     */
    private val model: ListCityViewModel by lazy {
        ViewModelProvider(requireActivity())[ListCityViewModel::class.java]
    }
    private var mScope = Scope.Everyone

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // reuse the existing view unless a tab was selected, the view wasn't created yet or the user tapped follow
        val shouldApplyStateFromLogin =
            selectTab || !::viewOfLayout.isInitialized || (activity as MainActivity).didTapFollowUser
        // When false, the earlier view comes back untouched, with its adapter, scroll position and
        // observers as they were.
        if (shouldApplyStateFromLogin) {
            // Clearing the global flag means a later recreate reuses the view unless something
            // sets it again.
            selectTab = false
            viewOfLayout = inflater.inflate(R.layout.fragment_lists, container, false)
            initAdapter()
            viewOfLayout.rv.adapter = mAdapter
            viewOfLayout.rv.layoutManager = LinearLayoutManager(context)

            // cache memory performance
            viewOfLayout.rv.setHasFixedSize(true)
            viewOfLayout.rv.setItemViewCacheSize(10)
            viewOfLayout.rv.setDrawingCacheEnabled(true)
            viewOfLayout.rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)

            swipeContainer = viewOfLayout.swipe_container
            swipeContainer.setOnRefreshListener { getListsData() }
            // Posting defers showing the refresh indicator until the layout has been attached.
            swipeContainer.post {
                swipeContainer.isRefreshing = true
            }
            viewOfLayout.swipe_container.setColorSchemeResources(R.color.colorPrimary)

            // Restores the scope from the activity view model and keeps the current value when
            // none is stored.
            mScope = (activity as MainActivity).discoverViewModel.selectedListsScope.value ?: mScope

            // Later observers may run getListsData again, because LiveData hands an existing value
            // to a new observer once it becomes active.
            getListsData()
            FindsAnalytics.logEvent("view_discover_lists")

            val spinner = viewOfLayout.findViewById(R.id.list_SpEveryone) as Spinner
            // decorateSpinner returns the Spinner itself, which is why it is stored in mSpinner
            // below.
            val adapter = decorateSpinner(spinner, requireContext())

            (activity as MainActivity).didTapFollowUser = false

            (activity as MainActivity).discoverViewModel.selectedListsScope.observe(viewLifecycleOwner) {
                it?.let {
                    mScope = it
                    viewOfLayout.list_everyone.text = it.name
                    // Uses the ordinal as the spinner position, so the Scope enum order must match
                    // the mapping in onItemSelected (0 is Everyone, 1 is Following).
                    adapter.setSelection(it.ordinal) // manually update spinner
                    // A scope emission that follows a tap in the list is swallowed once instead of
                    // reloading the feed.
                    if (wasTapped) {
                        wasTapped = false
                    } else {
                        getListsData()
                    }
                }
            }

            // With no city chosen the label reads all cities; otherwise this observer copies the
            // city name into it.
            if (model.selected.value == null) {
                viewOfLayout.list_city.text = getString(R.string.all_cities)
            } else {
                model.selected.observe(viewLifecycleOwner) {
                    viewOfLayout.list_city.text = it.name
                }
            }

            // Each city emission updates the label and triggers a new fetch.
            model.selected.observe(viewLifecycleOwner) { city ->
                viewOfLayout.list_city.text = city.name
                getListsData()
            }


            // Attached after the spinner is decorated, so later selections reach onItemSelected.
            adapter.onItemSelectedListener = this@ListsFragment
            mSpinner = adapter

            // Tapping the visible scope label opens the hidden spinner's dropdown.
            viewOfLayout.list_everyone.setOnClickListener {
                mSpinner?.performClick()
            }

            viewOfLayout.list_city.setOnClickListener {
                // The "lists" argument is handed to the city search destination.
                val action = ListsFragmentDirections.listsToCitySearch("lists")
                navigateSafely(findNavController(), action)
            }
        }

        return viewOfLayout
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity).setSelectedTabPosition(1)

        // In Everyone scope the button creates a list, going to the tutorial first when the user
        // has no lists yet. In Following scope it switches back to Everyone.
        viewOfLayout.btnNewList.setOnClickListener {
            if (mScope == Scope.Everyone) {
                if (Auth.lists.isEmpty()) {
                    navigateSafely(findNavController(), ListsFragmentDirections.listsToTutorialListsName(true))
                } else {
                    val action = ListsFragmentDirections.listsToListSettings(ListSettingsMode.CREATE_AND_GOTO_LIST)
                    navigateSafely(findNavController(), action)
                }
            } else if (mScope == Scope.Following) {
                // Selecting position 0 fires onItemSelected, which sets Everyone and updates the
                // shared scope.
                mSpinner?.setSelection(0, true)
            }
        }

    }

    override fun onDestroy() {
        // clear disposes the pending requests but leaves the container usable for new ones.
        calls.clear()
        super.onDestroy()
    }

    /**
     * Callbacks, in constructor order: open a list or its comments, open a user, like or unlike,
     * find people, remove a suggestion, invite, tap a username, and tap follow.
     */
    private fun initAdapter() {
        mAdapter = ListsAdapter(
            { list: LemiList, openComments: Boolean ->
                wasTapped = true
                // Resets the shared sortedPosition and distanceLayout globals before the list
                // screen opens.
                sortedPosition = RecyclerView.NO_POSITION
                distanceLayout = false

                if (openComments) {
                    val action = ListsFragmentDirections.listsToComments(list.title, list._id, null)
                    navigateSafely(findNavController(), action)
                } else {
                    val action = ListsFragmentDirections.listsToList(
                        listId = list._id,
                        scrollToCard = null
                    )
                    navigateSafely(findNavController(), action)
                }
            },
            { user: User ->
                wasTapped = true
                gotoUsername(user.username)
            },
            { list: LemiList, like: Boolean ->  /* like or dislike */
                list.liked = like
                // Optimistic update: a list with liked false and num_likes 5 becomes true and 6 at
                // once, and an error puts back false and 5.
                list.num_likes += if (like) 1 else -1
                Auth.getToken(context)?.let { token ->
                    FindsAnalytics.logEvent("like_list")
                    // The API expects 1 for a like and 0 for an unlike.
                    calls.add(ApiManager.likeList(token, list._id, if (like) 1 else 0)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            println("liked list!")
                        }) { throwable ->
                            list.liked = !like
                            list.num_likes -= if (like) 1 else -1
                            // The item was changed in place, so the whole adapter is refreshed to
                            // show the rollback.
                            mAdapter.notifyDataSetChanged()
                            ExceptionUtil.handleError(throwable)
                            println(throwable.message)
                        })
                }
            },
            { navigateSafely(findNavController(), ListsFragmentDirections.listsToSearch("people")) }  /* find people button */,
            { suggested: Suggested ->
                Auth.getToken(context)?.let { token ->
                    calls.add(ApiManager.removeSuggested(token, suggested._id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                        }, { error: Throwable -> ExceptionUtil.handleError(error) })
                    )
                }
            },
            { invite: Invite ->
                if (invite.phones.isNotEmpty()) {
                    // A phone number takes priority over an email, and with neither nothing
                    // happens.
                    smsIntent(requireActivity(), invite.phones[0], "Invite to Lemi")
                } else if (invite.emails.isNotEmpty()) {
                    emailIntent(requireActivity(), invite.emails[0], "Invite to Lemi")
                }
            },
            { _: String, username: String ->
                gotoUsername(username)
            },
            { (activity as MainActivity).didTapFollowUser = true }
        )
    }

    private fun gotoUsername(username: String) {
        // Auth.isMe separates other users from the user's own profile and its personal variant;
        // any other result does not navigate.
        when (Auth.isMe(App.context, username)) {
            Identity.NOT_ME -> {
                navigateSafely(findNavController(), ListsFragmentDirections.listsToUser(username))
            }
            Identity.IS_ME -> {
                navigateSafely(findNavController(), ListsFragmentDirections.listsToProfile(false))
            }
            Identity.IS_ME_PERSONAL -> {
                navigateSafely(findNavController(), ListsFragmentDirections.listsToProfile(true))
            }
            else -> {}
        }
    }

    private fun getListsData() {
        // A null slug means the feed is not filtered by city.
        val citySlug = model.selected.value?.id
        val cityTitle = model.selected.value?.nameOr(getString(R.string.all_cities)) ?: getString(R.string.all_cities)
        (activity as? MainActivityListener)?.updateCity(cityTitle)

        // With no token the activity still gets the city title, but the label and the fetch are
        // skipped.
        val token = Auth.getToken(context) ?: return
        viewOfLayout.list_city.text = cityTitle

        // Detaches the previous view model so its results can no longer overwrite the new feed.
        listViewModel?.articleLiveData?.removeObservers(viewLifecycleOwner)
        listViewModel = InfiniteViewModel(
            token = token,
            scope = if (mScope == Scope.Following) 1 else 0,
            clazz = LemiList::class.java,
            filter = citySlug,
            postTimeline = false,
            userId = Auth.user(requireContext())?._id.toString()
        )
        listViewModel?.articleLiveData?.observe(viewLifecycleOwner
        ) { articles ->
            swipeContainer.isRefreshing = false
            // The list is submitted first, and the full redraw is posted so it runs after the
            // RecyclerView has processed the update.
            mAdapter.submitList(articles)
            viewOfLayout.rv.post {
                mAdapter.notifyDataSetChanged()
            }
            viewOfLayout.rv.smoothScrollToPosition(0)
            // An empty result swaps the list for the empty-state panel.
            updateViews(articles.size > 0)
        }
        // The indicator stays on until the observer above receives data.
        swipeContainer.isRefreshing = true
    }

    /**
     * Switches between the list and the empty state, and sets the empty-state texts and button
     * label from the scope.
     */
    private fun updateViews(hasContent: Boolean) {
        viewOfLayout.swipe_container.isVisible = hasContent
        viewOfLayout.rlEmpty.isVisible = !hasContent

        if (!hasContent) {
            if (mScope == Scope.Everyone) {

                if (model.selected.value != null) {
                    val city = model.selected.value
                    if (city != null) {
                        viewOfLayout.tvNoData.text = getString(R.string.no_list_message, city.name)
                    }
                } else {
                    viewOfLayout.tvNoData.text = getString(R.string.no_list_message, getString(R.string.all_cities))
                }
                viewOfLayout.btnNewList.text = getString(R.string.new_list)
                viewOfLayout.tvNoList.text = getString(R.string.no_lists_here)

            } else if (mScope == Scope.Following) {
                viewOfLayout.tvNoData.text = getString(R.string.people_havent_made_public_list)
                // The label matches the button handler, which in Following scope switches the
                // spinner to Everyone.
                viewOfLayout.btnNewList.text = getString(R.string.view_everyone)
                viewOfLayout.tvNoList.text = getString(R.string.no_lists_here)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.spinner, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        // Any position other than 0 or 1 falls back to Everyone.
        mScope = when (position) {
            0 -> Scope.Everyone
            1 -> Scope.Following
            else -> Scope.Everyone
        }

        (activity as MainActivity).discoverViewModel.selectedListsScope(mScope)
    }

    companion object {
        private const val FRAGMENT_DIALOG: String = "dialog_alert"
        private const val TAG: String = "ListsFragment"
    }
}
