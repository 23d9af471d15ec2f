/*
 * Lets the user reorder and delete the photos attached to one card in a list, and sends each
 * change to the server. onCreateView reads the card and list from the navigation arguments and
 * fills the adapter with that card's photos. It also attaches a drag helper whose moves write the
 * adapter order back into list.userPhotosById before calling updateCollectionUserPhotos. The
 * delete menu item removes checked photos the same way, then replaces the local photo map with the
 * server's reply. The mutable list object is shared by the drag callback, the delete path and the
 * network reply, and each request is added to calls.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.ItemTouchHelper.DOWN
import androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback
import androidx.recyclerview.widget.ItemTouchHelper.UP
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_edit_photos.view.*
import travel.lemi.R
import travel.lemi.adapters.EditPhotosAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.models.Picture
import travel.lemi.util.ExceptionUtil

class EditPhotosFragment : Fragment() {
    /**
     * Holds every request started by updateCollectionUserPhotos so that onDestroy can dispose of
     * them together.
     */
    private val calls = CompositeDisposable()
    private lateinit var viewOfLayout: View
    private lateinit var mAdapter: EditPhotosAdapter
    private lateinit var touchHelper: ItemTouchHelper
    private lateinit var card: Card
    private lateinit var list: LemiList

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        viewOfLayout = inflater.inflate(R.layout.fragment_edit_photos, container, false)

        // A missing arguments bundle becomes an empty Bundle, so fromBundle throws
        // IllegalArgumentException for the absent card instead of failing on null.
        val args = arguments ?: Bundle()
        card = EditPhotosFragmentArgs.fromBundle(args).card
        list = EditPhotosFragmentArgs.fromBundle(args).list

        // The adapter shows the photos in reverse of the stored order
        val userPhotos = list.userPhotosById?.get(card._id)?.reversed()

        mAdapter = EditPhotosAdapter()

        // If the list has no photo map, or no entry for this card, the adapter keeps its initial
        // data.
        userPhotos?.let { mAdapter.swapData(it) }

        val layoutManager = LinearLayoutManager(context)

        viewOfLayout.rv.layoutManager = layoutManager
        viewOfLayout.rv.adapter = mAdapter

        touchHelper =
            ItemTouchHelper(object : SimpleCallback(UP or DOWN, 0) {
                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean {
                    mAdapter.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
                    // The adapter holds photos in reverse, so reversing again restores the stored
                    // order before saving. For example, adapter [C,B,A] with A dragged to the top
                    // becomes [A,C,B], which is stored as [B,C,A].
                    list.userPhotosById?.set(card._id, mAdapter.data.reversed())
                    // A request goes out on every one-step move; withPhotoDeletion is false, so
                    // the reply never overwrites the local order while dragging.
                    updateCollectionUserPhotos()
                    return true
                }

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
                override fun isLongPressDragEnabled(): Boolean {
                    return true
                }

            })

        touchHelper.attachToRecyclerView(viewOfLayout.rv)

        return viewOfLayout
    }

    override fun onDestroy() {
        calls.clear()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.delete, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_delete) {
            deleteChecked()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun deleteChecked() {
        if (mAdapter.checkedItems.size == 0) {
            Toast.makeText(
                context,
                "Please check the checkboxes for the photos you want to delete",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        val userPhotos = list.userPhotosById?.get(card._id) ?: emptyList()
        // Filters the stored list rather than the reversed adapter copy, so the remaining photos
        // keep their stored order; removal depends on Picture equality matching the entries in
        // checkedItems.
        val new = userPhotos.filterNot { mAdapter.checkedItems.contains(it) }
        list.userPhotosById?.set(card._id, new)
        updateCollectionUserPhotos(true)

        // Checks are cleared at once, before the server reply arrives.
        mAdapter.clearCheckedItems()
    }


    private fun updateCollectionUserPhotos(withPhotoDeletion: Boolean = false) {
        // Without a token the method returns silently, and the local change stays unsent.
        val token = Auth.getToken(context) ?: return

        val userPhotos = list.userPhotosById?.get(card._id) ?: emptyList()
        val userphotoIds = userPhotos.map { it._id }

        // Photo ids go out as one comma-separated string in stored order; for example, ids a, b
        // and c become "a,b,c".
        val call = ApiManager.changeListUserPhotos(
            token, list._id, card._id, userphotoIds.joinToString(",")
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result: LemiList ->
                    if (withPhotoDeletion) {
                        // After a deletion, the server's map replaces the local one and the
                        // adapter is refilled, reversed again for display.
                        list.userPhotosById = result.userPhotosById
                        val newUserPhotos = list.userPhotosById?.get(card._id) ?: emptyList()
                        mAdapter.swapData(newUserPhotos.reversed())
                    }
                },
                { error -> ExceptionUtil.handleError(error) }
            )

        calls.add(call)
    }
}
