/*
 * Shows up to nine picture thumbnails in a RecyclerView and opens a full-screen
 * StfalconImageViewer when one is tapped. swapData replaces the picture list and redraws. The
 * holder is an inner class so that its click handler can pass the adapter's whole items list and
 * loadImage to the viewer.
 */
package travel.lemi.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.stfalcon.imageviewer.StfalconImageViewer
import travel.lemi.R
import travel.lemi.models.Picture
import travel.lemi.util.Temple

class LookInsideListAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items = emptyList<Picture>()

    /**
     * Caps the grid at nine cells; pictures past index 8 get no cell but can still be reached by
     * swiping in the viewer.
     */
    override fun getItemCount(): Int {
        return if (items.size > 9) {
            9
        } else {
            items.size
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is LookInsideListHolder -> {
                holder.bind(items[position], position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.row_look_inside, parent, false)
        return LookInsideListHolder(view)
    }

    fun swapData(offerUser: List<Picture>) {
        items = offerUser
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return TYPE_ITEM
    }

    companion object {
        public const val TYPE_ITEM = 1
    }

    inner class LookInsideListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Picture, position: Int) = with(itemView) {
            // Thumbnails load at 400 by 400, smaller than the 1080 by 810 used in the viewer.
            Temple.loadPicture(context, findViewById(R.id.iv_bg_inside), item, 400, 400)

            setOnClickListener {
                // The viewer opens at the tapped index, so with 12 pictures, tapping the third
                // cell starts on picture 3 of 12.
                StfalconImageViewer.Builder<Picture>(
                    context,
                    items
                ) { view, image ->
                    loadImage(view, image)
                }
                    .withStartPosition(position)
                    .show()

            }
        }
    }

    /**
     * Loads one picture for the full-screen viewer at 1080 by 810, passing the placeholder
     * drawable to Temple.loadPicture.
     */
    private fun loadImage(imageView: ImageView, picture: Picture) {

        val placeholder = ContextCompat.getDrawable(imageView.context, R.drawable.placeholder)

        Temple.loadPicture(
            imageView.context, imageView, picture,
            1080, 810, placeholder = placeholder
        )
    }
}
