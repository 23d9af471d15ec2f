/*
 * Lets the user pick collaborators for one list, identified by the listID navigation argument.
 * When the view is created it fetches the current user, then the people they follow, drops
 * business accounts, and shows the rest as suggestions beside a list of checked collaborators.
 * Tapping a suggestion only moves it to the checked list locally, while tapping a checked user
 * first removes them on the server. The Next menu item sends all checked IDs to the server in one
 * call. The search box filters both adapters, so checkedFullList and uncheckedFullList hold the
 * unfiltered contents, which updateData keeps in step with each move.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import travel.lemi.R
import travel.lemi.adapters.CollabAdapterType
import travel.lemi.adapters.CollaboratorsAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.Collaborators
import travel.lemi.models.User
import travel.lemi.viewmodels.CollaboratorViewModel

class InviteCollaboratorsFragment : Fragment() {

    // ViewModel and Adapter Delcarations
    // ViewModels for Collaborator
    // Lazy delcartion for ViewModel (Only execute when initalised)
    private val collaboratorViewModel: CollaboratorViewModel by lazy {
        // Scoped to the activity, so the same CollaboratorViewModel and its collaboratorHandler
        // are shared with other fragments of that activity. requireActivity throws if this is
        // first read before the fragment is attached.
        ViewModelProvider(requireActivity()).get(CollaboratorViewModel::class.java)
    }
    /**
     * Local and server adds and removes of collaborators go through this handler.
     */
    internal val handler: Collaborators by lazy {
        collaboratorViewModel.collaboratorHandler
    }

    internal lateinit var mCheckedCollabAdapter: CollaboratorsAdapter
    internal lateinit var mPeopleYouFollowAdapter: CollaboratorsAdapter

    // Network Call Managment
    private val calls = CompositeDisposable()

    // Full lists kept so the search filter can be reset
    internal var checkedFullList = ArrayList<User>()
    /**
     * While a search is active the adapters show only matches, so these lists are what an empty
     * query restores.
     */
    internal var uncheckedFullList = ArrayList<User>()

    private var searchPendingStr = ""
    /**
     * Set by both isLoading and progressBarLoad, so Next taps are ignored during the initial fetch
     * as well as during the Next request.
     */
    private var loadingState = false
    private lateinit var listID: String

    // UI Manipulation
    private lateinit var viewOfLayout: View

    // On Create View
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_invite_collaborators, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Passes in the view
        viewOfLayout = view

        // Get List ID from arguments
        listID = InviteCollaboratorsFragmentArgs.fromBundle(arguments ?: Bundle()).listID

        setHasOptionsMenu(true)

        // Adapters from Collaborators
        mCheckedCollabAdapter = CollaboratorsAdapter(CollabAdapterType.CHECKED, { _, user, _, position ->
            val token = Auth.getToken(context)

            // Without a token nothing is sent, and the user is added back to the checked adapter
            // at the tapped position.
            if (token == null) {
                mCheckedCollabAdapter.addItem(user, true, position)
                updateData()
            } else {
                // Server removal for this list. Only on success is the user dropped from the
                // handler and offered again among the suggestions at the same position; otherwise
                // they go back to the checked adapter.
                handler.removeUser(
                    token, listID, (listOf(user))
                ) { result ->
                    if (result) {

                        // Remove the user from the collab list
                        handler.removeUser(user)

                        // Add back as it can be added back to the list
                        mPeopleYouFollowAdapter.addItem(user, false, position)

                    } else {
                        toast("Unable to remove collaborator")
                        mCheckedCollabAdapter.addItem(user, true, position)
                    }

                    // Update tracking data
                    updateData()
                }
            }
        })

        // Selecting a suggestion makes no network call; the server sees it only when Next is
        // pressed.
        mPeopleYouFollowAdapter = CollaboratorsAdapter(CollabAdapterType.PEOPLE_YOU_MAY_KNOW, { _, user, _, _ ->

            handler.addUser(user)
            // Move collaborator to checked list
            mCheckedCollabAdapter.addItem(user, true)

            updateData()
        })

        // Setup recyclerviews
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_invite_collaborator).layoutManager =
            LinearLayoutManager(context)
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_invite_checked_collaborator).layoutManager =
            LinearLayoutManager(context)


        // Assign Adapter
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_invite_collaborator).adapter =
            mPeopleYouFollowAdapter
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_invite_checked_collaborator).adapter =
            mCheckedCollabAdapter

        //Search Texts
        var isFirstTime = true
        viewOfLayout.findViewById<EditText>(R.id.et_collaborators_text)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    // Only the first afterTextChanged after registration is skipped; every later
                    // one refilters both adapters.
                    if (isFirstTime) {
                        isFirstTime = false
                        return
                    }

                    // Case-insensitive substring match on name or username, e.g. query "AN" keeps
                    // a user whose name is "Plan" or whose username is "xan1".
                    fun List<User>.matching(query: String) = filter {
                        it.name.toLowerCase()
                            .contains(query.toLowerCase()) || it.username.toLowerCase()
                            .contains(query.toLowerCase())
                    }

                    val searchText = editable.toString()
                    // An empty query swaps the full lists back in rather than filtering by an
                    // empty string.
                    if (searchText.isEmpty()) {
                        mPeopleYouFollowAdapter.swapData(uncheckedFullList)
                        mCheckedCollabAdapter.swapData(checkedFullList)
                    } else {
                        val filteredChecked = checkedFullList.matching(searchText)
                        val filteredUnchecked = uncheckedFullList.matching(searchText)

                        mPeopleYouFollowAdapter.swapData(filteredUnchecked)
                        mCheckedCollabAdapter.swapData(filteredChecked)
                    }
                }

                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i2: Int,
                    i3: Int
                ) {

                }

                override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {

                }
            })

        // Handle back button presses
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back press and the toolbar home item both just navigate up, so checked users
                // that were never sent with Next are not saved.
                customBackBehavior()
            }
        }

        // Back Key Behaviour
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)

        // Call to render people you may know
        fetchUser()
    }

    // Loading State
    private fun isLoading(loading: Boolean) {
        // Hides the suggestions group and shows the progress bar while loading, and the reverse
        // when loading ends.
        loadingState = loading

        viewOfLayout.findViewById<Group>(R.id.peopleYouFollowGroup).visibility =
            if (loading) View.GONE else View.VISIBLE
        viewOfLayout.findViewById<ProgressBar>(R.id.pb_invite_collaborator).visibility =
            if (loading) View.VISIBLE else View.GONE
    }

    /**
     * Two chained requests: getMe supplies the current user's _id that getFollowers needs. Both
     * run on the io scheduler and deliver on the main thread, and any error hides the spinner and
     * shows a toast.
     */
    private fun fetchUser() {
        val token = Auth.getToken(context)
        if (token == null) {
            showError("Couldn't get token")
            return
        }

        isLoading(true)

        calls.add(ApiManager.getMe(token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { user: User ->
                    getFollowers(token, user._id)
                },
                { error -> showError(error.message ?: "An error occurred") }
            ))
    }

    private fun getFollowers(token: String, userId: String) {

        fun isNotBusiness(user: User): Boolean {
            return !user.isBusiness
        }

        // Business accounts are filtered out before rendering, so they are never offered as
        // suggestions.
        calls.add(ApiManager.getFollowing(token, userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { data ->
                    // Filter users by those who are not a business
                    val filteredData = data.filter { user -> isNotBusiness(user) }
                    renderFollowers(filteredData)
                },
                { error -> showError(error.message ?: "Unable to fetch followers") }
            )
        )
    }

    internal fun updateData() {
        // A user just checked is still in the people adapter while its tap is handled, so the
        // checked adapter decides. The full lists are copies, since swapData clears the list it
        // replaces.
        val unchecked = mPeopleYouFollowAdapter.data.filter { user -> mCheckedCollabAdapter.data.none { it._id == user._id } }
        val query = viewOfLayout.findViewById<EditText>(R.id.et_collaborators_text).text.toString()
        // With no query the adapters show everything, so copies of their contents become the full
        // lists directly.
        if (query.isEmpty()) {
            checkedFullList = ArrayList(mCheckedCollabAdapter.data)
            uncheckedFullList = ArrayList(unchecked)
            return
        }
        // While filtered, users hidden by the search keep their place in the full lists.
        checkedFullList = mergeShown(checkedFullList, mCheckedCollabAdapter.data, unchecked)
        uncheckedFullList = mergeShown(uncheckedFullList, unchecked, mCheckedCollabAdapter.data)
    }

    /**
     * Keeps users of full in their order unless their _id is shown in the other list, then appends
     * users shown here whose _id is not already present. All matching is by _id.
     */
    private fun mergeShown(full: List<User>, shownHere: List<User>, shownElsewhere: List<User>): ArrayList<User> {
        val result = ArrayList(full.filter { user -> shownElsewhere.none { it._id == user._id } })
        shownHere.filter { user -> result.none { it._id == user._id } }.forEach { result.add(it) }
        return result
    }

    private fun renderFollowers(serverListForFollowers: List<User>) {
        isLoading(false)

        // The handler decides which followers become suggestions. checkedFullList is whatever
        // updateData last stored, which is empty until a user has been moved.
        val listOfCollaborators = handler.getListOfCollaborators(serverListForFollowers)

        // Set new list once it has been filtered
        uncheckedFullList = ArrayList(handler.checkForCurrentUsers(listOfCollaborators))

        // Swap Data in Adapter
        mCheckedCollabAdapter.swapData(checkedFullList)
        mPeopleYouFollowAdapter.swapData(uncheckedFullList)

        // Restore pending search text
        viewOfLayout.findViewById<EditText>(R.id.et_collaborators_text).setText(searchPendingStr)
        viewOfLayout.findViewById<EditText>(R.id.et_collaborators_text)
            .setSelection(searchPendingStr.length)

    }

    public override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.invite_collaborator, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only a repeated Next tap while loading returns true directly; every other path returns
        // super's result.
        when (item.itemId) {
            android.R.id.home -> customBackBehavior()
            R.id.menu_next -> {
                val token = Auth.getToken(context)

                // If the user is not logged in.
                if (token == null) {
                    toast("Cannot add user")
                    return super.onOptionsItemSelected(item)
                }

                // If user tries to tap again while it is loading
                if (loadingState) {
                    return true
                }

                // Set the progress load state
                progressBarLoad(true)

                // Collect the IDs of the checked collaborators
                val allCheckedCollaboratorsList = mCheckedCollabAdapter.getAllData().map { it._id };

                // With nothing checked no request is made and the screen just closes.
                if (allCheckedCollaboratorsList.isEmpty()) {
                    customBackBehavior()
                } else {
                    // Read and Add List Collabortors
                    handler.addUser(
                        token, listID, allCheckedCollaboratorsList
                    ) { result ->
                        progressBarLoad(false)

                        // On failure the screen stays open with the checked list unchanged, and
                        // loadingState has been cleared, so Next can be pressed again.
                        if (result) {
                            toast(getString(R.string.collab_toast_added))
                            customBackBehavior()
                        } else {
                            toast(getString(R.string.collab_toast_error))
                        }
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Unlike isLoading, this leaves the suggestions group visible; it only toggles the spinner and
     * the repeated-tap guard.
     */
    private fun progressBarLoad(isLoading: Boolean) {
        loadingState = isLoading
        viewOfLayout.findViewById<ProgressBar>(R.id.pb_invite_collaborator).visibility =
            if (isLoading) View.VISIBLE else View.GONE
    }

    private fun customBackBehavior() {
        val navController = findNavController()
        navController.navigateUp()
    }

    private fun showError(message: String) {
        isLoading(false)
        toast(message)
    }

    internal fun toast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        // Disposes any getMe or getFollowing subscription still pending; the handler's own server
        // calls are not held in this container.
        calls.clear()
        super.onDestroy()
    }
}
