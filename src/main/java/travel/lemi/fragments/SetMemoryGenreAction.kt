/*
 * Switches the post to the memory genre. The value is stored on the fragment and on its lemi,
 * which is skipped when lemi is null, and the genre label and icon in the layout are updated to
 * match.
 */
package travel.lemi.fragments

import android.widget.ImageView
import android.widget.TextView
import travel.lemi.R
import travel.lemi.models.Genre

internal class SetMemoryGenreAction(private val fragment: CreatePostDetailsFragment) : () -> Unit {
    override fun invoke() {
        fragment.postGenre = Genre.MEMORY.value
        fragment.viewOfLayout.findViewById<TextView>(R.id.tv_postName)
            .text = fragment.getString(R.string.memory)
        fragment.lemi?.postGenre = Genre.MEMORY.value
        fragment.viewOfLayout.findViewById<ImageView>(R.id.imgGenre)
            .setBackgroundResource(R.drawable.ic_right)
    }
}
