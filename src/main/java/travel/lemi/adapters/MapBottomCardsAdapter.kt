/*
 * Shows one card per group of posts in a RecyclerView, and each card can expand to list every post
 * in its group through a nested MapBottomCardsChildAdapter. swapPosts replaces the groups.
 * hasExpanded(true) makes only the first card bound afterwards open expanded. swapFriends only
 * stores the following list for later binds. On expand, whether from the arrow or the pending
 * flag, the card swaps in all posts, reports a clamped content height through increaseSize and the
 * state through isExpanded, and stretches the card to screen height. screenHeight is measured on
 * the first bind and reused after that.
 */
package travel.lemi.adapters

import android.app.Activity
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import travel.lemi.R
import travel.lemi.models.Post
import travel.lemi.models.User

/**
 * increaseSize receives a height in pixels and isExpanded receives the new state, so the host can
 * resize its own container to match.
 */
class MapBottomCardsAdapter(private val delegate: MapItemDelegate,private val increaseSize:(height:Int) -> Unit, private val isExpanded:(Boolean) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Each inner list is one card, and posts[0] supplies its name and tags, so every inner list
     * must be non-empty.
     */
    internal var posts: List<List<Post>> = ArrayList()
    /**
     * -1 means no card is expanded. An arrow click sets or resets it, and here it is only read for
     * logging.
     */
    var expandedPosition = -1
    var screenHeight = -1
    private var mFollowing: List<User>  = listOf()
    /**
     * This is a one-shot flag: the first card bound while it is true clears it.
     */
    private var hasExpanded :Boolean = false


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.col_bottomcard, parent, false)

        return PostsItemViewHolder(view)



    }

    override fun getItemCount(): Int {
        return posts.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cardPost = posts[position]
        if (holder is PostsItemViewHolder) {
            // The flag is read at each bind, and bind clears the field, so the later binds in the
            // same pass get false.
            holder.bind(position,cardPost, delegate, mFollowing, hasExpanded)
        }
    }

    // public API for updating the Adapter
    fun swapPosts(posts: List<List<Post>>) {
        this.posts = posts
        notifyDataSetChanged()
    }

    /**
     * Rebinding everything lets a visible card consume the flag straight away.
     */
    fun hasExpanded(hasExpanded:Boolean) {
        this.hasExpanded = hasExpanded
        notifyDataSetChanged()
    }

    /**
     * There is no notify here, so the new list only reaches cards when they are next bound.
     */
    fun swapFriends(following: List<User>) {
        mFollowing = following
    }

    inner class PostsItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position:Int, posts:List<Post>, delegate:MapItemDelegate,following: List<User>,hasExpanded:Boolean) {
            // The click listener captures this variable and so uses the child adapter assigned
            // further down in this bind.
            var expandedAdapter : MapBottomCardsChildAdapter? = null

            // arrow_down marks the expanded state and arrow_top marks the collapsed state.
            val expandArrow = ContextCompat.getDrawable(itemView.context, R.drawable.arrow_down)
            val unExpandArrow = ContextCompat.getDrawable(itemView.context, R.drawable.arrow_top)

            itemView.findViewById<TextView>(R.id.name).setOnClickListener {
                delegate.onTapPost(posts[0],false)
            }

            // Full screen height is the upper bound for an expanded card
            if (screenHeight == -1) {
                // The cast throws unless the item view's context is an Activity.
                val displayMetrics = DisplayMetrics()
                (itemView.context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
                screenHeight = displayMetrics.heightPixels
            }

            Log.d("theH","Position in recycler is ${position} and expanded ${expandedPosition}")

                var arrow = itemView.findViewById<ImageView>(R.id.expand_post_arrow)

                // Only groups with more than one post can expand.
                val hasMorePosts = posts.size > 1
                arrow.visibility = if(hasMorePosts){
                        View.VISIBLE
                }else{
                    View.GONE
                }

                itemView.findViewById<ImageView>(R.id.expand_post_arrow).setOnClickListener {
                    val arrow = itemView.findViewById<ImageView>(R.id.expand_post_arrow)
                    // The holder keeps no flag of its own, so the state is read back from the
                    // shown drawable by comparing constant states.
                    val isCurrentlyExpanded = arrow.drawable?.constantState == expandArrow?.constantState

                    if (isCurrentlyExpanded) {
                            // Collapsing shows only the first post again and returns the card to
                            // one item height.
                            expandedAdapter?.swapPosts(arrayListOf(posts[0]))
                            expandedPosition = -1
                            increaseSize(itemView.resources.getDimension(R.dimen.itemHeight).toInt())
                            isExpanded(false)
                            arrow.setImageDrawable(unExpandArrow)
                        var layoutParams =
                            itemView.findViewById<CardView>(R.id.card).layoutParams
                        layoutParams.height =
                            itemView.resources.getDimension(R.dimen.itemHeight).toInt()
                        itemView.findViewById<CardView>(R.id.card).layoutParams = layoutParams

                    }else{
                        expandedAdapter?.swapPosts(posts)
                        expandedPosition = position
                        // The height starts at one childItemHeight, then each post adds
                        // childItemHeight if pictures is non-null and childItemHeightWithoutImage
                        // otherwise. For example, with 100 and 60, two posts with pictures and one
                        // without give 100+100+100+60=360.
                        var childHeight = itemView.resources.getDimension(R.dimen.childItemHeight).toInt()
                            for (post in posts) {
                                val hasImage = post.pictures != null
                                childHeight += if (hasImage) {
                                    itemView.resources.getDimension(R.dimen.childItemHeight).toInt()
                                }else{
                                    itemView.resources.getDimension(R.dimen.childItemHeightWithoutImage).toInt()
                                }
                            }
                        // The reported height never exceeds the screen height.
                        if (childHeight > screenHeight){
                            increaseSize(screenHeight)
                        }else {
                            increaseSize(childHeight)
                        }
                        isExpanded(true)
                        arrow.setImageDrawable(expandArrow)
                        var layoutParams = itemView.findViewById<CardView>(R.id.card).layoutParams
                        // The card itself always takes the full screen height, even when the
                        // reported content height is smaller.
                        layoutParams.height = screenHeight
                        itemView.findViewById<CardView>(R.id.card).layoutParams = layoutParams
                    }

                }

            itemView.findViewById<TextView>(R.id.name).text = posts[0].relatedCard.name
            itemView.findViewById<TextView>(R.id.tags).text= posts[0].relatedCard.bullets
            // A layout manager already set on a recycled view is kept instead of being replaced.
            if (itemView.findViewById<RecyclerView>(R.id.posts_recycler).layoutManager == null) {
                itemView.findViewById<RecyclerView>(R.id.posts_recycler).layoutManager =
                    LinearLayoutManager(itemView.context)
            }
            var hasImage = false
            // Each bind builds a fresh child adapter that starts collapsed on the first post,
            // replacing whatever the recycled view showed before.
            expandedAdapter = MapBottomCardsChildAdapter(delegate, arrayListOf(posts[0]),following)
            itemView.findViewById<RecyclerView>(R.id.posts_recycler).adapter = expandedAdapter
            if (hasExpanded){
                // Clearing the flag on the outer adapter keeps later binds from also opening
                // expanded.
                this@MapBottomCardsAdapter.hasExpanded = false
                expandedAdapter?.swapPosts(posts)
                expandedPosition = position
                var childHeight = itemView.resources.getDimension(R.dimen.childItemHeight).toInt()
                for (post in posts) {
                    hasImage = post.pictures != null
                    childHeight += if (hasImage) {
                        itemView.resources.getDimension(R.dimen.childItemHeight).toInt()
                    }else{
                        itemView.resources.getDimension(R.dimen.childItemHeightWithoutImage).toInt()
                    }
                }
                if (childHeight > screenHeight){
                    increaseSize(screenHeight)
                }else {
                    increaseSize(childHeight)
                }
                isExpanded(true)
                itemView.findViewById<ImageView>(R.id.expand_post_arrow).setImageDrawable(expandArrow)
                var layoutParams = itemView.findViewById<CardView>(R.id.card).layoutParams
                layoutParams.height = screenHeight
                itemView.findViewById<CardView>(R.id.card).layoutParams = layoutParams
            } else {
                // A recycled holder may still show the expanded arrow and height, so both are
                // reset here.
                itemView.findViewById<ImageView>(R.id.expand_post_arrow).setImageDrawable(unExpandArrow)
                val layoutParams = itemView.findViewById<CardView>(R.id.card).layoutParams
                layoutParams.height = itemView.resources.getDimension(R.dimen.itemHeight).toInt()
                itemView.findViewById<CardView>(R.id.card).layoutParams = layoutParams
            }
        }
    }
}
