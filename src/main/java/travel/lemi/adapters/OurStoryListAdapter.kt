/*
 * Shows a list of Story records in one of two row styles, chosen once by the constructor's
 * listType. A listType of 0 gives a picture-only row; any other value gives a full row with title,
 * text, a sized picture and a coloured blob. getItemViewType returns listType for every row, so
 * onCreateViewHolder inflates the matching layout and onBindViewHolder sends the item to that
 * holder's bind. swapData replaces the items, and each bound row reports its story _id through the
 * click callback.
 */
package travel.lemi.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.row_all_our_story.view.*
import kotlinx.android.synthetic.main.row_our_story.view.*
import travel.lemi.R
import travel.lemi.models.Story
import travel.lemi.models.User
import travel.lemi.util.Temple

class OurStoryListAdapter(
        val listType: Int,
        val user: User,
        private val onClick: (String) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items = listOf<Story>()

    /**
     * All positions share one view type, so the two holder styles never mix within one adapter.
     */
    override fun getItemViewType(position: Int): Int {
        return listType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (listType == 0) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_our_story, parent, false)
            OurStoryListHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_all_our_story, parent, false)
            AllOurStoryListHolder(view)
        }
    }

    /**
     * A null list keeps the current items, but the refresh still runs.
     */
    fun swapData(story: List<Story>?) {
        story?.let {
            items = it
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is OurStoryListHolder -> holder.bind(item, position)
            is AllOurStoryListHolder -> holder.bind(item, position)
        }
    }

    inner class OurStoryListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: Story, position: Int) {
            // A missing picture hides the image view. Otherwise the picture is loaded at a fixed
            // 572 by 380 and the view is made visible again, because a recycled row may have been
            // hidden.
            if (item.picture != null) {
                Temple.loadPicture(itemView.context, itemView.iv_bg_story, item.picture, 572, 380)
                itemView.iv_bg_story.visibility = View.VISIBLE
            } else {
                itemView.iv_bg_story.visibility = View.GONE
            }
            itemView.setOnClickListener {
                onClick(item._id)
            }
        }
    }

    inner class AllOurStoryListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: Story, position: Int) {
            // Picks the blob by position modulo 5; for example, position 7 gives 2 and the teal
            // drawable.
            val pos = position % 5
            itemView.tvTitle.text = item.title
            itemView.tv_AllStory.text = item.text
            if (item.picture != null) {
                // Missing dimensions default to 1200, which gives a square ratio of 1.0. An 800 by
                // 400 picture gives 2.0, written as the constraint string "2.0".
                val w = (item.picture?.width?.toFloat() ?: 1200f)
                val h = (item.picture?.height?.toFloat() ?: 1200f)
                val ratio = w / h

                // Keep the image's aspect ratio in the layout
                itemView.iv_bg_Allstory.layoutParams.apply {
                    this as ConstraintLayout.LayoutParams
                    dimensionRatio = "" + ratio
                    // Assigning the params back makes the view pick up the new dimensionRatio.
                    itemView.iv_bg_Allstory.layoutParams = this
                    Temple.loadPicture(itemView.context, itemView.iv_bg_Allstory, item.picture, w.toInt(), h.toInt())
                }
                itemView.cardImage.visibility = View.VISIBLE
            } else {
                itemView.cardImage.visibility = View.GONE
            }
            // Only an empty title hides the llMain block; any other value shows it.
            if (item.title == "") {
                itemView.llMain.visibility = View.GONE
            } else {
                itemView.llMain.visibility = View.VISIBLE
            }

            // Rows cycle through blob colours; the first of every five has none
            itemView.ImgBlob.visibility = View.VISIBLE
            // The blob is set visible just before this because case 0 hides it, and a recycled row
            // would otherwise keep it hidden.
            when (pos) {
                0 -> {
                    itemView.ImgBlob.visibility = View.GONE
                }
                1 -> {
                    itemView.ImgBlob.setImageResource(R.drawable.ic_yellow_story)
                }
                2 -> {
                    itemView.ImgBlob.setImageResource(R.drawable.ic_teal_story)
                }
                3 -> {
                    itemView.ImgBlob.setImageResource(R.drawable.ic_purple_story)
                }
                4 -> {
                    itemView.ImgBlob.setImageResource(R.drawable.ic_orange_story)
                }

            }

        }
    }
}
