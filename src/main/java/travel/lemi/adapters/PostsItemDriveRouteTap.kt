/*
 * Fills a post row's driveTimeText when a driving route result arrives, and marks the adapter's
 * current mode as driving.
 */
package travel.lemi.adapters

import android.view.View
import android.widget.TextView

import travel.lemi.R
import travel.lemi.models.Card
import travel.lemi.models.Mode

private class PostsItemDriveRouteTap(
    private val holder: PostsAdapter.PostsItemViewHolder,
    private val rowView: View,
    private val card: Card,
    private val adapter: PostsAdapter
) : Function1<String?, Unit> {
    override fun invoke(s: String?) {
        // A null or empty s picks the empty-route string with only the distance; the distance
        // argument is null when the card has no coordinates.
        if (s.isNullOrEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.driveTimeText).text =
                rowView.context.getString(
                    R.string.calculate_route_list_empty,
                    card.location?.coordinates?.let { adapter.countDistance(it) }
                )
        } else {
            holder.itemView.findViewById<TextView>(R.id.driveTimeText).text =
                rowView.context.getString(
                    R.string.calculate_route_list,
                    s,
                    card.location?.coordinates?.let { adapter.countDistance(it) }
                )
        }
        // Set after either branch, so the mode changes even when no route text came back.
        adapter.currentMode = Mode.Driving
    }
}
