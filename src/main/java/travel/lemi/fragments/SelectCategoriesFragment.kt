/*
 * Lets the user pick up to five featured categories for a card and hands the choice on to the
 * edit-details screen. onCreateView reads card, isEditPost and list from the arguments, starts
 * getCategories, and shows any selection already saved on the card. getCategories fetches
 * categories off the main thread and keeps only the featured ones in two index-aligned lists of
 * names and ids. It then fills the tag layout and reselects the saved positions. The select
 * listener rebuilds the selected names, ids and positions from those aligned lists, and the add
 * button writes them into the card before navigating.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.util.isConnected
import travel.lemi.util.navigateSafely

class SelectCategoriesFragment : Fragment() {

    /**
     * Holds the category request; it is cleared in onDestroyView so the callback stops touching
     * viewOfLayout once the view is gone.
     */
    private val calls = CompositeDisposable()
    lateinit var viewOfLayout: View
    /**
     * Names of featured categories. Index i here and in categorieslistId is the same category, and
     * tag positions index both lists.
     */
    var categorieslist: ArrayList<String> = ArrayList()
    var categorieslistId: ArrayList<String> = ArrayList()
    /**
     * This and the next two lists are rebuilt together on every selection change and stay the same
     * length.
     */
    var selectCategories: ArrayList<String> = ArrayList()
    var selectCategoriesId: ArrayList<String> = ArrayList()
    var selectCategoriesPos: ArrayList<Int> = ArrayList()
    private var card: Card? = null

    /**
     * The display string is joined with ", " while the id string uses a bare ",". For example,
     * names Beach and Food with ids a1 and b2 give "Beach, Food" and "a1,b2".
     */
    private var commaseparatedlist: String? = null
    private var commaseparatedlistId: String? = null
    private var isEditPost = false
    private var list: LemiList? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        viewOfLayout = inflater.inflate(R.layout.fragment_select_categories, container, false)

        var args = arguments
        if (args == null) args = Bundle()
        // The arguments are parsed once for each field read.
        card = SelectCategoriesFragmentArgs.fromBundle(args).card
        isEditPost = SelectCategoriesFragmentArgs.fromBundle(args).isEditPost
        list = SelectCategoriesFragmentArgs.fromBundle(args).list


        getCategories()

        // show saved categories from args
        if (card?.allcategory?.isNotEmpty() == true && card?.allcategory != "null") {
            viewOfLayout.findViewById<LinearLayout>(R.id.bottom_toolbar).visibility = View.VISIBLE
            viewOfLayout.findViewById<TextView>(R.id.name).text = card?.allcategory
            commaseparatedlist = card?.allcategory
            commaseparatedlistId = card?.allcategoryId

            // After this assignment selectCategoriesPos is the card's own list object, so the
            // listener's clear and add also change card.allcategoryPos.
            card?.allcategoryPos?.let {
                selectCategoriesPos = it
            }
        }

        viewOfLayout.findViewById<TagFlowLayout>(R.id.flowlayout).setMaxSelectCount(5)
        // The listener receives the set of selected positions. For example, {0, 2} over [Beach,
        // Food, Museums] gives "Beach, Museums" and positions [0, 2].
        viewOfLayout.findViewById<TagFlowLayout>(R.id.flowlayout).setOnSelectListener { selectPosSet ->
            if (selectPosSet.size == 0) {
                viewOfLayout.findViewById<LinearLayout>(R.id.bottom_toolbar).visibility =
                    View.GONE
            } else {
                viewOfLayout.findViewById<LinearLayout>(R.id.bottom_toolbar).visibility =
                    View.VISIBLE
            }
            selectCategories.clear()
            selectCategoriesId.clear()
            selectCategoriesPos.clear()
            // The order of the set decides the order of names and ids in the joined strings.
            for (loc in selectPosSet) {
                selectCategories.add(categorieslist[loc])
                selectCategoriesId.add(categorieslistId[loc])
                selectCategoriesPos.add(loc)
            }
            commaseparatedlist = selectCategories.joinToString(", ")
            commaseparatedlistId = selectCategoriesId.joinToString(",")
            viewOfLayout.findViewById<TextView>(R.id.name).text = commaseparatedlist
        }

        viewOfLayout.findViewById<Button>(R.id.btn_addCategories).setOnClickListener {
            // If the selection was never changed, these keep the values restored from the card, or
            // null when nothing was saved.
            card?.allcategory = commaseparatedlist
            card?.allcategoryId = commaseparatedlistId
            card?.allcategoryPos = selectCategoriesPos

            // update card and go to edit details
            card?.let {
                navigateSafely(
                    findNavController(),
                    SelectCategoriesFragmentDirections.selectCategoriesToEditDetails(
                        it,
                        isEditPost,
                        list,
                        commaseparatedlist,
                        commaseparatedlistId
                    )
                )
            }
        }


        return viewOfLayout
    }

    private fun getCategories() {
        // Without a connection a toast is shown and no tags are ever loaded.
        if (!requireContext().isConnected) {
            Toast.makeText(
                context,
                resources.getString(R.string.error_no_internet),
                Toast.LENGTH_LONG
            )
                .show()
            return
        }
        // get token
        val token = Auth.getToken(requireContext()) ?: return

        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE

        // get categories data
        calls.add(
            ApiManager.getCategories(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ categories ->
                    categorieslist.clear()
                    categorieslistId.clear()
                    // A null categories field adds nothing. Name and id are appended together so
                    // their indices stay aligned.
                    categories.categories?.forEach { category ->
                        if (category.featured) {
                            categorieslist.add(category.name)
                            categorieslistId.add(category._id)
                        }
                    }

                    viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility =
                        View.GONE

                    // The adapter wraps categorieslist itself, so tag position n is
                    // categorieslist[n].
                    val mInflater = LayoutInflater.from(activity)
                    viewOfLayout.findViewById<TagFlowLayout>(R.id.flowlayout).adapter =
                        object : TagAdapter<String>(categorieslist) {
                            override fun getView(parent: FlowLayout?, position: Int, s: String?): View {
                                val tv: TextView = mInflater.inflate(
                                    R.layout.item_flow,
                                    viewOfLayout.findViewById<TagFlowLayout>(R.id.flowlayout),
                                    false
                                ) as TextView
                                tv.text = s
                                return tv
                            }
                        }
                    //show saved categories
                    if (card?.allcategory?.isNotEmpty() == true && card?.allcategory != "null") {
                        // Saved positions are indices into the featured list as it was when saved,
                        // and they are reapplied only after the adapter exists.
                        viewOfLayout.findViewById<TagFlowLayout>(R.id.flowlayout).adapter.setSelectedList(card?.allcategoryPos?.toSet())
                    }

                }, { e ->
                    viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility =
                        View.GONE
                })
        )
    }

    override fun onDestroyView() {
        // clear disposes the pending request but leaves calls usable if a new view is created.
        calls.clear()
        super.onDestroyView()
    }

}
