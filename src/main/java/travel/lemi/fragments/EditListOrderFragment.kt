/*
 * Shows a list's cards in a vertical RecyclerView and lets the user drag rows up and down to
 * reorder them, then saves the new order. onCreate reads the list and cards from the navigation
 * arguments. onCreateView fills a SortableCardsAdapter with them and attaches an ItemTouchHelper
 * that passes each move to the adapter. When save is chosen, the reordered cards go into an
 * activity-scoped ListReorderedModel. If the list is the user's own, the card ids are also sent to
 * the server before navigating up; otherwise it navigates up at once.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import travel.lemi.R
import travel.lemi.adapters.SortableCardsAdapter
import travel.lemi.adapters.SortableCardsAdapterDelegate
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.util.ExceptionUtil
import travel.lemi.viewmodels.ListReorderedModel

class EditListOrderFragment : Fragment(), SortableCardsAdapterDelegate {
  companion object {
    private const val FRAGMENT_DIALOG = "dialog_alert"
  }

  private lateinit var viewOfLayout: View
  /**
   * Holds the save request's subscription so onDestroy can drop it.
   */
  private val calls = CompositeDisposable()
  private lateinit var mAdapter: SortableCardsAdapter
  private lateinit var touchHelper: ItemTouchHelper
  private lateinit var list: LemiList
  private lateinit var cards: List<Card>
  private var hasReordered: Boolean = false

  /**
   * Scoped to the activity, so the stored order outlives this fragment and other fragments of the
   * same activity can read it.
   */
  private val modelReorder by lazy {
    ViewModelProvider(requireActivity()).get(ListReorderedModel::class.java)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // With no arguments an empty Bundle is used, so fromBundle throws IllegalArgumentException for
    // the missing "list".
    val args = this.arguments ?: Bundle()
    list = EditListOrderFragmentArgs.fromBundle(args).list
    cards = EditListOrderFragmentArgs.fromBundle(args).cards.toList()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    viewOfLayout = inflater.inflate(R.layout.fragment_edit_list_order, container, false)
    // Without this call, onCreateOptionsMenu is never invoked and the save item does not appear.
    this.setHasOptionsMenu(true)

    viewOfLayout.findViewById<RecyclerView>(R.id.rv)
        .visibility = View.VISIBLE
    viewOfLayout.findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
    viewOfLayout.findViewById<RecyclerView>(R.id.rv).addItemDecoration(
        DividerItemDecoration(
            context,
            DividerItemDecoration.VERTICAL
        )
    )
    mAdapter = SortableCardsAdapter(this)
    // The adapter is loaded before it is set on the RecyclerView.
    mAdapter.swapCards(list, cards)
    viewOfLayout.findViewById<RecyclerView>(R.id.rv)
        .adapter = mAdapter

    // Drag flags allow only UP and DOWN, and swipe flags are 0, so rows move vertically and can
    // never be swiped away.
    touchHelper =
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.DOWN or ItemTouchHelper.UP,
            0
        ) {
          // A long press on any row starts a drag; onStartDrag lets the adapter start one directly
          // through its delegate.
          override fun isLongPressDragEnabled(): Boolean {
            return true
          }

          // Swiping is disabled (no swipe directions), so nothing to do here
          override fun onSwiped(
            viewHolder: RecyclerView.ViewHolder,
            direction: Int
          ) {
          }

          override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
          ): Boolean {
            // Positions are read at call time, so after each swap the next call starts from the
            // dragged row's new position; returning true tells ItemTouchHelper the move was
            // applied.
            mAdapter.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
            hasReordered = true
            return true
          }

          override fun clearView(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
          ) {
            super.clearView(recyclerView, viewHolder)
            // clearView runs when a drag finishes, so the adapter gets one end signal per drag.
            mAdapter.onItemMovementEnd()
          }
        })
    touchHelper.attachToRecyclerView(viewOfLayout.findViewById(R.id.rv))

    return viewOfLayout
  }

  override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
    touchHelper.startDrag(viewHolder)
  }

  override fun onDestroy() {
    calls.clear()
    super.onDestroy()
  }

  override fun onCreateOptionsMenu(
    menu: Menu,
    inflater: MenuInflater
  ) {
    inflater.inflate(R.menu.done, menu)
    super.onCreateOptionsMenu(menu, inflater)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == R.id.save) {
      // Without a token the event is reported as unhandled and nothing is saved.
      val token = Auth.getToken(context) ?: return false
      // The order is stored locally whether or not the list is the user's own.
      this.modelReorder.cards = mAdapter.cardsAfterReordering.toMutableList()
      if (this.list.mine(requireContext())) {
        // For example, cards with ids a, b and c in their new order give "a,b,c".
        val ordered = mAdapter.cardsAfterReordering.joinToString(",") { it._id }
        // The request runs on the io scheduler and reports back on the main thread; only success
        // navigates up, while an error keeps the screen open and goes to ExceptionUtil.
        calls.add(
            ApiManager.changeListCards(token, list._id, ordered)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                          findNavController().navigateUp()
                        }) { ExceptionUtil.handleError(it) }
        )
      } else {
        findNavController().navigateUp()
      }
    }
    // The save item also reaches here, so the base class result is returned for it.
    return super.onOptionsItemSelected(item)
  }

}
