/*
 * Switches the post to the wishlist genre. The fragment field and the optional lemi both get the
 * value, and the label and genre icon in the layout are refreshed to match.
 */
package travel.lemi.fragments

import android.widget.ImageView
import android.widget.TextView
import travel.lemi.R
import travel.lemi.models.Genre

internal class SetWishlistGenreAction(private val fragment: CreatePostDetailsFragment) : () -> Unit {
    override fun invoke() {
        fragment.postGenre = Genre.WISHLIST.value
        fragment.lemi?.postGenre = Genre.WISHLIST.value
        fragment.viewOfLayout.findViewById<TextView>(R.id.tv_postName).text =
            fragment.getString(R.string.wishlist)
        fragment.viewOfLayout.findViewById<ImageView>(R.id.imgGenre)
            .setBackgroundResource(R.drawable.ic_memory_select)
    }
}
