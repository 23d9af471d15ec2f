/*
 * Shows the collaborators of the list passed in the navigation arguments and lets the list owner
 * select and remove collaborators, or lets a collaborator who is not the owner leave the list.
 * onViewCreated wires the click listeners, builds two adapters and starts getLatestList. The
 * server result is stored in the Collaborators handler held by an activity-scoped view model.
 * changeAdapterData then attaches either the owner's selectable adapter or the plain users
 * adapter. Selection callbacks from the collaborators adapter switch the add button, the delete
 * group and the activity title. The loadingState flag blocks the invite action while a fetch or
 * removal is running, and onDestroy clears both the subscriptions and the shared handler.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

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
import travel.lemi.activities.MainActivity
import travel.lemi.adapters.CollabAdapterType
import travel.lemi.adapters.CollaboratorsAdapter
import travel.lemi.adapters.UsersAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.Collaborators
import travel.lemi.models.LemiList
import travel.lemi.models.User
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.TwoButtonAlert
import travel.lemi.util.navigateSafely
import travel.lemi.viewmodels.CollaboratorViewModel

class CollaboratorsFragment : Fragment() {

    /**
     * Holds every subscription started by getLatestList so that onDestroy can dispose them
     * together.
     */
    private val calls: CompositeDisposable = CompositeDisposable()

    // Variable to hold reference to handler of the class
    private val collaboratorViewModel: CollaboratorViewModel by lazy {
        // The provider is scoped to the activity, so this view model and its handler outlive the
        // fragment's view and are shared under the same activity.
        ViewModelProvider(requireActivity()).get(CollaboratorViewModel::class.java)
    }
    internal val handler : Collaborators by lazy { collaboratorViewModel.collaboratorHandler }

    // Adapters needed for the class
    private lateinit var mUsersAdapter: UsersAdapter
    internal lateinit var mCollabAdapter: CollaboratorsAdapter

    internal lateinit var mLemiList: LemiList
    /**
     * Assigned only in onCreateOptionsMenu, and changeAdapterData writes to it, so a fetch result
     * must not arrive before the menu has been created.
     */
    private lateinit var mSaveItem: MenuItem

    /**
     * Becomes true once the collaborators adapter reports that everything is selected. While it is
     * true, the select-all control deselects instead.
     */
    private var deselectAll = false
    /**
     * Mirrors the last value given to isLoading and is read by the add-collaborator click handler.
     */
    private var loadingState = false

    /**
     * Kept so that callbacks running after onViewCreated, such as adapter and network callbacks,
     * can find views.
     */
    private lateinit var viewOfLayout: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_collaborators, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        handler.findMe(requireContext())
        // A missing arguments bundle is replaced by an empty one before the navigation args are
        // read.
        mLemiList = CollaboratorsFragmentArgs.fromBundle(arguments ?: Bundle()).list
        viewOfLayout = view

        //Initialise listeners and adapters
        initListeners(view)
        // The adapters must exist before the fetch, because its success path swaps data into them.
        initAdapters()
        getLatestList(mLemiList._id)

        //Setup RV
        view.findViewById<RecyclerView>(R.id.rv_collaborators).layoutManager = LinearLayoutManager(context)

    }

    private fun initListeners(view: View){
        view.findViewById<TextView>(R.id.addCollab).setOnClickListener {
            // Inviting is refused while a fetch or removal is pending.
            if(loadingState){
                toast("Please wait until loading is complete")
            } else {
                findNavController().navigateSafely(CollaboratorsFragmentDirections.collaboratorsToInviteCollaborators(mLemiList._id))
            }
        }

        view.findViewById<TextView>(R.id.deleteSelectedText).setOnClickListener {
            val selectedList = mCollabAdapter.getSelectedList()

            // Covers both a null selection and an empty selection.
            if(selectedList.isNullOrEmpty()){
                toast("Please select some first to delete")
                return@setOnClickListener
            }

            // Loading is shown before the token check, so the no-token branch has to turn it off
            // again.
            isLoading(true)
            val token = Auth.getToken(context)
            if(token == null){
                isLoading(false)
                toast("Cannot remove collaborators")
                return@setOnClickListener
            }

            // On success every control is hidden and the list is fetched again. getLatestList then
            // shows the controls again based on the new data, and the progress bar stays up until
            // that fetch ends.
            handler.removeUser(token, mLemiList._id, selectedList) { isSuccessful ->
                if (isSuccessful) {
                    toast("Removed collaborators")
                    view.findViewById<Group>(R.id.selectDeleteGroup).visibility = GONE
                    view.findViewById<TextView>(R.id.addCollab).visibility = GONE
                    view.findViewById<Group>(R.id.emptyCollabGroup).visibility = GONE
                    view.findViewById<TextView>(R.id.removeMe).visibility = GONE

                    //Only the owner's adapter keeps a selection map
                    if(mLemiList.mine(requireContext())){
                        mCollabAdapter.clearMap()
                    }
                    getLatestList(mLemiList._id)
                } else {
                    isLoading(false)
                    toast("Failed to remove collaborators")
                }
            }

        }

        view.findViewById<TextView>(R.id.selectAllText).setOnClickListener {
            // This branch exits selection mode by restoring the add button and the title. The
            // deselectAll flag itself is reset only in the first callback given to the
            // collaborators adapter.
            if (deselectAll) {
                mCollabAdapter.deselectAll()

                viewOfLayout.findViewById<TextView>(R.id.addCollab).visibility = View.VISIBLE
                viewOfLayout.findViewById<Group>(R.id.selectDeleteGroup).visibility = GONE

                val activity = activity as MainActivity
                activity.updateTitle(getString(R.string.collaborators))

            } else {
                mCollabAdapter.selectAll()
            }
        }
        // Every control starts hidden. changeAdapterData or showEmptyCollabView reveals the
        // correct ones once data arrives.
        view.findViewById<Group>(R.id.selectDeleteGroup).visibility = View.GONE
        view.findViewById<TextView>(R.id.addCollab).visibility = View.GONE
        view.findViewById<Group>(R.id.emptyCollabGroup).visibility = View.GONE
        view.findViewById<TextView>(R.id.removeMe).visibility = View.GONE
    }

    /**
     * Both user callbacks open the same profile screen, keyed by username.
     */
    private fun initAdapters() {
        // Initialise adapters for the view
        mUsersAdapter = UsersAdapter({ user ->
            findNavController().navigateSafely(
                CollaboratorsFragmentDirections.collaboratorsToUser(
                    user.username
                )
            )
        }, { user ->
            findNavController().navigateSafely(
                CollaboratorsFragmentDirections.collaboratorsToUser(
                    user.username
                )
            )
        })
        // The first lambda reacts to entering or leaving selection mode and uses only its first
        // argument. The second switches the select-all control to its deselect form.
        mCollabAdapter = CollaboratorsAdapter(CollabAdapterType.MAIN,
            { isSelectable, _, _, _ ->
                if (deselectAll) {
                    deselectAll = false
                    changeSelectTextState(R.string.select_all, R.drawable.collabselectall)
                }

                viewOfLayout.findViewById<TextView>(R.id.addCollab).visibility =
                    if (isSelectable) GONE else View.VISIBLE
                viewOfLayout.findViewById<Group>(R.id.selectDeleteGroup).visibility =
                    if (isSelectable) View.VISIBLE else GONE

                val activity = activity as MainActivity
                activity.updateTitle(getString(if (isSelectable) R.string.select_collaborators else R.string.collaborators))
            },
            {
                deselectAll = true
                changeSelectTextState(R.string.deselect_all, R.drawable.deselectall)
            })
    }

    /**
     * Takes string and drawable resource ids and places the drawable in the top slot, with no
     * drawable on the other sides.
     */
    private fun changeSelectTextState(text: Int, drawable: Int) {
        viewOfLayout.findViewById<TextView>(R.id.selectAllText).text = getString(text)
        viewOfLayout.findViewById<TextView>(R.id.selectAllText).setCompoundDrawablesWithIntrinsicBounds(
            0,
            drawable,
            0,
            0
        )
    }

    /**
     * Filter the current user out of the collaborators and change the adapter data.
     *
     * @param users - the collaborators of the list
     */
    private fun changeAdapterData(users: List<User>) {
        val mine = mLemiList.mine(requireContext())
        val myUser = Auth.user(context)
        val myUserId = myUser?._id

        // Removes the signed-in user by id, so, for example, [A, me, B] becomes [A, B]. If no user
        // is signed in, the list is left unfiltered.
        val newList = if (myUser != null) users.filter { user1 -> user1._id != myUserId } else users

        //Logic for if the user can remove themselves
        viewOfLayout.findViewById<TextView>(R.id.addCollab).visibility = if (mine) View.VISIBLE else GONE
        viewOfLayout.findViewById<Group>(R.id.selectDeleteGroup).visibility = GONE
        // Checks the unfiltered list, because the filtered one can never contain the current user.
        val isInList = users.firstOrNull{ user -> user._id == myUserId } != null
        // The leave option is offered only to a collaborator who is not the owner.
        viewOfLayout.findViewById<TextView>(R.id.removeMe).visibility = if(isInList && !mine) View.VISIBLE else GONE
        // Save is hidden from anyone who is neither the owner nor a collaborator.
        mSaveItem.isVisible = mine || isInList

        // The listener is replaced on every refresh. Without a token, the tap does nothing.
        viewOfLayout.findViewById<TextView>(R.id.removeMe).setOnClickListener{
            val token = Auth.getToken(context) ?: return@setOnClickListener

            // The left button confirms. A successful leave pops back to profileFragment and keeps
            // that destination on the stack.
            TwoButtonAlert.newInstance(title = "Leave Collaboration?", body = "Are you sure you want to remove yourself from the list?", leftText = "Yes", leftFunction = {
                handler.removeUser(token, mLemiList._id, listOf(Auth.user(context) as User)) { isSuccessful ->
                    if (!isSuccessful) {
                        toast("Failed to remove yourself")
                        return@removeUser
                    }
                    toast("Remove successful")
                    findNavController().popBackStack(R.id.profileFragment, false)
                } }, rightText = "No").show(childFragmentManager, "DIALOG")
        }

        //Select which adapter to use
        if(mine) {
            // Only the owner gets the selectable adapter, and it receives the list without the
            // owner's own entry.
            viewOfLayout.findViewById<RecyclerView>(R.id.rv_collaborators).adapter = mCollabAdapter
            mCollabAdapter.swapData(newList)
        } else {
            // A collaborator who is not the owner sees a read-only list through the users adapter,
            // and the empty view is kept hidden.
            viewOfLayout.findViewById<Group>(R.id.emptyCollabGroup).visibility = GONE
            viewOfLayout.findViewById<RecyclerView>(R.id.rv_collaborators).adapter = mUsersAdapter
            mUsersAdapter.swapData(newList, null, null, true)
        }
    }

    /**
     * Get the latest collaborators of the list from the server.
     */
    internal fun getLatestList(listId: String) {
        // With no token, nothing is fetched and the loading state is left unchanged.
        val token = Auth.getToken(context) ?: return
        isLoading(true)

        calls.add(
            ApiManager.getCollaborators(token, listId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { users ->
                        isLoading(false)
                        // The full server list is stored first, and the empty check that follows
                        // asks the handler, not the local variable.
                        handler.setCollaboratorsWhoCanEditList(users)

                        if (handler.areCollaboratorsNotEmpty()) {
                            changeAdapterData(users)
                        } else {
                           showEmptyCollabView()
                        }
                    },
                    { error ->
                        ExceptionUtil.handleError(error)
                        isLoading(false)
                        // On failure the error goes to ExceptionUtil, loading is cleared and a
                        // short toast is shown. The earlier views are not touched.
                        showError("Unable to get collaborators")
                    })
        )
    }

    /**
     * Display the empty collaborators view.
     */
    private fun showEmptyCollabView() {
        // This always clears the collaborators adapter, even when the users adapter is the one
        // attached.
        mCollabAdapter.swapData(ArrayList())

        // The add button is still offered to the owner, so an owner with an empty list can invite
        // collaborators.
        viewOfLayout.findViewById<TextView>(R.id.addCollab).visibility = if (mLemiList.mine(requireContext())) View.VISIBLE else GONE
        viewOfLayout.findViewById<Group>(R.id.emptyCollabGroup).visibility = View.VISIBLE
        viewOfLayout.findViewById<Group>(R.id.selectDeleteGroup).visibility = GONE
        viewOfLayout.findViewById<TextView>(R.id.removeMe).visibility = GONE
    }

    /**
     * Provide the loading state visually to the user.
     */
    private fun isLoading(isLoading: Boolean) {
        loadingState = isLoading
        viewOfLayout.findViewById<ProgressBar>(R.id.pb_collaborator).visibility =
            if (isLoading) View.VISIBLE else GONE
        // The recycler view is made visible for both values of the flag, so only the progress bar
        // tracks loading.
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_collaborators).visibility = View.VISIBLE
    }

    // Setup options menu (Save and back button)
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.collaborator, menu)
        // Stored for changeAdapterData, which toggles its visibility.
        mSaveItem = menu.findItem(R.id.menu_save)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                findNavController().navigateUp()
                true
            }
            // Save does nothing beyond navigating up, then returns the superclass result instead
            // of true.
            R.id.menu_save -> {
                findNavController().navigateUp()
                super.onOptionsItemSelected(item)
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * The handler is cleared here because the activity-scoped view model would otherwise keep this
     * list's collaborators. calls.clear() disposes any fetch still in flight.
     */
    override fun onDestroy() {
        handler.clear()
        calls.clear()

        super.onDestroy()
    }

    private fun showError(msg: String){
        toast(msg)
    }
    internal fun toast(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
