/*
 * A list settings screen that edits a list's title, who-can-view privacy, collaborators and card
 * order, or, when opened with no list, asks the activity to create a placeholder list and fills
 * the same form once that list arrives. onCreate turns the navigation arguments into mode flags.
 * The first onCreateView inflates the layout and runs updateUi or createTempList; later calls
 * reuse the retained view and only refetch the collection to refresh the collaborator section.
 * updateUi wires every listener and seeds the privacy radios, which the Save menu item reads back
 * when it sends the title and privacy. Every network call joins one CompositeDisposable that
 * onDestroy clears.
 */
package travel.lemi.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import travel.lemi.R
import travel.lemi.activities.LemiListCreated
import travel.lemi.activities.MainActivity
import travel.lemi.activities.MainActivityListener
import travel.lemi.adapters.EditableCardsAdapter
import travel.lemi.adapters.EditableCardsAdapterDelegate
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.LemiList
import travel.lemi.models.ListPrivacy
import travel.lemi.models.ListSettingsMode
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.OneButtonAlert
import travel.lemi.util.SELECT_LIST
import travel.lemi.util.SELECT_NAME
import travel.lemi.util.Shareable
import travel.lemi.util.TwoButtonAlert
import travel.lemi.util.expansion.ExpandableLayout
import travel.lemi.util.isConnected
import travel.lemi.util.navigateSafely
import travel.lemi.viewmodels.ListSettingsViewModel

/**
 * Implements EditableCardsAdapterDelegate so the card adapter can hand a row back through
 * onStartDrag and start a drag here.
 */
class ListSettingsFragment : Fragment(), EditableCardsAdapterDelegate {

    /**
     * Scoped to this fragment and created on first access. A privacy value stored here takes
     * precedence over list.privacy when updateUi seeds the radios, and it is cleared once applied.
     */
    val viewModel: ListSettingsViewModel by lazy {
        ViewModelProvider(this).get(ListSettingsViewModel::class.java)
    }
    private lateinit var touchHelper: ItemTouchHelper
    internal lateinit var mAdapter: EditableCardsAdapter
    /**
     * Kept across onCreateView calls so that returning from the collaborators screen reuses the
     * same view, with its typed text and switch state, instead of rebuilding it.
     */
    internal lateinit var viewOfLayout: View
    /**
     * Set by the drag callback. On save it selects the branch that uploads the new card order.
     */
    internal var hasReordered = false
    internal var list: LemiList? = null
    internal val calls = CompositeDisposable()
    private var isExpandedState: Boolean = true
    private var expandDrawable: Drawable? = null
    private var collapseDrawable: Drawable? = null
    /**
     * While true, the collaborator switch listener ignores one change and resets the flag, so a
     * programmatic toggle is not handled as a user action.
     */
    internal var wasSwitchProgrammaticallyInvoked = false
    private var editExisting = false
    /**
     * Lets changeCollabState set the switch from server data only once, so later refetches do not
     * overwrite the user's own toggle.
     */
    private var changingSwitchForFirstTime = true
    /**
     * Gates the privacy radios. It is true for the list owner, and it is also true before a new
     * list exists.
     */
    private var allowedToChangeWhoCanView = false
    private var fromSaveActionSheet = false
    private var cardId: String? = null
    private var isRedirectToList: Boolean = false
    /**
     * Guards against a second Save tap while the request is still in flight.
     */
    private var isSaveInvoked = false
    private var isTempList = false
    /**
     * Title typed into a placeholder list before leaving for the collaborators screen; updateUi
     * restores it.
     */
    private var lastTitle: String? = null

    /**
     * Maps the mode argument onto flags. For example, CREATE_AND_GOTO_LIST sets only
     * isRedirectToList, while EDIT sets both editExisting and fromSaveActionSheet.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments an empty Bundle is used so the generated fromBundle calls still run.
        val args = arguments ?: Bundle()
        list = ListSettingsFragmentArgs.fromBundle(args).list
        val mode = ListSettingsFragmentArgs.fromBundle(args).mode
        cardId = null
        ListSettingsFragmentArgs.fromBundle(args).cardID?.let {
            cardId = it
        }
        fromSaveActionSheet = mode == ListSettingsMode.CREATE_AND_ADD_CARD || mode == ListSettingsMode.EDIT
        isRedirectToList = mode == ListSettingsMode.CREATE_AND_GOTO_LIST
        editExisting = mode == ListSettingsMode.EDIT
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Clears the container before this method may return the retained view again.
        container?.removeAllViews()

        // Second and later visits skip the rebuild and only refetch the collection so the
        // collaborator count and switch reflect the server.
        if (::viewOfLayout.isInitialized) {
            // With no token, the cached view is returned unchanged.
            val token = Auth.getToken(context)?: return viewOfLayout
            list?.let {
                if (this.isTempList) {
                    (activity as MainActivityListener).updateTitle(getString(R.string.new_list))
                } else {
                    (activity as MainActivityListener).updateTitle(getString(R.string.edit_list))
                }
                calls.add(ApiManager
                        .getCollection(token,it._id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // An empty collaborator list is stored as null so the isNullOrEmpty
                            // checks elsewhere treat both cases alike.
                            it.let { fetchedList ->
                                if (fetchedList.collaborators.isNullOrEmpty()) {
                                    list!!.collaborators = null
                                } else {
                                    list!!.collaborators = fetchedList.collaborators
                                }

                                updateCollaboratorUi(fetchedList)
                                changeCollabState(fetchedList,true)
                            }
                        }, {
                            ExceptionUtil.handleError(it)
                        }))
            }
            return viewOfLayout
        }

        // Needed for onCreateOptionsMenu to add the Done menu.
        setHasOptionsMenu(true)
        if (!::viewOfLayout.isInitialized) {
            viewOfLayout = inflater.inflate(R.layout.fragment_list_settings, container, false)
        }

        initDrawables()

        // create tempList until list is actually saved
        if (this.list == null && !this.editExisting) {
            // No list and not editing means the placeholder list must be created first; its
            // callback then calls updateUi.
            createTempList()
        } else {
            updateUi()
        }
        return viewOfLayout
    }

    private fun initDrawables() {
        expandDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.expand)
        collapseDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.collapse)
    }

    fun showCollabExplanation() {
        viewOfLayout.findViewById<TextView>(R.id.collaboratorsBodyText).text = getString(R.string.collab_explanation)
    }

    /**
     * The switch is set from server data only on the first call that passes changeSwitchState as
     * true. The body text is always refreshed: with no collaborators it shows the explanation, and
     * with three it shows collab_num_invited formatted with 3.
     */
    private fun changeCollabState(fetchedList: LemiList?, changeSwitchState: Boolean) {
        if (changeSwitchState && changingSwitchForFirstTime) {
            changingSwitchForFirstTime = false
            val collabStateSwitch = viewOfLayout.findViewById<Switch>(R.id.collaboratorStateSwitch)
            collabStateSwitch.isChecked = fetchedList?.collaborators?.isNotEmpty() == true
        }

        if (fetchedList?.collaborators.isNullOrEmpty()) {
            showCollabExplanation()
        } else {
            viewOfLayout.findViewById<TextView>(R.id.collaboratorsBodyText).text = getString(R.string.collab_num_invited, fetchedList?.collaborators?.size ?: 0)
        }
    }

    /**
     * Ownership drives this section. Only an owner of a saved list sees the delete button, the
     * collaborator group is shown only when the switch is on and the list is the user's, and the
     * row's click behaviour differs for owners and others.
     */
    private fun updateCollaboratorUi(
            fetchedList: LemiList
    ) {
        // update boolean
        allowedToChangeWhoCanView = fetchedList.mine(requireContext())

        // Show delete button
        viewOfLayout.findViewById<Button>(R.id.deleteListButton)?.visibility = if (allowedToChangeWhoCanView && !isTempList) View.VISIBLE else View.GONE

        changeCollabState(fetchedList,true)

        // view collaborators button
        viewOfLayout.findViewById<Group>(R.id.viewCollaboratorGroup)?.visibility =
                if (!viewOfLayout.findViewById<Switch>(R.id.collaboratorStateSwitch).isChecked ||
                        !fetchedList.mine(requireContext())
                )
                    View.GONE
                else View.VISIBLE
        // Non-owners get an alert naming the creator's username, or an empty name when the list
        // has no user.
        if (!allowedToChangeWhoCanView) {
            viewOfLayout.findViewById<TextView>(R.id.viewCollaborator)?.setOnClickListener {
                val alert = OneButtonAlert.newInstance(getString(R.string.collab_cannot_edit_collaborators),
                        getString(R.string.collab_cannot_edit_collaborators_message, fetchedList.user?.username
                                ?: ""),
                        getString(R.string.ok), {}
                )
                alert.show(childFragmentManager, FRAGMENT_DIALOG)
            }
        } else {
            viewOfLayout.findViewById<TextView>(R.id.viewCollaborator)?.setOnClickListener {
                // set last text typed
                if (isTempList) {
                    lastTitle = view!!.findViewById<EditText>(R.id.title).text.toString()
                }
                navigateSafely(findNavController(), ListSettingsFragmentDirections.listSettingsToCollaborators(fetchedList))
            }
        }
    }

    /**
     * The back callback is tied to viewLifecycleOwner, so it is removed with the view. It routes
     * system back through the same customBackBehavior as the toolbar home button.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Handle the back button event
                customBackBehavior()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }

    /**
     * Has two branches. When a list exists, including a placeholder list once created, the form is
     * filled from it. Otherwise it is set up for a list that does not exist yet. Both paths then
     * install the shared switch, privacy and delete listeners.
     */
    private fun updateUi() {

        if (list != null) {

            list!!.apply {
                val isMine = mine(requireContext())
                viewOfLayout.findViewById<EditText>(R.id.title).isEnabled = isMine

                viewOfLayout.findViewById<ExpandableLayout>(R.id.privacyFrameLayout)?.visibility = if (isMine) View.VISIBLE else View.GONE

                viewOfLayout.findViewById<Group>(R.id.viewCollaboratorGroup)?.visibility = if (isMine) View.VISIBLE else View.GONE

                viewOfLayout.findViewById<Switch>(R.id.collaboratorStateSwitch)?.visibility = if (isMine) View.VISIBLE else View.GONE
                viewOfLayout.findViewById<ImageView>(R.id.collabForwardArrow)?.visibility = if (!isMine) View.VISIBLE else View.GONE
                viewOfLayout.findViewById<ImageView>(R.id.expansionImage)?.visibility = if (isMine) View.VISIBLE else View.GONE

                // For an owner, tapping the row flips the switch, which fires the switch listener
                // below. Others are taken straight to the collaborators screen.
                viewOfLayout.findViewById<View>(R.id.collaboratorsView)?.setOnClickListener {
                    if (isMine) {
                        viewOfLayout.findViewById<Switch>(R.id.collaboratorStateSwitch).apply {
                            // invert
                            isChecked = !viewOfLayout.findViewById<Switch>(R.id.collaboratorStateSwitch).isChecked

                        }

                    } else {
                        val controller = findNavController()
                        navigateSafely( controller,ListSettingsFragmentDirections.listSettingsToCollaborators(this@ListSettingsFragment.list!!))
                    }
                }

                // track
                FindsAnalytics.logEvent("edit_list_settings")

                if (isTempList) {
                    (activity as MainActivityListener).updateTitle(getString(R.string.new_list))
                } else {
                    (activity as MainActivityListener).updateTitle(getString(R.string.edit_list))
                }

                // title of list
                val listName = if (isTempList && lastTitle != null) lastTitle
                else if (isTempList) {
                    ListSettingsFragmentArgs.fromBundle(requireArguments()).listName ?: ""
                } else this@ListSettingsFragment.list!!.title
                viewOfLayout.findViewById<EditText>(R.id.title).setText(listName)

                // Places are shown only when the list has at least one card.
                viewOfLayout.findViewById<Group>(R.id.placesGroup)?.visibility = if ((this@ListSettingsFragment.list?.cards?.size
                                ?: 0) > 0)
                    View.VISIBLE
                else View.GONE

                viewOfLayout.findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)

                // share button
                viewOfLayout.findViewById<TextView>(R.id.shareLabel).text = Shareable.list(this@ListSettingsFragment.list!!, false)
                viewOfLayout.findViewById<TextView>(R.id.shareLabel).setOnClickListener {
                    val shareText: String = Shareable.list(this@ListSettingsFragment.list!!, true)
                    val logKeyword = if (isMine) "share_list_mine" else "share_list_others"
                    FindsAnalytics.logEvent(logKeyword)
                    val shareSheetFragment = ShareActionSheetFragment.newInstance(
                            false,
                            {
                                val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                clipboard.setPrimaryClip(ClipData.newPlainText("list", shareText))
                            },
                            {
                                val sendIntent = Intent(Intent.ACTION_SEND).apply {
                                    putExtra(Intent.EXTRA_TEXT, shareText)
                                    type = "text/plain"
                                }
                                startActivity(Intent.createChooser(sendIntent, null))
                            }
                    )

                    activity?.let { shareSheetFragment.show(it.supportFragmentManager, shareSheetFragment.tag) }
                }

                // Fills the collaborator section from local data first; the fetch at the end of
                // this block refreshes it from the server.
                updateCollaboratorUi(this)

                // A new adapter is built on each updateUi and given the current list.
                mAdapter = EditableCardsAdapter(this@ListSettingsFragment)
                mAdapter.swapList(this)

                viewOfLayout.findViewById<RecyclerView>(R.id.rv).adapter = mAdapter

                // drag cards up or down to reorder them
                touchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
                    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                        mAdapter.notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)
                        hasReordered = true
                        return true
                    }

                    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    }
                })
                touchHelper.attachToRecyclerView(viewOfLayout.findViewById<RecyclerView>(R.id.rv))

                // apply is inline, so with no token this return leaves updateUi entirely, skipping
                // the radio seeding and every listener below.
                val token = Auth.getToken(context)?: return
                calls.add(ApiManager.getCollection(token,_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    Log.d("theH", "Success updating list")
                    updateCollaboratorUi(it)
                }, {
                    ExceptionUtil.handleError(it)
                    Log.d("theH", "Error: ${it.message} \nand\n ${it.localizedMessage} ")
                }))
            }

        } else {
            (activity as MainActivityListener).updateTitle(getString(R.string.new_list))
            viewOfLayout.findViewById<Group>(R.id.placesGroup)?.visibility = View.GONE
            // With no list yet there is no owner to check, so the privacy radios stay usable.
            allowedToChangeWhoCanView = true // allow them to switch it to private before saving.

            // title of list
            val defaultListName = ListSettingsFragmentArgs.fromBundle(requireArguments()).listName
            if (defaultListName != null) {
                // The listName argument is formatted into default_city_list_title.
                viewOfLayout.findViewById<EditText>(R.id.title).setText(getString(R.string.default_city_list_title, defaultListName))
            }
            viewOfLayout.findViewById<ImageView>(R.id.collabForwardArrow)?.visibility = View.GONE
            viewOfLayout.findViewById<Group>(R.id.viewCollaboratorGroup)?.visibility = View.GONE

        }

        // who can view
        if (viewModel.listPrivacy.value != null) {
            refreshPrivacyRadios(viewModel.listPrivacy.value)
            viewModel.clear()
        } else {
            refreshPrivacyRadios(list?.privacy)
        }

        // view collaborators switch
        viewOfLayout.findViewById<Switch>(R.id.collaboratorStateSwitch)?.setOnCheckedChangeListener { buttonView, isChecked ->
            // return early
            if (wasSwitchProgrammaticallyInvoked) {
                wasSwitchProgrammaticallyInvoked = false
                return@setOnCheckedChangeListener
            }

            // react to user actions
            Log.d("theH", "isChecked: $isChecked")
            // Turning the switch off while collaborators exist snaps it back on and asks for
            // confirmation. With no collaborators it only hides the group.
            if (!isChecked) {
                if (!list?.collaborators.isNullOrEmpty()) {
                    // turn it back on
                    buttonView.isChecked = true

                    TwoButtonAlert.newInstance(getString(R.string.delete_all),
                            getString(R.string.are_you_sure_delete_collaborators),
                            getString(R.string.delete_all),
                            // Confirming removes every collaborator on the server; once that
                            // succeeds the action clears the local field, turns the switch off
                            // and hides the collaborators entry.
                            RemoveCollaboratorsAction(this, buttonView),
                            getString(R.string.cancel),
                            {}).show(childFragmentManager, FRAGMENT_DIALOG)

                } else {
                    viewOfLayout.findViewById<Group>(R.id.viewCollaboratorGroup).visibility = View.GONE
                }
            } else {
                viewOfLayout.findViewById<Group>(R.id.viewCollaboratorGroup).visibility = View.VISIBLE
                // Passes false so that turning the switch on refreshes the body text without
                // setting the switch again.
                changeCollabState(list, false)
            }

        }

        // expand privacy settings
        viewOfLayout.findViewById<View>(R.id.whoCanSeeListView).setOnClickListener {
            isExpandedState = !isExpandedState
            if (isExpandedState == true) {
                viewOfLayout.findViewById<ImageView>(R.id.expansionImage)?.setImageDrawable(collapseDrawable)
            } else {
                viewOfLayout.findViewById<ImageView>(R.id.expansionImage)?.setImageDrawable(expandDrawable)
            }
            viewOfLayout.findViewById<ExpandableLayout>(R.id.privacyFrameLayout)?.toggle()
        }


        // who can view - radio buttons
        viewOfLayout.findViewById<RadioButton>(R.id.privacy_me)?.setOnClickListener {
            // For non-owners, showAlert resets the radios to the stored privacy, undoing the tap.
            if (!allowedToChangeWhoCanView) {
                showAlert()
                return@setOnClickListener
            }

            if (viewOfLayout.findViewById<RadioButton>(R.id.privacy_me)?.isChecked == true) {
                // Stored in the view model so the choice survives the view being rebuilt.
                // refreshPrivacyRadios then unchecks the other two radios.
                viewModel.setValue(ListPrivacy.IsMe)
                refreshPrivacyRadios(ListPrivacy.IsMe)
            }
        }

        viewOfLayout.findViewById<RadioButton>(R.id.privacy_following)?.setOnClickListener {
            if (!allowedToChangeWhoCanView) {
                showAlert()
                return@setOnClickListener
            }

            if (viewOfLayout.findViewById<RadioButton>(R.id.privacy_following)?.isChecked == true) {
                viewModel.setValue(ListPrivacy.IsFollowing)
                refreshPrivacyRadios(ListPrivacy.IsFollowing)
            }
        }

        viewOfLayout.findViewById<RadioButton>(R.id.privacy_public)?.setOnClickListener {
            if (!allowedToChangeWhoCanView) {
                showAlert()
                return@setOnClickListener
            }

            if (viewOfLayout.findViewById<RadioButton>(R.id.privacy_public)?.isChecked == true) {
                viewModel.setValue(ListPrivacy.IsPublic)
                refreshPrivacyRadios(ListPrivacy.IsPublic)
            }
        }

        // delete button
        viewOfLayout.findViewById<Button>(R.id.deleteListButton)?.visibility =
                if (list != null && allowedToChangeWhoCanView && !isTempList)
                    View.VISIBLE
                else View.GONE

        viewOfLayout.findViewById<Button>(R.id.deleteListButton)?.setOnClickListener {
            // Deletion runs only after the user confirms.
            TwoButtonAlert.newInstance("",
                    getString(R.string.delete_list_confirmation),
                    getString(R.string.delete),
                    { deleteList() },
                    getString(R.string.cancel),
                    {}).show(childFragmentManager, FRAGMENT_DIALOG)
        }
    }

    /**
     * The tap has already checked a radio, so the radios are first reset to the list's stored
     * privacy.
     */
    private fun showAlert() {
        refreshPrivacyRadios(list?.privacy)

        OneButtonAlert.newInstance(
                "\"Who Can View\" can only be changed by the list creator",
                "To change \"Who Can View\" please contact the list creator.", "Ok"
        ).show(childFragmentManager, FRAGMENT_DIALOG)
    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        // touchHelper is created in updateUi, so this works only after updateUi has run for a
        // list.
        touchHelper.startDrag(viewHolder)
    }

    /**
     * After a successful delete, the user is refetched and the app navigates to the profile.
     */
    internal fun deleteList() {
        val token = Auth.getToken(context)?: return

        if (!requireContext().isConnected) {
            Toast.makeText(context, resources.getString(R.string.error_no_internet), Toast.LENGTH_LONG).show()
        }

        calls.add(ApiManager.deleteList(token,list!!._id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // call /users/me - then redirect to them to their updated profile
                    updateUserAfterDeleteAndGotoProfile()
                }, {
                    ExceptionUtil.handleError(it)
                }))
    }

    private fun updateUserAfterDeleteAndGotoProfile() {
        val token = Auth.getToken(context)?: return

        calls.add(ApiManager.getMe(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ user ->
                    Auth.updateUserBasedOnUniversal(requireContext(), user)

                    navigateSafely(findNavController(),ListSettingsFragmentDirections.listSettingsToProfile(false))
                }, {
                    ExceptionUtil.handleError(it)
                }))
    }

    /**
     * Radios are set by hand, checking one and unchecking the other two. A null privacy only
     * checks public and leaves the status texts unchanged.
     */
    private fun refreshPrivacyRadios(privacy: ListPrivacy?) {
        when (privacy) {
            null -> {
                viewOfLayout.findViewById<RadioButton>(R.id.privacy_public)?.isChecked = true
            }
            ListPrivacy.IsMe -> {
                viewOfLayout.findViewById<RadioButton>(R.id.privacy_me)?.isChecked = true
                viewOfLayout.findViewById<RadioButton>(R.id.privacy_public)?.isChecked = false
                viewOfLayout.findViewById<RadioButton>(R.id.privacy_following)?.isChecked = false

                viewOfLayout.findViewById<TextView>(R.id.listPrivacyStatus).text = getString(R.string.privacy_me)
                viewOfLayout.findViewById<TextView>(R.id.listPrivacyDetailsText).text = getString(R.string.only_me_setting_information)
            }
            ListPrivacy.IsPublic -> {
                viewOfLayout.findViewById<RadioButton>(R.id.privacy_public)?.isChecked = true
                viewOfLayout.findViewById<RadioButton>(R.id.privacy_following)?.isChecked = false
                viewOfLayout.findViewById<RadioButton>(R.id.privacy_me)?.isChecked = false

                viewOfLayout.findViewById<TextView>(R.id.listPrivacyStatus).text = getString(R.string.privacy_public)
                viewOfLayout.findViewById<TextView>(R.id.listPrivacyDetailsText).text = getString(R.string.public_setting_information)
            }
            ListPrivacy.IsFollowing -> {
                viewOfLayout.findViewById<RadioButton>(R.id.privacy_following)?.isChecked = true
                viewOfLayout.findViewById<RadioButton>(R.id.privacy_me)?.isChecked = false
                viewOfLayout.findViewById<RadioButton>(R.id.privacy_public)?.isChecked = false

                viewOfLayout.findViewById<TextView>(R.id.listPrivacyStatus).text = getString(R.string.privacy_following)
                viewOfLayout.findViewById<TextView>(R.id.listPrivacyDetailsText).text = getString(R.string.follow_me_setting_information)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.done, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroy() {
        // Disposes pending requests so their callbacks do not run against a destroyed fragment.
        calls.clear()
        super.onDestroy()
    }

    /**
     * Save validates connectivity, the double-tap guard and a non-empty title, then sends title
     * and privacy. Only me maps to private true and following false, following maps to both true,
     * and public maps to both false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == R.id.save -> {
                if (!requireContext().isConnected) {
                    Toast.makeText(context, resources.getString(R.string.error_no_internet), Toast.LENGTH_LONG).show()
                    return true
                }

                // in case they click twice
                if (isSaveInvoked) return true

                val title = viewOfLayout.findViewById<EditText>(R.id.title)?.text.toString()

                if (title.isEmpty()) {
                    Toast.makeText(context, getString(R.string.please_enter_title), Toast.LENGTH_LONG).show()
                    return true
                }

                val listIsPrivate = (viewOfLayout.findViewById<RadioButton>(R.id.privacy_me)?.isChecked == true) ||
                        viewOfLayout.findViewById<RadioButton>(R.id.privacy_following)?.isChecked == true
                val followingOnly = viewOfLayout.findViewById<RadioButton>(R.id.privacy_following)?.isChecked == true

                val token = Auth.getToken(context)?: return true
                // A placeholder list whose creation has not returned has no id, so the tap is
                // consumed without saving.
                val listId = list?._id ?: return true

                // Set before the request and reset in both callbacks, so a failure re-enables
                // saving.
                isSaveInvoked = true
                calls.add(ApiManager.changeListTitleAndPrivacy(token,listId, title, listIsPrivate, followingOnly)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            isSaveInvoked = false

                            // After a successful save, redirecting to the list wins, then
                            // uploading a new order, then adding the pending card. Otherwise the
                            // app goes back. When both a reorder and a cardId exist, only the
                            // order is uploaded.
                            if (isRedirectToList) {
                                findNavController().navigate(ListSettingsFragmentDirections.listSettingsToList(it._id, null, false,null,null))
                            } else {
                                if (hasReordered) {
                                    updateListOrder(token)
                                } else if ((cardId != null)) {
                                    updateEmptyListAddOneCard(token,cardId!!)
                                } else {
                                    // Sets the shared SELECT_LIST to 0 and SELECT_NAME to the
                                    // saved title before going back.
                                    SELECT_LIST = 0
                                    SELECT_NAME = title
                                    findNavController().navigateUp()
                                }
                            }
                        }, { error ->
                            isSaveInvoked = false

                            if (!requireContext().isConnected) {
                                Toast.makeText(context, resources.getString(R.string.error_no_internet), Toast.LENGTH_LONG).show()
                            }

                            Toast.makeText(context, error.message, Toast.LENGTH_LONG).show()
                        }))
            }
            // Toolbar home uses the same back handling as the system back button.
            item.itemId == android.R.id.home -> customBackBehavior()
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    /**
     * Sends the single card id as the list's cards. On success, cardId is published through
     * HomeFragment.onListAdd and the user is told where the card was saved.
     */
    private fun updateEmptyListAddOneCard(
            token: String,
            card: String
    ) {
        if (!requireContext().isConnected) {
            Toast.makeText(context, resources.getString(R.string.error_no_internet), Toast.LENGTH_LONG).show()
            return
        }

        calls.add(ApiManager.changeListCards(token, list!!._id, card)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    HomeFragment.onListAdd.value = cardId
                    val listName = viewOfLayout.findViewById<EditText>(R.id.title)?.text.toString()
                    Toast.makeText(context, getString(R.string.saved_in, listName), Toast.LENGTH_LONG).show()
                    findNavController().navigateUp()
                }, {
                    ExceptionUtil.handleError(it)
                }))
    }

    /**
     * Sends card ids joined by commas in their dragged order; cards a, b and c become "a,b,c". On
     * success the app navigates up.
     */
    private fun updateListOrder(token: String) {
        if (!requireContext().isConnected) {
            Toast.makeText(context, resources.getString(R.string.error_no_internet), Toast.LENGTH_LONG).show()
            return
        }

        val orderedCards = mAdapter.getCardsAfterReordering()
        calls.add(ApiManager.changeListCards(token, list!!._id, orderedCards.joinToString(",") { it._id })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    findNavController().navigateUp()
                }, {
                    ExceptionUtil.handleError(it)
                }))
    }

    private fun showError(message: String) {
        println({ message })
    }

    /**
     * Hides places, delete and collaborator sections, then reads the radios as they stand to
     * choose privacy. MainActivity creates a list titled new_list, and its LemiListCreated
     * callback stores the list and runs updateUi.
     */
    private fun createTempList() {
        viewOfLayout.findViewById<Group>(R.id.placesGroup)?.visibility = View.GONE
        viewOfLayout.findViewById<Button>(R.id.deleteListButton)?.let { it.visibility = View.GONE }

        // With no token the user gets a toast and isTempList stays false, so the form has no list
        // behind it.
        Auth.getToken(context) ?: run {
            Toast.makeText(context, "Cannot create new list for now", Toast.LENGTH_SHORT).show()
            return
        }

        viewOfLayout.findViewById<Group>(R.id.viewCollaboratorGroup)?.visibility = View.GONE
        isTempList = true
        val isTempListPrivate = (viewOfLayout.findViewById<RadioButton>(R.id.privacy_me)?.isChecked == true) ||
                viewOfLayout.findViewById<RadioButton>(R.id.privacy_following)?.isChecked == true
        val isTempListFollowingOnly = viewOfLayout.findViewById<RadioButton>(R.id.privacy_following)?.isChecked == true

        // track
        FindsAnalytics.logEvent("create_list")

        // call api
        (activity as MainActivity).let {

            it.updateListener(object : LemiListCreated {
                override fun onListCreated(list: LemiList) {
                    this@ListSettingsFragment.list = list
                    updateUi()
                }
            })

            it.createList(getString(R.string.new_list), isTempListPrivate, isTempListFollowingOnly)
        }
    }

    /**
     * Makes the placeholder cleanup in customBackBehavior run once, so repeated back presses
     * during the delay are ignored.
     */
    private var isLoad = false

    /**
     * For a placeholder list, the creation listener is detached and the list is deleted through
     * the activity, then the app navigates up after 1000 ms. Any exception from that delayed
     * navigation is caught and printed. Saved lists navigate up at once.
     */
    private fun customBackBehavior() {
        if (isTempList) {
            (activity as MainActivity).updateListener(null)

            if (!isLoad) {
                list?.let {
                    (activity as MainActivity).deleteList(it)
                }

                Handler().postDelayed({
                    try {
                        findNavController().navigateUp()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, 1000)
            }

            isLoad = true
        } else {
            findNavController().navigateUp()
        }
    }

    companion object {
        /**
         * Tag used for every alert dialog this screen shows.
         */
        private const val FRAGMENT_DIALOG = "dialog_alert"
    }
}
