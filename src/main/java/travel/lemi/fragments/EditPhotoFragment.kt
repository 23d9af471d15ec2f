/*
 * Lists the card's photos vertically so the user can drag them into a new order or confirm
 * deleting one. After either change, the adapter's current list is written back into
 * card.userPhotosById under the card's id. A drag starts on long press or when the adapter calls
 * back through its delegate interface.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import travel.lemi.R
import travel.lemi.adapters.EditableImagesAdapter
import travel.lemi.adapters.EditableImagesAdapterDelegate
import travel.lemi.models.Card
import travel.lemi.models.Picture
import travel.lemi.util.TwoButtonAlert

class EditPhotoFragment : Fragment(), EditableImagesAdapterDelegate {

  private lateinit var viewOfLayout: View
  private var currentItems = ArrayList<Picture>()
  lateinit var mAdapter: EditableImagesAdapter
  private lateinit var touchHelper: ItemTouchHelper

  var card: Card? = null

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {

    viewOfLayout = inflater.inflate(R.layout.fragment_edit_photo, container, false)
    // Gives fromBundle a non-null Bundle even when the fragment was opened without arguments.
    val args = arguments ?: Bundle()
    card = CreatePostDetailsFragmentArgs.fromBundle(args).card

    viewOfLayout.findViewById<RecyclerView>(R.id.rv_photo).layoutManager = LinearLayoutManager(
        context)
    // Runs for each delete request with the tapped index. The dialog cannot be dismissed by back
    // or an outside touch, so one of its two buttons decides, and Cancel reloads the list from the
    // card.
    mAdapter = EditableImagesAdapter(this) { index ->
      context?.let { context ->
        TwoButtonAlert.newInstance(context.getString(R.string.delete_this_photo),
            context.getString(R.string.delete_this_photo_confirm),
            context.getString(R.string.delete), {
          mAdapter.onItemDismiss(index!!)
          val items = mAdapter.currentItems
          card?.userPhotosById?.put(card?._id.toString(), items)

        }, context.getString(R.string.cancel)) {
          mAdapter.swapList(card)

        }.apply {
          isCancelable = false
          show(this@EditPhotoFragment.childFragmentManager, FRAGMENT_DIALOG)
        }
      }
    }
    mAdapter.swapList(card)
    viewOfLayout.findViewById<RecyclerView>(R.id.rv_photo).adapter = mAdapter

    // Drag flags allow only vertical moves and the swipe flags are zero, so swipes never start and
    // onSwiped can stay empty. Returning true from onMove accepts every move.
    touchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.DOWN or ItemTouchHelper.UP, 0) {
      override fun onMove(
        recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
      ): Boolean {
        mAdapter.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
        val items = mAdapter.currentItems
        card?.userPhotosById?.put(card?._id.toString(), items)

        return true
      }

      override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
      }

      override fun isLongPressDragEnabled(): Boolean = true

      // Called once the user's interaction with the row is over and its animation has finished, so
      // the adapter can complete the move.
      override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        mAdapter.onItemMovementEnd()
      }
    })
    touchHelper.attachToRecyclerView(viewOfLayout.findViewById<RecyclerView>(R.id.rv_photo))

    return viewOfLayout
  }

  /**
   * Relies on touchHelper being set in onCreateView; a call before the view exists would hit an
   * uninitialized lateinit.
   */
  override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
    touchHelper.startDrag(viewHolder)
  }

  companion object {
    private const val FRAGMENT_DIALOG = "dialog_alert"
  }
}
