/*
 * Reacts to a sort-mode choice in the posts header by recording the position, restyling the
 * header, toggling the distance and author layouts and calling the adapter's matching handler.
 * Each branch swaps the llMap background and hides llSelectPoint. Only when editable does it
 * colour tv_reorder: green500 for position 0 and space200 otherwise. Positions other than 0, 1 or
 * 2 are still recorded by setSortedPosition but change nothing else.
 */
package travel.lemi.adapters

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import travel.lemi.R
import travel.lemi.util.setAuthorLayout
import travel.lemi.util.setDistanceLayout
import travel.lemi.util.setSortedPosition

/**
 * Holds the header holder, the editable flag, a view used only for its context, and the adapter
 * whose handlers it calls.
 */
private class PostsHeaderSortModeTap(
    private val holder: PostsAdapter.PostsHeaderViewHolder,
    private val editable: Boolean,
    private val view: View,
    private val adapter: PostsAdapter
) : Function1<Int, Unit> {
    // Sort modes: 0 = by author, 1 = by distance, 2 = alphabetical
    override fun invoke(position: Int) {
        setSortedPosition(position)
        when (position) {
            0 -> {
                holder.itemView.findViewById<LinearLayout>(R.id.llMap).setBackgroundResource(R.drawable.ic_map_authors)
                holder.itemView.findViewById<LinearLayout>(R.id.llSelectPoint).visibility = View.GONE
                if (editable) holder.itemView.findViewById<TextView>(R.id.tv_reorder).setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.green500
                    )
                )
                // The two layout flags are always set as a pair, so at most one of distance or
                // author is on, and alphabetical turns both off.
                setDistanceLayout(false)
                setAuthorLayout(true)
                // The adapter handler runs last, after the header has been restyled.
                adapter.onTapAuthor.invoke()
            }
            1 -> {
                holder.itemView.findViewById<LinearLayout>(R.id.llMap).setBackgroundResource(R.drawable.ic_map_distance_me)
                holder.itemView.findViewById<LinearLayout>(R.id.llSelectPoint).visibility = View.GONE
                if (editable) holder.itemView.findViewById<TextView>(R.id.tv_reorder).setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.space200
                    )
                )
                setDistanceLayout(true)
                setAuthorLayout(false)
                adapter.onTapDistance.invoke()
            }
            2 -> {
                holder.itemView.findViewById<LinearLayout>(R.id.llMap).setBackgroundResource(R.drawable.ic_map_alphabetical)
                holder.itemView.findViewById<LinearLayout>(R.id.llSelectPoint).visibility = View.GONE
                if (editable) holder.itemView.findViewById<TextView>(R.id.tv_reorder).setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.space200
                    )
                )
                setDistanceLayout(false)
                setAuthorLayout(false)
                adapter.onTapAlphabetical.invoke()
            }
        }
    }
}
