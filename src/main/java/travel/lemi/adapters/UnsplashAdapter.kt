/*
 * Displays Unsplash photo thumbnails and hands the tapped Photo to onTapPhoto. swapData replaces
 * the photos and redraws every cell, and each bind loads the thumbnail URL with Picasso.
 */
package travel.lemi.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.kc.unsplash.models.Photo
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.unsplash_picture.view.*
import travel.lemi.R

class UnsplashAdapter(private val onTapPhoto: (Photo) -> Unit)
    : RecyclerView.Adapter<UnsplashAdapter.ListViewHolder>() {
    private var photos: List<Photo> = ArrayList<Photo>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.unsplash_picture,
            parent, false)
        return ListViewHolder(layout)
    }

    override fun getItemCount(): Int = photos.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        holder.bind(photos[position], onTapPhoto)
    }

    fun swapData(data: List<Photo>) {
        photos = data
        notifyDataSetChanged()
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(photo: Photo, onTapPhoto: (Photo) -> Unit) {
            itemView.apply {
                // fit waits for the image view's measured size and scales the image to it, and
                // centerCrop fills that size by cropping, so each thumbnail fills its cell
                // whatever its aspect ratio.
                Picasso.get()
                    .load(photo.urls.thumb)
                    .fit()
                    .centerCrop()
                    .into(image)
                // Set on each bind so that a recycled cell passes the photo it now shows.
                setOnClickListener {
                    onTapPhoto(photo)
                }
            }
        }
    }
}
