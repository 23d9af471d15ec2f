/*
 * Switches the post to the recommendation genre. The value is written to the fragment's postGenre
 * and to lemi when lemi exists, and then the genre label text and its icon background are updated.
 */
package travel.lemi.fragments

import android.widget.ImageView
import android.widget.TextView
import travel.lemi.R
import travel.lemi.models.Genre

internal class SetRecommendationGenreAction(private val fragment: CreatePostDetailsFragment) : () -> Unit {
    override fun invoke() {
        fragment.postGenre = Genre.RECOMMENDATION.value
        fragment.lemi?.postGenre = Genre.RECOMMENDATION.value
        fragment.viewOfLayout.findViewById<TextView>(R.id.tv_postName).text =
            fragment.getString(R.string.recommendation)
        fragment.viewOfLayout.findViewById<ImageView>(R.id.imgGenre)
            .setBackgroundResource(R.drawable.ic_recommendation)
    }
}
