/*
 * Shows one scrolling run of photos from two sources: Picture rows loaded through Temple, followed
 * by GooglePicture rows drawn from ready bitmaps. Each source is replaced wholesale by its own
 * swap method. That method updates swapState so that onAdapterEmpty can report once both sources
 * have come back empty. Both kinds share one layout and one holder type, so the holder resizes its
 * container for each kind.
 */
package travel.lemi.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.lemi_picture.view.*
import travel.lemi.R
import travel.lemi.models.GooglePicture
import travel.lemi.models.Picture
import travel.lemi.util.Temple
import travel.lemi.util.screenSize

class LemiPhotosAdapter(
    private val onTapPicture: (Picture) -> Unit,
    private val onTapGooglePicture: (GooglePicture) -> Unit,
    private val onAdapterEmpty: (Boolean) -> Unit
) : RecyclerView.Adapter<LemiPhotosAdapter.ListViewHolder>() {

    private var pictures: List<Picture> = arrayListOf()
    private var bitmaps: List<GooglePicture> = arrayListOf()
    /**
     * Records which sources have arrived empty; a non-empty swap leaves it unchanged.
     */
    private var swapState = DataSwapState.NONE

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Captures the layout's own size when the holder is created, before any bitmap bind can
         * change it.
         */
        private val pictureWidth = itemView.llMain.layoutParams.width
        private val pictureHeight = itemView.llMain.layoutParams.height

        fun bindPicture(picture: Picture, onTapPicture: (Picture) -> Unit) {
            // Restores that size because a recycled holder may last have shown a bitmap at half
            // the screen size.
            itemView.llMain.layoutParams.width = pictureWidth
            itemView.llMain.layoutParams.height = pictureHeight
            Temple.loadPicture(itemView.context, itemView.image, picture, 320, 180)
            itemView.setOnClickListener {
                onTapPicture.invoke(picture)
            }
        }

        fun bindBitmap(gp: GooglePicture, onTapGooglePicture: (GooglePicture) -> Unit) {
            itemView.image.setImageBitmap(gp.bitmap)
            // Makes the bitmap square at half of screenSize; for example, a result of 1080 gives
            // 540 by 540.
            itemView.llMain.layoutParams.width = (0.5 * screenSize(itemView.context)).toInt()
            itemView.llMain.layoutParams.height = (0.5 * screenSize(itemView.context)).toInt()
            itemView.setOnClickListener {
                onTapGooglePicture.invoke(gp)
            }
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.lemi_picture, parent, false)
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return pictures.size + bitmaps.size
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        // Pictures come first, then bitmaps offset by the picture count; with 3 pictures and 2
        // bitmaps, position 4 maps to bitmaps[1].
        if (position < pictures.size) {
            val picture = pictures[position]
            holder.bindPicture(picture, onTapPicture)
        } else {
            holder.bindBitmap(
                gp = bitmaps[position - pictures.size],
                onTapGooglePicture = onTapGooglePicture
            )
        }
    }

    fun swapLemiPictures(data: List<Picture>) {
        pictures = data
        if (data.isEmpty()) {
            // An empty Lemi swap that follows an empty Google swap completes the pair; otherwise
            // only the Lemi side is marked.
            swapState = if(swapState == DataSwapState.GOOGLE_EMPTY || swapState == DataSwapState.LEMI_GOOGLE_EMPTY)
                DataSwapState.LEMI_GOOGLE_EMPTY
            else
                DataSwapState.LEMI_EMPTY
        }
        // Runs the emptiness check before the refresh, with itemCount taken from both lists as
        // they stand now.
        notifyIfAdapterEmpty()
        notifyDataSetChanged()
    }

    fun swapGoogleBitmaps(data: List<GooglePicture>) {
        bitmaps = data
        if (data.isEmpty()) {
            // Only a prior LEMI_EMPTY pairs up into LEMI_GOOGLE_EMPTY; any other state becomes
            // GOOGLE_EMPTY.
            swapState = if(swapState == DataSwapState.LEMI_EMPTY)
                DataSwapState.LEMI_GOOGLE_EMPTY
            else
                DataSwapState.GOOGLE_EMPTY
        }
        notifyIfAdapterEmpty()
        notifyDataSetChanged()
    }

    /**
     * Called on every swap. It reports true once both sources have been swapped in empty, in
     * either order, while no rows are shown.
     */
    private fun notifyIfAdapterEmpty() {
        onAdapterEmpty.invoke(swapState == DataSwapState.LEMI_GOOGLE_EMPTY && itemCount == 0)
    }

}
