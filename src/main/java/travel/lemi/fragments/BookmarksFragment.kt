/*
 * Shows the bookmark lists held by the host activity as a two-column grid, or an empty-state text
 * when there are none. onCreateView reads the isMine argument, inflates the layout, then hands the
 * current bookmarks value to renderLists once. renderLists builds the adapter, switches which view
 * is visible and attaches the grid. Tapping a list navigates to the list screen with that list's
 * id.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.adapters.ListsGridAdapter
import travel.lemi.models.LemiList
import travel.lemi.util.navigateSafely

class BookmarksFragment : Fragment() {

    private lateinit var viewOfLayout: View
    private var isMine: Boolean = false

    private lateinit var mAdapter: ListsGridAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        setHasOptionsMenu(true)
        // When the fragment has no arguments an empty Bundle is used, so isMine falls back to
        // false.
        val args: BookmarksFragmentArgs = BookmarksFragmentArgs.fromBundle(arguments ?: Bundle())
        isMine = args.isMine
        viewOfLayout = inflater.inflate(R.layout.fragment_bookmarks, container, false)
        // The cast throws if the host is not MainActivity; a null bookmarks value is rendered as
        // an empty list.
        renderLists((activity as MainActivity).bookmarksModel.bookmarks.value ?: emptyList())
        return viewOfLayout
    }

    private fun renderLists(lists: List<LemiList>) {
        mAdapter = ListsGridAdapter (context, {
            // Only the tapped list's _id carries a real value; scrollToCard, cityId and countryId
            // are null and the two flags stay false.
            navigateSafely(findNavController(), BookmarksFragmentDirections.bookmarksToListFragment(it._id, null, false, null, null))
        })
        mAdapter.swapData(lists)

        // A non-empty list hides the empty-state text and shows the grid; an empty one does the
        // reverse.
        if (lists.size != 0 && !lists.isNullOrEmpty()) {
            viewOfLayout.findViewById<TextView>(R.id.tv_empty_state).visibility = View.GONE
            viewOfLayout.findViewById<RecyclerView>(R.id.rv).visibility = View.VISIBLE
        } else {
            viewOfLayout.findViewById<TextView>(R.id.tv_empty_state).visibility = View.VISIBLE
            viewOfLayout.findViewById<RecyclerView>(R.id.rv).visibility = View.GONE
        }

        val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(context, 2)

        viewOfLayout.findViewById<RecyclerView>(R.id.rv).layoutManager = mLayoutManager
        viewOfLayout.findViewById<RecyclerView>(R.id.rv).swapAdapter(mAdapter, false)

    }
}
