/*
 * Shows paged LemiList items as tappable rows in a RecyclerView. The adapter reports one row type,
 * inflates row_list for it, and passes each loaded item plus three of its constructor callbacks to
 * ListViewHolder.bind. bind fills in text, colors and images, then sets listeners that report taps
 * and like toggles back through those callbacks. Like state is kept on the item itself: the like
 * button and a double tap on the row both flip item.liked, recolor the icon and change the shown
 * count in place.
 */
package travel.lemi.adapters

import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.row_list.view.*

import travel.lemi.R
import travel.lemi.models.Invite
import travel.lemi.models.LemiList
import travel.lemi.models.Suggested
import travel.lemi.models.User
import travel.lemi.util.Temple

/**
 * Paged adapter that shows lists as rows.
 */
class ListsAdapter(
    private val onTapList: (list: LemiList, openToRemarks: Boolean) -> Unit,
    private val onTapUser: (user: User) -> Unit,
    private val onLikeList: (list: LemiList, isLiked: Boolean) -> Unit,
    private val onTapSeeAllSuggested: () -> Unit,
    private val onSuggestedCancel: (suggested: Suggested) -> Unit,
    private val onTapInviteUser: (invite: Invite) -> Unit,
    private val onTapViewProfile: (username: String, userId: String) -> Unit,
    private val onTapFollowButton: () -> Unit
) : PagedListAdapter<LemiList, RecyclerView.ViewHolder>(LemiList.DIFF_CALLBACK) {

    companion object {
        private const val TYPE_LIST_ITEM = 1
        private const val TYPE_SHOW_SUGGESTED = 3
    }

    /**
     * Every position reports TYPE_LIST_ITEM, so the throwing branch in onCreateViewHolder is
     * reached only for a view type that did not come from this method.
     */
    override fun getItemViewType(position: Int): Int {
        return TYPE_LIST_ITEM
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            TYPE_LIST_ITEM -> ListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_list, parent, false))
            else -> throw RuntimeException("Unexpected")
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ListViewHolder -> {
                // PagedListAdapter returns null for positions whose page is not loaded yet, and
                // such a holder keeps whatever it showed before.
                getItem(position)?.let {
                    holder.bind(it, onTapList, onTapUser, onLikeList)
                }
            }
        }
    }

    class ListViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * A recycled holder is bound again for each new item, so every text, color and listener is
         * set here again and each listener captures the current item.
         */
        fun bind(item: LemiList, onTapList: (list: LemiList, openToRemarks: Boolean) -> Unit,
                 onTapUser: (user: User) -> Unit,
                 onLikeList: (list: LemiList, isLiked: Boolean) -> Unit) {

            with(itemView) {
                title.text = item.title
                location.text = item.location
                // Joins the names of all users and collaborators with a comma and a space, so two
                // users give "ana, ben".
                username.text = item.usersAndCollaborators.joinToString(", ") { it.username }

                desc.text = item.longDescription
                like_count.text = item.num_likes.toString()
                comment_count.text = item.num_remarks.toString()
                // highlight liked and commented lists
                if (item.liked) {
                    like.setColorFilter(resources.getColor(R.color.teal500))
                    like_count.setTextColor(ContextCompat.getColor(context, R.color.teal500))
                } else {
                    like.setColorFilter(resources.getColor(R.color.space1000))
                    like_count.setTextColor(ContextCompat.getColor(context, R.color.space1000))
                }
                if (item.commented) {
                    comment.setColorFilter(resources.getColor(R.color.teal500))
                    comment_count.setTextColor(ContextCompat.getColor(context, R.color.teal500))
                } else {
                    comment.setColorFilter(resources.getColor(R.color.space1000))
                    comment_count.setTextColor(ContextCompat.getColor(context, R.color.space1000))
                }
                Temple.loadList(image, item, this.context)
                // handle user
                Temple.loadAvatar(avatar, item.user?.picture, context)
                // GONE also frees the icon's space, and a null user counts as not an ambassador.
                ambassador_icon.visibility =
                        if (item.user?.ambassador == true) View.VISIBLE else View.GONE

                // The color is chosen from the state before the flip, so a liked item turns
                // space1000 and an unliked one turns teal500.
                like.setOnClickListener {
                    like.setColorFilter(
                                    resources.getColor(
                                            if (item.liked) R.color.space1000
                                            else R.color.teal500))

                    like_count.setTextColor(
                                    resources.getColor(
                                            if (item.liked) R.color.space1000
                                            else R.color.teal500))

                    // The new count is parsed from the TextView text, not from num_likes, so a row
                    // showing 4 shows 3 after an unlike and 5 after a like. On unlike, onLikeList
                    // runs before the text changes; on like, it runs after.
                    if (item.liked) {
                        // toggle
                        item.liked = false
                        onLikeList(item, false)
                        like_count.text = (like_count.text.toString().toInt() - 1).toString()
                    } else {
                        item.liked = true
                        like_count.text = (like_count.text.toString().toInt() + 1).toString()
                        onLikeList(item, true)
                    }
                }

                // Tapping the name or the avatar does nothing when item.user is null.
                username.setOnClickListener {
                    item.user?.let(onTapUser)
                }
                avatar.setOnClickListener {
                    item.user?.let(onTapUser)
                }

                // The comment icon opens the list with openToRemarks true, while a single tap on
                // the row passes false.
                comment.setOnClickListener {
                    onTapList(item, true)
                }

                // onSingleTapConfirmed fires only after the double-tap timeout passes with no
                // second tap, so a double tap likes the row without also opening it.
                val gestureDetector =
                        GestureDetector(
                                context,
                                object : GestureDetector.SimpleOnGestureListener() {
                                    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                                        onTapList(item, false)
                                        return true
                                    }

                                    // Runs the same toggle as the like button, so a double tap on
                                    // the row and a press on the icon leave the same state.
                                    override fun onDoubleTap(e: MotionEvent?): Boolean {
                                        like.setColorFilter(
                                                        resources.getColor(
                                                                if (item.liked)
                                                                        R.color.space1000
                                                                else R.color.teal500))
                                        like_count.setTextColor(
                                                        resources.getColor(
                                                                if (item.liked)
                                                                        R.color.space1000
                                                                else R.color.teal500))
                                        if (item.liked) {
                                            // toggle
                                            item.liked = false
                                            onLikeList(item, false)
                                            like_count.text =
                                                    (like_count.text.toString().toInt() - 1)
                                                            .toString()
                                        } else {
                                            item.liked = true
                                            like_count.text =
                                                    (like_count.text.toString().toInt() + 1)
                                                            .toString()
                                            onLikeList(item, true)
                                        }
                                        return true
                                    }
                                })
                // Returning true for every event keeps the row's own onTouchEvent from running,
                // and the detector receives the whole down and up sequence it needs to tell single
                // taps from double taps.
                this.setOnTouchListener { v, event ->
                    gestureDetector.onTouchEvent(event)
                    true
                }
            }
        }
    }
}
