/*
 * Shows a grid of collection cards, each with a title, a location, a post count, an image and a
 * like checkbox. The data is replaced whole through swapList. Each row's side margins are set from
 * whether its adapter position is even or odd. Tapping a row calls onTapList, and tapping the
 * checkbox calls onTapLiked with the box's new checked state.
 */
package travel.lemi.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import travel.lemi.R
import travel.lemi.models.SeeAllListCollection
import travel.lemi.util.Temple
import travel.lemi.util.toPx

class SeeAllListAdapter(private val onTapList: (SeeAllListCollection) -> Unit, private val onTapLiked: (SeeAllListCollection, Boolean) -> Unit) : RecyclerView.Adapter<SeeAllListAdapter.ViewHolder>() {

    private var items = emptyList<SeeAllListCollection>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_see_all_list, parent, false)
        return ViewHolder(view)

    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], position)
    }

    /**
     * Swaps in the new list by reference and redraws everything.
     */
    fun swapList (items: List<SeeAllListCollection>) {
        this.items = items
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: SeeAllListCollection, position: Int) = with(itemView) {
            findViewById<TextView>(R.id.title).text = item.title
            findViewById<TextView>(R.id.location).text = item.location
            findViewById<TextView>(R.id.num_post).text = context.getString(R.string.num_posts, item.num_posts.toString())

            Temple.loadMediaURL(context, item.picture, findViewById(R.id.image))

            // The cast throws ClassCastException if the RecyclerView is not laid out by a
            // GridLayoutManager.
            val params: GridLayoutManager.LayoutParams =
                    findViewById<ConstraintLayout>(R.id.root_item_lists).layoutParams
                            as GridLayoutManager.LayoutParams

            // In a two-column grid, odd positions fall in the right column, with a wider outer end
            // margin. Example: position 0 gets start 16 and end 8, and position 1 gets start 8 and
            // end 16. Both values are converted to pixels by toPx.
            if (position % 2 != 0) {
                params.marginEnd = toPx(16 , itemView.context)
                params.marginStart = toPx(8 , itemView.context)
            } else {
                params.marginEnd = toPx(8, itemView.context)
                params.marginStart = toPx(16, itemView.context)
            }

            // Assigning the params back makes the changed margins take effect.
            findViewById<ConstraintLayout>(R.id.root_item_lists).layoutParams = params

            setOnClickListener {
                onTapList(item)
            }

            // Set from the model before the listener is attached, and set again on every bind so a
            // recycled row does not show another item's state.
            findViewById<CheckBox>(R.id.like).isChecked = item.liked

            findViewById<CheckBox>(R.id.like).setOnClickListener {
                // The checkbox has already toggled when its click listener runs, so isChecked is
                // the state the user just picked.
                onTapLiked(item, findViewById<CheckBox>(R.id.like).isChecked)
            }


        }
    }
}
