/*
 * Shows a bottom sheet where the user saves a card into one of their lists, removes it from one,
 * or picks a list to move it to. newInstance puts the card, current list, mode and flags into the
 * arguments bundle and stores the caller's callbacks on the fragment. onCreate reads the arguments
 * back, then onCreateView inflates the layout and calls getMe. getMe fetches the user in the
 * background and builds an adapter whose taps lead, by mode, to deleteCard, updateList or a
 * callback. renderUser orders the lists, fills the adapter and may save at once when autoTap is
 * set.
 */
package travel.lemi.fragments

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import travel.lemi.R
import travel.lemi.adapters.AddOverlayAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.Card
import travel.lemi.models.Genre
import travel.lemi.models.LemiList
import travel.lemi.models.User
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.TwoButtonAlert
import travel.lemi.util.isConnected

class AddOverlayFragment : BottomSheetDialogFragment() {

    /**
     * Set only by newInstance and always invoked with ?., so a missing callback skips the call
     * instead of throwing.
     */
    private var mOnTapList: ((LemiList) -> Unit)? = null
    private var mOnDeletePost: (() -> Unit)? = null
    private var mOnTapAdd: (() -> Unit)? = null
    private var mOnAddToListSuccess: ((LemiList) -> Unit)? = null
    private var mOnPostMoveEnable: ((LemiList, LemiList, Card, Boolean) -> Unit)? = null

    /**
     * Holds every subscription, including the nested changeWriteup call, so onDestroyView can
     * cancel them all at once.
     */
    private val calls = CompositeDisposable()
    private lateinit var mAdapter: AddOverlayAdapter
    private lateinit var viewOfLayout: View
    internal lateinit var mCard: Card
    /**
     * List the card is shown from; may be null, and then the move handler and the
     * current-list-first ordering do nothing.
     */
    private var mList: LemiList? = null
    private var mLastSelectedList: String? = null
    /**
     * The default 2 equals ADD_REMOVE; onCreate overwrites it with the ARG_MODE argument.
     */
    private var mode: Int = 2
    /**
     * Sent as the writeup text when a card is saved through updateList.
     */
    private lateinit var sourceLink: String
    private var autoTap: Boolean = false
    /**
     * In ADD_REMOVE mode, makes a list tap go to mOnTapList instead of calling the server.
     */
    private var newPost: Boolean = false

    /**
     * The show listener forces the sheet fully expanded as soon as it appears; the !! throws if
     * the Material container view is absent.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setOnShowListener {
            val bottomSheetDialog = it as BottomSheetDialog
            val bottomSheet = bottomSheetDialog
                .findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            val behavior = BottomSheetBehavior.from(bottomSheet!!)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

    override fun getTheme(): Int {
        return R.style.Theme_NoWiredStrapInNavigationBar
    }

    /**
     * Card and source link are asserted non-null, so the sheet must be built through newInstance;
     * the list argument may be null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mList = requireArguments().getParcelable(ARG_LEMILIST)
        mCard = requireArguments().getParcelable(ARG_CARD)!!
        mode = requireArguments().getInt(ARG_MODE)
        autoTap = requireArguments().getBoolean(ARG_AUTO_TAP)
        autoTap = requireArguments().getBoolean(ARG_AUTO_TAP)
        newPost = requireArguments().getBoolean(ARG_NEW_POST)
        sourceLink = requireArguments().getString(ARG_SOURCE_LINK)!!
        mLastSelectedList = requireArguments().getString(ARG_PREV_SELECTED_LIST)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        FindsAnalytics.logEvent("add_overlay_shown")
        viewOfLayout = inflater.inflate(R.layout.add_overlay, container, false)
        // Must run after viewOfLayout is set, because getMe looks up the spinner and recycler in
        // it.
        getMe()
        return viewOfLayout
    }

    /**
     * Clearing cancels pending calls so their results never reach a destroyed view, and leaves the
     * container reusable.
     */
    override fun onDestroyView() {
        calls.clear()
        super.onDestroyView()
    }

    private fun getMe() {
        // Without a token it returns before showing the spinner, starting the request or building
        // the adapter.
        val token = Auth.getToken(context) ?: return
        val loadingSpinner = viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner)
        loadingSpinner.visibility = View.VISIBLE
        // Work runs on the io scheduler and results come back on the main thread, where renderUser
        // touches views.
        calls.add(
            ApiManager.getMewithoutnocards(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { user -> renderUser(user) },
                    { e -> ExceptionUtil.handleError(e); showError(e.message) }
                )
        )

        // The user result is posted to the main thread, so it can only arrive after this method
        // returns and mAdapter is set.
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mAdapter = AddOverlayAdapter(
            mode,
            { list, isAlreadyAdd ->
                if (!isConnected(requireContext())) {
                    Toast.makeText(context, resources.getString(R.string.error_no_internet), Toast.LENGTH_LONG)
                        .show()
                    return@AddOverlayAdapter
                }
                // isAlreadyAdd true saves the card through updateList; false asks before removing
                // it.
                if (mode == ADD_REMOVE) {
                    loadingSpinner.visibility = View.VISIBLE
                    if (newPost) {
                        // A list whose cards have ids [a, b] holds card b, so it only toasts; a
                        // null cards list counts as not holding the card.
                        val alreadyHavePost = list.cards?.any { it._id == mCard._id } ?: false
                        if (alreadyHavePost) {
                            toast("You already have a post in this list.")
                        } else {
                            mOnTapList?.invoke(list)
                        }
                        // In the new-post case the sheet closes whether or not the list was handed
                        // on.
                        dismiss()
                    } else if (isAlreadyAdd) {
                        FindsAnalytics.logEvent("save_card")
                        FindsAnalytics.logEvent("add_card")
                        updateList(token, Genre.WISHLIST, sourceLink, list, mCard)
                    } else {
                        // Shown as a child dialog; Remove starts deleteCard, while Cancel closes
                        // the whole sheet.
                        TwoButtonAlert.newInstance(
                            "",
                            getString(R.string.delete_place_from_list_message, list.title),
                            getString(R.string.remove),
                            {
                                deleteCard(token, list, mCard)
                            },
                            getString(R.string.cancel),
                            {
                                dismiss()
                            }
                        ).show(childFragmentManager, FRAGMENT_DIALOG)
                    }
                } else if (mode == MOVE) {
                    if (!isConnected(requireContext())) {
                        Toast.makeText(context, resources.getString(R.string.error_no_internet), Toast.LENGTH_LONG)
                            .show()
                        return@AddOverlayAdapter
                    }
                    mOnTapList?.invoke(list)
                    dismiss()
                }
            },
            {
                if (!isConnected(requireContext())) {
                    Toast.makeText(context, resources.getString(R.string.error_no_internet), Toast.LENGTH_LONG)
                        .show()
                    return@AddOverlayAdapter
                }
                FindsAnalytics.logEvent("add_new_list_through_save")
                mOnTapAdd?.invoke()
                dismiss()
            },
            { newList, isPostInList ->
                mList?.let { it1 ->
                    if (!isPostInList) {
                        mOnPostMoveEnable?.invoke(it1, it1, mCard, false) ?: dismiss()
                    } else {
                        // On OK, the callback gets the current list as source, the tapped list as
                        // target and true.
                        TwoButtonAlert.newInstance(
                            "",
                            getString(R.string.move_post_to_another_list),
                            getString(R.string.ok),
                            {
                                mOnPostMoveEnable?.invoke(it1, newList, mCard, true)
                                dismiss()
                            },
                            getString(R.string.cancel),
                            {
                                dismiss()
                                dismiss()
                            }
                        ).show(childFragmentManager, FRAGMENT_DIALOG)
                    }
                }

            }
        )
        // The adapter shows lists in a horizontal row.
        viewOfLayout.findViewById<RecyclerView>(R.id.rv).layoutManager = layoutManager
        val view =
            viewOfLayout.findViewById<RecyclerView>(R.id.rv)
        view.adapter = mAdapter
    }

    private fun toast(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * On success the sheet notifies the caller and closes; on failure the error only goes to
     * handleError and the sheet stays open.
     */
    private fun deleteCard(token: String, list: LemiList, card: Card) {
        calls.add(
            ApiManager.deleteCard(
                token,
                list._id,
                card._id
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        Log.i(TAG, "Card deleted")
                        mOnDeletePost?.invoke()
                        dismiss()
                    },
                    { e -> ExceptionUtil.handleError(e) }
                )
        )
    }

    private fun updateList(token: String, genre: Genre, writeup: String, list: LemiList, card: Card) {
        // Cards [a, b] plus card c gives "a,b,c"; if b is added again the string stays "a,b"; null
        // cards with card c gives "c".
        val currentCardIds = list.cards?.map { it._id } ?: emptyList()
        val newCardIds =
            if (currentCardIds.contains(card._id)) currentCardIds else currentCardIds + listOf(card._id)
        val strArray = newCardIds.joinToString(",")
        calls.add(
            ApiManager.changeListCards(token, list._id, strArray)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // The writeup is set only after the card list update succeeds; its result
                        // goes to mOnAddToListSuccess before the sheet closes.
                        calls.add(
                            ApiManager.changeWriteup(token, list._id, card._id, writeup, genre.value)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                    { listResponse ->
                                        mOnAddToListSuccess?.invoke(listResponse)
                                        dismiss()
                                    },
                                    { e -> showGenericError(e) }
                                )
                        )
                    },
                    { e ->
                        showGenericError(e)
                    }
                )
        )
    }

    /**
     * Logs the message, or a fallback when there is none, and shows a long toast.
     */
    private fun showGenericError(error: Throwable?) {
        Log.e(TAG, error?.localizedMessage ?: "Unknown error")
        Toast.makeText(
            context,
            "There was a problem adding the place to the list",
            Toast.LENGTH_LONG
        ).show()
    }

    private fun renderUser(result: User) {
        val loadingSpinner = viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner)
        loadingSpinner.visibility = View.GONE
        val userCollections = result.collections ?: ArrayList<LemiList>()
        val currentList = userCollections.find {
            it._id == mList?._id
        }
        // Lists are sorted by updated, largest first. Given A(1), B(3) and C(2), the order is [B,
        // C, A]; when C is the current list and mine() is true, it is moved to the front, giving
        // [C, B, A].
        if (currentList == null || !currentList.mine(requireContext())) {
            val userCollections = result.collections?.sortedBy { it.updated }?.reversed() ?: ArrayList()
            mAdapter.swapData(userCollections, mCard, mLastSelectedList)
        } else {
            val newDataList = ArrayList<LemiList>() // create a new list
            newDataList.add(currentList) // add current list to the new list
            val otherLists =
                userCollections.sortedBy { it.updated }.reversed().filter { it._id != mList?._id }
            newDataList.addAll(otherLists) // add other lists to the new list
            mAdapter.swapData(newDataList, mCard, mLastSelectedList)
        }
        // Caches all the user's lists in Auth; the hint image shows only when the cache read back
        // is empty.
        Auth.setLists(result.collections ?: ArrayList())
        viewOfLayout.findViewById<ImageView>(R.id.hint).visibility =
            if (Auth.getLists().isEmpty()) View.VISIBLE else View.GONE

        // Picks the first unpinned list in the server's order, not the sorted display order; with
        // no token or no unpinned list, nothing is saved.
        if (autoTap) {
            val token = Auth.getToken(context) ?: return
            // Save straight into the first list that isn't pinned
            val result = result.collections?.filter { !it.pinned }
            result?.firstOrNull()?.let {
                FindsAnalytics.logEvent("save_card")
                FindsAnalytics.logEvent("add_card")
                updateList(token, Genre.WISHLIST, sourceLink, it, mCard)
            }

        }
    }


    /**
     * Only logs; the spinner is not hidden here.
     */
    private fun showError(message: String?) {
        Log.e(TAG, message ?: "Unknown error")
    }

    companion object {

        private const val TAG = "AddOverlayFragment"
        private const val FRAGMENT_DIALOG = "fragment_dialog"
        private const val ARG_MODE = "ARG_MODE"

        private const val ARG_AUTO_TAP = "ARG_AUTO_TAP"

        private const val ARG_CARD = "ARG_CARD"
        private const val ARG_LEMILIST = "ARG_LEMILIST"
        private const val ARG_PREV_SELECTED_LIST = "ARG_PREV_SELECTED_LIST"
        private const val ARG_NEW_POST = "ARG_NEW_POST"
        private const val ARG_SOURCE_LINK = "ARG_SOURCE_LINK"
        /**
         * Compared against mode in the list-tap handler and also passed to the adapter.
         */
        const val MOVE = 1
        const val ADD_REMOVE = 2
        const val MOVE_POST = 3
        const val AUTO_TAP = false

        /**
         * Callbacks default to no-op lambdas rather than null, so they are invoked but do nothing;
         * sourceLink has no default because onCreate requires it.
         */
        fun newInstance(
            lemiList: LemiList?,
            card: Card,
            mode: Int,
            autoTap: Boolean,
            lastSelectedList: String? = null,
            onTapList: (LemiList) -> Unit = {},
            onDeletePost: () -> Unit = {},
            onTapAdd: () -> Unit = {},
            onAddToListSuccess: (LemiList) -> Unit = {},
            onPostMoveEnable: (LemiList, LemiList, Card, Boolean) -> Unit = { _, _, _, _ -> },
            sourceLink: String,
            newPost: Boolean = false
        ): AddOverlayFragment {
            val fragment = AddOverlayFragment()
            val args = Bundle()
            // Callbacks can't go in the arguments bundle, so each sheet holds its own; a sheet the
            // system restored has none, and its choices only close it.
            fragment.mOnTapList = onTapList
            fragment.mOnDeletePost = onDeletePost
            fragment.mOnTapAdd = onTapAdd
            fragment.mOnAddToListSuccess = onAddToListSuccess
            fragment.mOnPostMoveEnable = onPostMoveEnable
            args.putParcelable(ARG_CARD, card)
            // A null list is stored as null and read back as null in onCreate.
            args.putParcelable(ARG_LEMILIST, lemiList)
            args.putInt(ARG_MODE, mode)
            args.putBoolean(ARG_AUTO_TAP, autoTap)
            args.putBoolean(ARG_NEW_POST, newPost)
            args.putString(ARG_SOURCE_LINK, sourceLink)
            args.putString(ARG_PREV_SELECTED_LIST, lastSelectedList)
            fragment.arguments = args
            return fragment
        }
    }
}
