/*
 * Shows a grid of Picture cells, each inflated from cell_picture_details. While no pictures are
 * set, getItemCount reports four and each cell shows a fixed drawable. After swapData supplies
 * pictures, each cell loads its picture through Temple.loadPicture at 128 by 128, and a tap passes
 * it to onTapClick. Passing an empty list to swapData brings back the four placeholder cells.
 */
package travel.lemi.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import travel.lemi.R
import travel.lemi.models.Picture
import travel.lemi.util.Temple

class DetailsPhotosGridAdapter(val onTapClick:(picture: Picture) -> Unit)
    : RecyclerView.Adapter<DetailsPhotosGridAdapter.ListViewHolder>() {

    private var data: List<Picture> = emptyList()

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        // Sets only the image; the click listener and card visibility are left as they were.
        fun bindDefault() {
            itemView.findViewById<ImageView>(R.id.img).setImageResource(R.drawable.ic_details_image)
        }
        // The item may be null, so the click runs the callback only when a picture is present.
        fun bind(item: Picture?, onTapClick:(picture: Picture) -> Unit) {
            Temple.loadPicture(itemView.context, itemView.findViewById<ImageView>(R.id.img), item,128,128)
            itemView.findViewById<CardView>(R.id.card_view).visibility = VISIBLE
            itemView.setOnClickListener {
                item?.let { onTapClick(it) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.cell_picture_details, parent, false)
        return ListViewHolder(view)
    }

    // Shows placeholder cells while there are no pictures yet
    override fun getItemCount() = if (data.isEmpty()) 4 else data.size

    /**
     * Both branches test data.isEmpty(), just as getItemCount does, so data[position] is only
     * indexed when the count is data.size.
     */
    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        if (data.isEmpty()) {
            holder.bindDefault()
        } else {
            holder.bind(data[position], onTapClick)
        }

    }

    /**
     * Triggers a full rebind of every cell.
     */
    fun swapData(data: List<Picture>) {
        this.data = data
        notifyDataSetChanged()
    }

}
