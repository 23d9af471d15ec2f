/*
 * Shows a bottom sheet in which the user picks one of their lists as the destination for a card,
 * loading the user's collections into a two-column grid. newInstance puts the card id into the
 * arguments and keeps the tap callback in a field. onCreateView builds the grid adapter from three
 * lambdas, then starts the load and wires up search. A successful load hands the collections to
 * the adapter and sets isApiLoad, which gates the empty-state handling. The global SELECT_NAME and
 * SELECT_LIST decide which list comes first and what is marked selected, and they are reset after
 * a confirm or cancel.
 */
package travel.lemi.fragments

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Collections

import travel.lemi.R
import travel.lemi.adapters.CollectionsGridAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.models.ListSettingsMode
import travel.lemi.models.User
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.OneButtonAlert
import travel.lemi.util.SELECT_LIST
import travel.lemi.util.SELECT_NAME
import travel.lemi.util.TwoButtonAlert
import travel.lemi.util.navigateSafely
import travel.lemi.util.screenSizeHeight

class CreateListSheetFragment : BottomSheetDialogFragment() {

    companion object {

        private const val TAG = "CreateListSheetFragment"
        private const val FRAGMENT_DIALOG = "fragment_dialog"
        private const val CARD_ID = "cardId"

        /**
         * The card id goes into the arguments Bundle, but the callback lives only in a field. The
         * callback defaults to a no-op lambda, so callers that only need the sheet to close can
         * omit it.
         */
        fun newInstance(
            cardId : String,
            onTapList : (LemiList) -> Unit = { } ): CreateListSheetFragment {
            val fragment = CreateListSheetFragment()
            fragment.mOnTapList = onTapList
            fragment.arguments = Bundle().apply { putString(CARD_ID, cardId) }
            return fragment
        }
    }

    /**
     * Each sheet keeps its card id in its arguments, so a sheet the system restores has it too.
     * The callback is set by newInstance; a restored sheet has none, and a chosen list only closes
     * it.
     */
    private val mCardId: String get() = requireArguments().getString(CARD_ID)!!
    private var mOnTapList : ((LemiList) -> Unit)? = null

    /**
     * Holds the getMe subscription so onDestroyView can dispose it before the view is gone.
     */
    protected val calls = CompositeDisposable()

    /**
     * Runs the delayed confirm outcome. Its pending posts are removed in onDestroyView.
     */
    private val delayHandler = Handler()

    private lateinit var viewOfLayout: View

    private lateinit var collectionsGridAdapter: CollectionsGridAdapter

    /**
     * Stays false until getMe succeeds, so the adapter's count callback leaves the empty-state
     * text alone before real data arrives. A failed load never sets it.
     */
    private var isApiLoad: Boolean = false


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        // Expands the sheet each time it is shown, so the grid opens at full height instead of the
        // default peek state.
        dialog.setOnShowListener { dialogInterface ->

            val bottomSheetDialog = dialogInterface as BottomSheetDialog

            val bottomSheet =
                bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)

            val sheetBehavior: BottomSheetBehavior<*> =
                BottomSheetBehavior.from(bottomSheet!!)
            sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        //inflate main layout
        viewOfLayout =
            inflater.inflate(R.layout.create_list_sheet, container, false)

        //change sheet height
        val llmain = viewOfLayout.findViewById<LinearLayout>(R.id.ll_main)
        val params = llmain.layoutParams
        // The main layout takes 85% of the screen height, so a 2000 px screen gives 1700 px.
        params.height = (screenSizeHeight(requireContext()) * 0.85).toInt()
        viewOfLayout.findViewById<LinearLayout>(R.id.ll_main).requestLayout()

        //layout manager
        val imageManager =
            GridLayoutManager(context, 2)

        viewOfLayout.findViewById<RecyclerView>(R.id.rv_list).layoutManager = imageManager

        // The adapter receives three lambdas in order: a no-argument tap on the add tile, a tap
        // that receives the chosen LemiList, and a callback receiving a count that is compared
        // with zero.
        collectionsGridAdapter = CollectionsGridAdapter(
            //add new list
            {
                // Uses the directions generated for CreatePostDetailsFragment and opens list
                // settings in CREATE_AND_GO_BACK mode. The sheet is then dismissed.
                findNavController().navigateSafely(
                    CreatePostDetailsFragmentDirections.createPostDetailsToListSettings(
                        ListSettingsMode.CREATE_AND_GO_BACK
                    )
                )
                dismiss()
            },
            //list selected
            {
                //alert
                TwoButtonAlert.newInstance(
                    "",
                    getString(R.string.move_post_to_another_list),
                    getString(R.string.ok),
                    {
                        // The outer it is the chosen list and the inner it is each of its cards.
                        // The result is null when the list has no cards or none whose _id equals
                        // this sheet's card id.
                        val cardModel: Card? = it.cards?.find { it._id == mCardId }
                        Log.e("cardModel", "" + cardModel)

                        //after 0.3sec
                        // The outcome runs 300 ms after the confirm tap rather than at once.
                        delayHandler.postDelayed({

                            //card already in the list
                            if (cardModel != null) {

                                //failed alert
                                OneButtonAlert.newInstance(
                                    this.getString(R.string.destination_list_already_contains_this_card) ?: "",
                                    "OK",
                                    handleClick1 = {
                                        dismiss()
                                        dismiss()
                                    },
                                ).show(childFragmentManager, FRAGMENT_DIALOG)
                            } else {

                                dismiss()
                                dismiss()

                                // Passes the chosen list back only when it does not already hold
                                // the card. The shared selection is then cleared.
                                mOnTapList?.invoke(it)

                                //reset selection
                                SELECT_NAME = ""
                                // -1 stands for no selected index, and the next load passes it to
                                // swapData.
                                SELECT_LIST = -1
                            }

                        }, 300)

                    },
                    getString(R.string.cancel),
                    {
                        //reset selection
                        SELECT_NAME = ""
                        // Cancelling also clears the shared selection, so a later load will not
                        // move a list to the front or mark one as selected.
                        SELECT_LIST = -1

                        dismiss()
                    }
                )
                    .show(childFragmentManager, FRAGMENT_DIALOG)
            },
            {
                //show empty state when nothing matches
                if (isApiLoad) {
                    // The error text is visible only when the reported count is 0. For example, a
                    // filter matching 3 lists hides it.
                    viewOfLayout.findViewById<TextView>(R.id.tv_error)
                        .visibility = if (it == 0) View.VISIBLE else View.GONE

                    // The query is written into the message only when the search box is visible,
                    // that is, when the user has more than 11 lists.
                    if (viewOfLayout.findViewById<SearchView>(R.id.sv_search).visibility == View.VISIBLE) {
                        viewOfLayout.findViewById<TextView>(R.id.tv_error).text =
                            getString(
                                R.string.empty_state_list,
                                viewOfLayout.findViewById<SearchView>(R.id.sv_search).query
                            )
                    }

                }
            }
        )

        //recyclerview
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_list).adapter =
            collectionsGridAdapter

        // This runs after the adapter is assigned, because the success handler calls swapData on
        // collectionsGridAdapter.
        getUserData()

        setupSearch()

        return viewOfLayout
    }

    private fun getUserData() {// get user data

        // With no token the method returns before the spinner is shown, leaving the grid empty and
        // isApiLoad false.
        val jwt = Auth.getToken(context) ?: return

        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE

        this.calls.add(
            ApiManager.getMe(jwt)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ userModel: User ->

                    viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner)
                        .visibility = View.GONE

                    //show search only for long lists
                    userModel.collections?.let { collectionList ->
                        viewOfLayout.findViewById<SearchView>(R.id.sv_search).visibility =
                            if (collectionList.size > 11)
                                // For example, 12 lists show the search box and 11 hide it. Null
                                // collections leave its visibility unchanged.
                                View.VISIBLE else View.GONE
                    }

                    // The safe call makes null collections compare unequal to 0, so this branch
                    // runs only for an empty, non-null list.
                    if (userModel.collections?.size == 0) {
                        viewOfLayout.findViewById<TextView>(R.id.tv_error).visibility = View.GONE
                    }

                    // Move the list whose title equals the selected list name to the front
                    userModel.collections?.forEachIndexed { index, collection ->
                        if (collection.title.equals(SELECT_NAME, ignoreCase = true)) {
                            // Each title matching SELECT_NAME, ignoring case, is swapped into slot
                            // 0. For titles [A, B, C] with SELECT_NAME "c", the result is [C, B,
                            // A]. If two titles match, the later one ends up first.
                            Collections.swap(userModel.collections, 0, index)
                        }
                    }

                    // Update the adapter with the modified list
                    collectionsGridAdapter.swapData(userModel.collections, SELECT_LIST)

                    // This is set only after swapData, so counts reported before this point do not
                    // touch the empty state.
                    isApiLoad = true

                }, { error ->
                    viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner)
                        .visibility = View.GONE
                    // On error the spinner is hidden and isApiLoad stays false, so the empty-state
                    // text never appears.
                    ExceptionUtil.handleError(error)
                })
        )
    }

    private fun setupSearch() {
        viewOfLayout.findViewById<SearchView>(R.id.sv_search)
            .setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(newText: String?): Boolean {
                    // Every keystroke filters the adapter by the trimmed text, and a null query
                    // becomes an empty filter. Returning false leaves the SearchView's own
                    // handling in place.
                    collectionsGridAdapter.filter.filter(newText?.trim()?.toString() ?: "")
                    return false
                }

                override fun onQueryTextSubmit(query: String?): Boolean {
                    query?.trim()?.toString() ?: ""
                    return false
                }
            })
    }

    override fun onDestroyView() {
        // Drops a pending 300 ms confirm outcome and disposes the load subscription, so neither
        // callback reaches viewOfLayout after the view is destroyed.
        delayHandler.removeCallbacksAndMessages(null)
        calls.clear()
        super.onDestroyView()
    }

    /**
     * Gives the dialog the app's bottom-sheet style instead of the default theme.
     */
    override fun getTheme(): Int = R.style.BottomSheetDialogTheme
}
