/*
 * Lets the user reorder a list's cards by long-press dragging them in a RecyclerView, then saves
 * the new order. onCreateView inflates the layout first, and onViewCreated then reads the list
 * argument, fills the adapter and attaches an ItemTouchHelper. Drag callbacks move items inside
 * the adapter. The save button calls updateListOrder, which sends the card ids in their new order
 * and navigates up on success. The oneClick flag gates taps, and the calls container holds the
 * pending request until onDestroyView clears it.
 */
package travel.lemi.fragments

import android.graphics.Canvas
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import travel.lemi.R
import travel.lemi.adapters.ReorderCardsAdapter
import travel.lemi.adapters.ReorderCardsAdapterDelegate
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.LemiList
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.isConnected

class ReorderFragment : Fragment(), ReorderCardsAdapterDelegate {

  private var list: LemiList? = null
  /**
   * Holds the save subscription so onDestroyView can dispose it before its callbacks touch a
   * destroyed view.
   */
  private val calls = CompositeDisposable()
  private lateinit var mAdapter: ReorderCardsAdapter
  private var hasReordered: Boolean = false
  /**
   * True while a tap may start a save. It is set false when a request starts and back to true when
   * the device is offline, the request fails, or the view is destroyed.
   */
  private var oneClick: Boolean = true

  /**
   * Assigned in onCreateView; onViewCreated and every callback read it, so they rely on inflation
   * having run first.
   */
  private lateinit var viewOfLayout: View
  private lateinit var touchHelper: ItemTouchHelper

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Falls back to an empty Bundle so fromBundle is never given a null arguments object.
    list = ReorderFragmentArgs.fromBundle(arguments ?: Bundle()).list
    val llReorderProgressBar = viewOfLayout.findViewById<ProgressBar>(R.id.reorderProgressBar)
    llReorderProgressBar.visibility = View.VISIBLE
    viewOfLayout.findViewById<TextView>(R.id.tv_reorder_press).text =
      getString(R.string.re_order_this_list_by_press_and_holding)

    Log.e("title", "" + list?.title);
    viewOfLayout.findViewById<TextView>(R.id.list_title).text = list?.title

    viewOfLayout.findViewById<RecyclerView>(R.id.rv_card).layoutManager = LinearLayoutManager(context)
    // The fragment passes itself as delegate so the adapter can start drags through onStartDrag.
    mAdapter = ReorderCardsAdapter(this)
    list?.let {
      mAdapter.swapList(it)
    }
    viewOfLayout.findViewById<RecyclerView>(R.id.rv_card).adapter = mAdapter
    llReorderProgressBar.visibility = View.GONE

    // Drag flags UP and DOWN with swipe flags 0 allow vertical moves only, so swiping never
    // dismisses an item and onSwiped has nothing to do.
    touchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback((ItemTouchHelper.DOWN or ItemTouchHelper.UP), 0) {
      override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
      }

      override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Returning true tells ItemTouchHelper the move was accepted, so dragging continues from
        // the new position.
        mAdapter.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
        hasReordered = true
        return true
      }

      override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // Runs once the dragged item is released, after the last onMove.
        mAdapter.onItemMovementEnd()
      }

      // Keeps the dragged item inside the bounds of the list
      override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
      ) {
        // The horizontal offset is clipped against the list width and the item's left and right
        // edges; the vertical offset against the height and the item's top and bottom edges.
        super.onChildDraw(c, recyclerView, viewHolder, clip(recyclerView.width, viewHolder.itemView.left, viewHolder.itemView.right, dX),
            clip(recyclerView.height, viewHolder.itemView.top, viewHolder.itemView.bottom, dY), actionState, isCurrentlyActive)
      }

      override fun isLongPressDragEnabled(): Boolean {
        return true
      }
    })
    touchHelper.attachToRecyclerView(viewOfLayout.findViewById(R.id.rv_card))

    viewOfLayout.findViewById<Button>(R.id.btnReorder).setOnClickListener {
      // With no token the tap is ignored and oneClick stays true.
      val token = Auth.getToken(context)

      // While a request with a token is pending, oneClick stays false, so later taps do nothing.
      if (token != null && oneClick) {
        oneClick = false
        // update order
        viewOfLayout.findViewById<ProgressBar>(R.id.reorderProgressBar).visibility = View.VISIBLE
        updateListOrder(token!!)
      }
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    viewOfLayout = inflater.inflate(R.layout.fragment_reorder, container, false)

    return viewOfLayout
  }

  override fun onDestroyView() {
    calls.clear()
    // Resetting lets a recreated view accept a tap, since the disposed request will never reach
    // its callbacks.
    oneClick = true
    super.onDestroyView()
  }

  override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
    touchHelper.startDrag(viewHolder)
  }

  private fun updateListOrder(token: String) {
    val context = requireContext()
    if (!isConnected(context)) {
      Toast.makeText(context, resources.getString(R.string.error_no_internet), Toast.LENGTH_LONG)
        .show()
      // The offline path sends nothing and reopens the button.
      viewOfLayout.findViewById<ProgressBar>(R.id.reorderProgressBar).visibility = View.GONE
      oneClick = true
      return
    }
    calls.add(
      ApiManager.changeListCards(token, list!!._id, mAdapter.getCardsAfterReordering().joinToString(",") { it._id })
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
          viewOfLayout.findViewById<ProgressBar>(R.id.reorderProgressBar).visibility = View.GONE
          // Success leaves the screen, so oneClick is not reset here.
          findNavController().navigateUp()
        }, { e ->
          ExceptionUtil.handleError(e)
          viewOfLayout.findViewById<ProgressBar>(R.id.reorderProgressBar).visibility = View.GONE
          // Failure keeps the screen open and allows a retry.
          oneClick = true
        }))
  }

  // Shifts delta so that the span from start to end stays within 0..size
  private fun clip(size: Int, start: Int, end: Int, delta: Float): Float {
    var delta = delta
    // With size 1000, start 100, end 300 and delta -150, overStart is 50, so delta becomes -100
    // and start lands at 0. With delta 800, overEnd is 100, so delta becomes 700 and end lands at
    // 1000.
    val overStart = 0 - (start + delta)
    val overEnd = end + delta - size
    if (overStart > 0f)
      delta += overStart
    else if (overEnd > 0f)
      delta -= overEnd
    return delta
  }
}
