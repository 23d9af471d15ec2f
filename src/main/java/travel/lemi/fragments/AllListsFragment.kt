/*
 * Shows one user's lists in a two-column grid, with a spinner that picks the sort order. When the
 * fragment first builds its view, it reads the user from its navigation arguments and sets the
 * title depending on whether that user is the signed-in one. It then builds the adapter with open
 * and pin callbacks, draws any collections the user already carries, and fetches fresh user data.
 * Later view creations reuse the retained view and only restore the spinner position from the
 * button label. Each spinner choice re-sorts `collections` into the adapter, and network
 * subscriptions are collected in `calls` and cleared on destroy.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import travel.lemi.R
import travel.lemi.activities.MainActivityListener
import travel.lemi.adapters.CollectionsListAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.api.Identity
import travel.lemi.models.LemiList
import travel.lemi.models.User
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.SELECT_LIST
import travel.lemi.util.distanceLayout
import travel.lemi.util.listSpinner
import travel.lemi.util.navigateSafely
import travel.lemi.util.sortedPosition

class AllListsFragment : Fragment(), AdapterView.OnItemSelectedListener {
    private lateinit var mcollectionsListAdapter: CollectionsListAdapter
    /**
     * Unsorted source for every sort order; each sort in onItemSelected works on a copy, so
     * switching order never loses the original sequence.
     */
    var collections = emptyList<LemiList>()
    /**
     * Kept across view recreations so the same inflated layout, adapter and spinner are returned
     * instead of being rebuilt.
     */
    lateinit var viewOfLayout: View
    protected val calls = CompositeDisposable()
    private var mSpinner: Spinner? = null
    private var user: User? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Rebuilds only when no view exists yet or the shared SELECT_LIST flag equals 0; resetting
        // it to -1 makes the next call reuse the view while the flag stays -1.
        if (SELECT_LIST == 0 || !::viewOfLayout.isInitialized) {
            SELECT_LIST = -1
            viewOfLayout = inflater.inflate(R.layout.fragment_all_lists, container, false)
            // Missing arguments fall back to an empty Bundle, so user may be null and later calls
            // use the text "null" for its id and username.
            val user = AllListsFragmentArgs.fromBundle(arguments ?: Bundle()).user
            this.user = user
            // Any Identity other than NOT_ME counts as the own profile; this flag also goes to the
            // adapter.
            val isMe = Auth.isMe(context, user?._id.toString()) != Identity.NOT_ME
            if (isMe) {
                (activity as MainActivityListener).updateTitle(getString(R.string.your_lists))
            } else {
                (activity as MainActivityListener).updateTitle(
                    getString(R.string.list_user_name, user?.name)
                )
            }

            val numberOfColumns = 2

            val mRecyclerView = viewOfLayout.findViewById<RecyclerView>(R.id.rv_list)
            mRecyclerView.layoutManager = GridLayoutManager(context, numberOfColumns)
            // The open callback resets sortedPosition, distanceLayout and SELECT_LIST before
            // navigating, and the pin callback turns the Boolean into 1 or 0 for the API.
            mcollectionsListAdapter =
                CollectionsListAdapter(
                    isMe,
                    { collection ->
                        sortedPosition = -1
                        distanceLayout = false
                        SELECT_LIST = -1
                        navigateSafely(
                            findNavController(),
                            AllListsFragmentDirections.allListsToList(
                                collection._id,
                                null,
                                false,
                                null,
                                null,
                                true,
                            ),
                        )
                    },
                    { collectionId, isPinned ->
                        callPinChangeApi(collectionId, if (isPinned) 1 else 0, isPinned)
                    },
                )

            viewOfLayout.findViewById<Button>(R.id.allPosts).text =
                context?.getString(R.string.last_updated)

            // The request runs asynchronously, so the cached collections below are drawn first and
            // replaced when the response arrives on the main thread.
            getUserData()
            user?.collections?.also {
                collections = it
                viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                // Newest update first: updated values 1, 3, 2 sort to 1, 2, 3 and reverse to 3, 2,
                // 1.
                mcollectionsListAdapter.swapList(it.sortedBy { it.updated }.reversed())
                mRecyclerView.adapter = mcollectionsListAdapter
            }

            // True when any list has a member count other than one; with no collections it is
            // false. The spinner options are built from this flag.
            val shared = collections.filter { it.usersAndCollaborators.size != 1 }.isNotEmpty()

            mSpinner = listSpinner(
                viewOfLayout.findViewById<Spinner>(R.id.SpAllPosts),
                requireContext(),
                shared
            )
            mSpinner!!.onItemSelectedListener = this

            // The visible button only opens the spinner; the spinner's selection does the sorting.
            viewOfLayout.findViewById<Button>(R.id.allPosts).setOnClickListener {
                mSpinner?.performClick()
            }
        } else {
            // view already exists: restore the spinner selection from the button text
            val currButton: Button = viewOfLayout.findViewById(R.id.allPosts)
            // Label-to-position mapping must match the positions handled in onItemSelected, e.g.
            // the alphabetical label restores position 1.
            when (currButton.text.toString()) {
                context?.getString(R.string.alphabetical) -> {
                    mSpinner?.setSelection(1, true)
                }
                context?.getString(R.string.popularity) -> {
                    mSpinner?.setSelection(2, true)
                }
                context?.getString(R.string.created) -> {
                    mSpinner?.setSelection(3, true)
                }
                context?.getString(R.string.collaborations) -> {
                    mSpinner?.setSelection(4, true)
                }
                context?.getString(R.string.last_updated) -> {
                    mSpinner?.setSelection(0, true)
                }
            }
        }
        return viewOfLayout
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // Disposes pending requests so their callbacks do not touch the view after the fragment is
        // destroyed.
        calls.clear()
        super.onDestroy()
    }

    private fun getUserData() {
        // Without a token no request is made, and the loading indicator stays visible unless
        // cached collections already hid it.
        val authToken = Auth.getToken(context) ?: return
        calls.add(
            ApiManager.getUserByUsername(authToken, user?.username.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { user ->
                        if (user.collections?.size == 0) {
                            // An empty collection list leaves the screen; a null list skips both
                            // this and the update below.
                            findNavController().navigateUp()
                            return@subscribe
                        }

                        user?.collections?.also {
                            collections = it
                            // Writes the fresh lists back into the argument user so its cached
                            // collections match what is shown.
                            this.user?.collections = collections
                            viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility =
                                View.GONE
                            val shared = collections.filter { it.usersAndCollaborators.size != 1 }.isNotEmpty()
                            // The spinner is rebuilt because the fresh lists can change whether
                            // any are shared.
                            listSpinner(
                                viewOfLayout.findViewById<Spinner>(R.id.SpAllPosts),
                                requireContext(),
                                shared
                            ).onItemSelectedListener = this
                            // Fresh data always shows in last-updated order, whatever sort the
                            // spinner held before.
                            mcollectionsListAdapter.swapList(it.sortedBy { it.updated }.reversed())
                            val mRecyclerView = viewOfLayout.findViewById<RecyclerView>(R.id.rv_list)

                            mRecyclerView.adapter = mcollectionsListAdapter
                        }
                    },
                    {
                        // On failure the cached list, if any, stays and only the loading indicator
                        // is hidden.
                        ExceptionUtil.handleError(it)
                        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility =
                            View.GONE
                    }
                )
        )
    }

    /**
     * isPinned is the 1 or 0 value sent to the server; a successful response changes nothing on
     * screen.
     */
    private fun callPinChangeApi(listId: String, isPinned: Int, newPinStatus: Boolean) {
        val authToken = Auth.getToken(context) ?: return
        calls.add(
            ApiManager.updateListPinStatus(authToken, listId, isPinned)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                    },
                    { error ->
                        ExceptionUtil.handleError(error)
                    }
                )
        )
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // sortedBy - will not affect original array
        when (position) {
            1 -> {
                // Setting the button text here is what lets onCreateView restore this position
                // later.
                requireView().findViewById<Button>(R.id.allPosts).text = context?.getString(R.string.alphabetical)
                // Lowercasing with the default locale makes the title order ignore case.
                mcollectionsListAdapter.swapList(collections.sortedBy { it.title.lowercase(Locale.getDefault()) })
            }
            2 -> {
                requireView().findViewById<Button>(R.id.allPosts).text = context?.getString(R.string.popularity)
                // Highest popularity first.
                mcollectionsListAdapter.swapList(collections.sortedByDescending { it.popularity })
            }
            3 -> {
                requireView().findViewById<Button>(R.id.allPosts).text = context?.getString(R.string.created)
                // Oldest creation first.
                mcollectionsListAdapter.swapList(collections.sortedBy { it.created })
            }
            4 -> {
                requireView().findViewById<Button>(R.id.allPosts).text = context?.getString(R.string.collaborations)
                // false will be listed first
                mcollectionsListAdapter.swapList(collections.sortedWith(compareBy<LemiList> { it.isCollaborative() }.thenByDescending { it.updated }))
            }
            else -> {
                // Position 0 and any unexpected position fall back to newest-updated order.
                requireView().findViewById<Button>(R.id.allPosts).text = context?.getString(R.string.last_updated)
                mcollectionsListAdapter.swapList(collections.sortedBy { it.updated }.reversed())
            }
        }
    }

    /**
     * Keeps the current order when the spinner reports no selection.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
