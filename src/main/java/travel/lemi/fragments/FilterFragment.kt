/*
 * Bottom sheet that lets the user pick three groups of map filters: audience checkboxes, show-only
 * toggle buttons and a grid of place categories. The current selection arrives as string lists in
 * the fragment arguments. onCreate reads these lists and onCreateView pushes them onto the views.
 * Each control's click listener also keeps a running count, which is shown on the clear button.
 * Applying or clearing gathers the string name of every active control, hands the three lists to
 * the optional callback and to MainActivity.mapFilters, then dismisses the sheet. Every helper
 * reads viewOfLayout, so none of them may run before onCreateView has inflated the layout.
 */
package travel.lemi.fragments

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.adapters.FilterGridAdapter
import travel.lemi.adapters.FilterGridModel

class FilterFragment : BottomSheetDialogFragment() {

    /**
     * Set by newInstance for this sheet only; a sheet the system restored has none, and applying
     * then only stores the filters in MainActivity.mapFilters.
     */
    private var onSelectFilters: ((List<String>, List<String>, List<String>) -> Unit)? = null

    /**
     * Root of the inflated layout; every helper finds its views through it, so calling any of them
     * before onCreateView throws.
     */
    private lateinit var viewOfLayout: View

    /**
     * Initial selections read from the arguments: audience names, category keys and show-only
     * names, each null when its key is absent. They are only read while building the view and are
     * not updated by taps.
     */
    private var filters: List<String>? = null
    private var categoryfilters: List<String>? = null
    private var showOnlyfilters: List<String>? = null
    //number of active show-only and category filters
    private var filterCounter: Int = 0

    /**
     * Category grid adapter, which owns the category selection; applyAndClose reads the selected
     * keys back from its selectedFilters.
     */
    private lateinit var adapter: FilterGridAdapter

    /**
     * Opens the sheet fully expanded rather than at its peek height. The lookup runs in the show
     * listener, after the dialog content is in place, and the !! throws if the container is not
     * found.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setOnShowListener { di ->
            val bottomSheetDialog = di as BottomSheetDialog
            val bottomSheet = bottomSheetDialog.findViewById<FrameLayout?>(R.id.design_bottom_sheet)
            BottomSheetBehavior.from(bottomSheet!!).state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }


    /**
     * Fixed-order lists of the audience checkboxes and show-only buttons, assigned in
     * onCreateView; their order is the order in which names are emitted on apply.
     */
    private lateinit var audienceCheckButtons: List<CheckBox>
    private lateinit var showOnlyButtons: List<Button>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment has no arguments; a missing key still gives
        // null, which the view code treats as an empty list.
        filters = requireArguments().getStringArrayList(ARG_CURRENT_FILTER)
        showOnlyfilters = requireArguments().getStringArrayList(ARG_CURRENT_SHOW_ONLY)
        categoryfilters = requireArguments().getStringArrayList(ARG_CURRENT_CATEGORY)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewOfLayout = inflater.inflate(R.layout.filter_overlay, container, false)
        // Clearing unchecks every control, zeroes the counter and the adapter's selection, then
        // applies at once, so empty lists reach the receivers and the sheet closes. adapter is
        // assigned further down, but this listener cannot fire before onCreateView returns.
        viewOfLayout.findViewById<Button>(R.id.clearfilters).setOnClickListener {
            resetFilters()
            context?.let {
                viewOfLayout.findViewById<Button>(R.id.clearfilters).isEnabled = false
                viewOfLayout.findViewById<Button>(R.id.clearfilters).text =
                    getString(R.string.reset)
            }
            filterCounter = 0
            adapter.resetFilters()
            applyAndClose()
        }


        audienceCheckButtons = mutableListOf(
            viewOfLayout.findViewById<CheckBox>(R.id.checkFollowingButton),
            viewOfLayout.findViewById<CheckBox>(R.id.checkLemiButton),
            viewOfLayout.findViewById<CheckBox>(R.id.checkMeButton)
        )

        showOnlyButtons = mutableListOf(
            viewOfLayout.findViewById<Button>(R.id.wishlistBtn),
            viewOfLayout.findViewById<Button>(R.id.memoriesBtn),
            viewOfLayout.findViewById<Button>(R.id.recommendedBtn)
        )



        // Starts from unchecked controls, wires the audience checkboxes, then marks each box whose
        // name appears in the incoming audience list.
        resetFilters()
        setCheckButtons()

        (filters ?: listOf()).let { currentFilters ->
            (showOnlyfilters ?: listOf()).let { currentShowOnly ->

                audienceCheckButtons.forEach { currentCheckedAudience ->
                    currentCheckedAudience.isChecked =
                        currentFilters.contains(nameForCheckBox(currentCheckedAudience))
                }
                // Each show-only button is selected when its name is in the show-only list, and
                // each one selected adds one to filterCounter; for example ["wishlist", "memory"]
                // selects two buttons and adds 2.
                showOnlyButtons.forEach { currentButton ->
                    Log.i(TAG, "Checking selected for ${nameForButton(currentButton)} given $currentFilters")
                    val selected: Boolean =
                    currentShowOnly.contains(nameForButton(currentButton))
                    currentButton.isSelected = selected
                    if (selected) {
                        filterCounter++
                    }
                    // A tap flips the selected state and moves the counter by one either way,
                    // never below zero, then refreshes the clear button.
                    currentButton.setOnClickListener {
                        it.isSelected = !it.isSelected
                        if (it.isSelected) {
                            filterCounter++
                        } else {
                            decrementFilterCount()
                        }
                        setClearButton()
                    }
                    // Runs after the audience boxes have been marked, so the first label already
                    // counts them together with the show-only buttons.
                    setClearButton()
                }
            }
        }

        viewOfLayout.findViewById<Button>(R.id.applybtn).setOnClickListener {
            applyAndClose()
        }
        // Nine category tiles. The first argument of each model is the localized label. The second
        // is a fixed key, tested against categoryfilters to preselect the tile, and it stays the
        // same whatever the device language.
        val filterList = arrayListOf(
            FilterGridModel(
                getString(R.string.filter_eat),
                "Eat",
                R.drawable.eat_toggle,
                categoryfilters?.contains("Eat") ?: false
            ),

            FilterGridModel(
                getString(R.string.filter_drink),
                "Drink",
                R.drawable.drink_toggle,
                categoryfilters?.contains("Drink") ?: false
            ),

            FilterGridModel(
                getString(R.string.filter_coffee_tea),
                "Coffee & Tea",
                R.drawable.coffeetea_toggle,
                categoryfilters?.contains("Coffee & Tea") ?: false
            ),

            FilterGridModel(
                getString(R.string.filter_sleep),
                "Sleep",
                R.drawable.sleep_toggle,
                categoryfilters?.contains("Sleep") ?: false
            ),

            FilterGridModel(
                getString(R.string.filter_shop),
                "Shop",
                R.drawable.shop_toggle,
                categoryfilters?.contains("Shop") ?: false
            ),


            FilterGridModel(
                getString(R.string.filter_outdoors),
                "Outdoors",
                R.drawable.outdoors_toggle,
                categoryfilters?.contains("Outdoors") ?: false
            ),


            FilterGridModel(
                getString(R.string.filter_relax),
                "Relax",
                R.drawable.relax_toggle,
                categoryfilters?.contains("Relax") ?: false
            ),


            FilterGridModel(
                getString(R.string.filter_see),
                "See",
                R.drawable.see_toggle,
                categoryfilters?.contains("See") ?: false
            ),

            FilterGridModel(
                getString(R.string.filter_activities),
                "Activities",
                R.drawable.activities_toggle,
                categoryfilters?.contains("Activities") ?: false
            ),


            )

        // Lookup the recyclerview in the fragment layout
        val rvContacts = viewOfLayout.findViewById<RecyclerView>(R.id.rv_filter)
        // Lay the category filters out in a three column grid
        rvContacts.layoutManager = GridLayoutManager(context, 3)
        // The first callback only logs the tapped key. The second reports each tile toggle, which
        // is folded into filterCounter the same way as the show-only buttons. The selected keys
        // themselves are read from the adapter on apply.
        adapter = FilterGridAdapter(requireContext(), filterList, { returnedItem: String ->
            Log.d("theH", "Filter item clicked: $returnedItem")
        }, { isSelected: Boolean ->

            if (isSelected) {
                filterCounter++
            } else {
                decrementFilterCount()
            }
            setClearButton()

        })

        // Attach the adapter to the recyclerview to populate items
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_filter).adapter = adapter
        return viewOfLayout
    }

    /**
     * Applies the selected filters and closes the fragment
     */
    private fun applyAndClose() {


        // Names are gathered in list order, so audience output follows following, lemi, me and
        // show-only output follows wishlist, memory, recommendation.
        val audienceFilters = mutableListOf<String>()
        val showOnly = mutableListOf<String>()
        val categoryFilters = mutableListOf<String>()


        //get checkbox buttons status
        audienceCheckButtons.forEach {
            if (it.isChecked) {
                audienceFilters.add(nameForCheckBox(it))
            }

        }
        showOnlyButtons.forEach {
            if (it.isSelected) {
                showOnly.add(nameForButton(it))
            }
        }
        //category filter buttons status
        categoryFilters.addAll(adapter.selectedFilters)
        // The callback runs only when newInstance set it, while the MainActivity store is written
        // either way; the cast throws if the host activity is not MainActivity.
        onSelectFilters?.invoke(audienceFilters, showOnly, categoryFilters)
        (activity as MainActivity).mapFilters.setFilters(
            audienceFilters,
            showOnly,
            categoryFilters
        )
        dismiss()

    }

    /**
     * Listeners for the checkbuttons
     */
    private fun setCheckButtons() {

        // Checking one audience box unchecks the other two, so at most one is checked after any
        // tap, and unchecking leaves all three clear. view!! relies on the click arriving while
        // the fragment's view exists.
        viewOfLayout.findViewById<CheckBox>(R.id.checkMeButton).setOnClickListener {
            if (view!!.findViewById<CheckBox>(R.id.checkMeButton).isChecked) {
                viewOfLayout.findViewById<CheckBox>(R.id.checkLemiButton).isChecked = false
                viewOfLayout.findViewById<CheckBox>(R.id.checkFollowingButton).isChecked = false
            }
            setClearButton()
        }


        viewOfLayout.findViewById<CheckBox>(R.id.checkLemiButton).setOnClickListener {
            if (view!!.findViewById<CheckBox>(R.id.checkLemiButton).isChecked) {
                viewOfLayout.findViewById<CheckBox>(R.id.checkMeButton).isChecked = false
                viewOfLayout.findViewById<CheckBox>(R.id.checkFollowingButton).isChecked = false
            }
            setClearButton()

        }




        viewOfLayout.findViewById<CheckBox>(R.id.checkFollowingButton).setOnClickListener {
            if (view!!.findViewById<CheckBox>(R.id.checkFollowingButton).isChecked) {
                viewOfLayout.findViewById<CheckBox>(R.id.checkMeButton).isChecked = false
                viewOfLayout.findViewById<CheckBox>(R.id.checkLemiButton).isChecked = false
            }
            setClearButton()

        }

    }

    /**
     * Shows the number of active filters on the clear button
     */
    private fun setClearButton() {
        // Example: one audience box checked, the wishlist button selected and two category tiles
        // toggled on gives 1 + 3 = 4, so the button is enabled and shows reset_num with 4. At 0 it
        // is disabled and shows the plain reset text. The context check skips the update once the
        // fragment is detached, since getString needs a context.
        val activeFilterCount = audienceCheckButtons.count { it.isChecked } + filterCounter

        if (activeFilterCount == 0) {
            context?.let {
                viewOfLayout.findViewById<Button>(R.id.clearfilters).isEnabled = false
                viewOfLayout.findViewById<Button>(R.id.clearfilters).text =
                    getString(R.string.reset)
            }
        } else {
            context?.let {
                viewOfLayout.findViewById<Button>(R.id.clearfilters).isEnabled = true
                viewOfLayout.findViewById<Button>(R.id.clearfilters).text =
                    getString(R.string.reset_num, activeFilterCount)
            }
        }
    }

    /**
     * Decrements the counter of active filters, never going below zero.
     */
    private fun decrementFilterCount() {
        if (filterCounter > 0) {
            filterCounter--
        }
    }

    /**
     * Given a button, returns the name of the filter the button stands for
     */
    private fun nameForButton(button: Button): String {
        // Matches the button against the views found in the current layout, and any other button
        // yields an empty name. These strings are what applyAndClose emits and what the show-only
        // argument list is matched against.
        return when (button) {
            viewOfLayout.findViewById<Button>(R.id.wishlistBtn) -> "wishlist"
            viewOfLayout.findViewById<Button>(R.id.memoriesBtn) -> "memory"
            viewOfLayout.findViewById<Button>(R.id.recommendedBtn) -> "recommendation"
            else -> ""
        }
    }

    /**
     * Given a checkbox, returns the name of the filter the checkbox stands for
     */
    private fun nameForCheckBox(checkBox: CheckBox): String {
        // Same lookup for the audience boxes; these names are the values looked for in the
        // ARG_CURRENT_FILTER list and emitted as audience filters.
        return when (checkBox) {
            viewOfLayout.findViewById<CheckBox>(R.id.checkLemiButton) -> "lemi"
            viewOfLayout.findViewById<CheckBox>(R.id.checkFollowingButton) -> "following"
            viewOfLayout.findViewById<CheckBox>(R.id.checkMeButton) -> "me"
            else -> ""
        }
    }

    /**
     * Resets view state only; filterCounter and the category adapter are left alone. Setting
     * isChecked or isSelected in code does not fire the click listeners, so the clear label is not
     * refreshed either.
     */
    private fun resetFilters() {
        audienceCheckButtons.forEach {
            it.isChecked = false
        }
        showOnlyButtons.forEach {
            it.isSelected = false
        }
    }

    companion object {
        /**
         * Bundle keys for the three incoming lists; newInstance writes them and onCreate reads
         * them.
         */
        private const val ARG_CURRENT_FILTER = "ARG_CURRENT_FILTER"
        private const val ARG_CURRENT_CATEGORY = "ARG_CURRENT_CATEGORY"
        private const val ARG_CURRENT_SHOW_ONLY = "ARG_CURRENT_SHOW_ONLY"
        private const val TAG = "FilterFragment"

        /**
         * Creates a new filter fragment showing the given current filters.
         */
        fun newInstance(
            currentFilters: List<String>,
            showOnlyFilters: List<String>,
            categoryFilters: List<String>,
            onSelectFilters: (
                List<String>,
                List<String>,
                List<String>
            ) -> Unit
        ): FilterFragment {
            val fragment = FilterFragment()
            // The callback cannot go into the bundle, so it is kept as a plain field on this
            // instance.
            fragment.onSelectFilters = onSelectFilters
            val bundle = Bundle()

            Log.i(TAG, "Starting filter fragment with $currentFilters")
            // Each list is copied into an ArrayList because putStringArrayList accepts only that
            // type.
            bundle.putStringArrayList(ARG_CURRENT_FILTER, ArrayList(currentFilters))
            bundle.putStringArrayList(ARG_CURRENT_CATEGORY, ArrayList(categoryFilters))
            bundle.putStringArrayList(ARG_CURRENT_SHOW_ONLY, ArrayList(showOnlyFilters))
            fragment.arguments = bundle
            return fragment
        }
    }
}
