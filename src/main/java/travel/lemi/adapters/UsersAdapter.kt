/*
 * Shows a list of User records in a RecyclerView. A User flagged as a header becomes a title row,
 * and every other User becomes a row with a name, a subtitle, an avatar, a follow button and tap
 * handlers. Callers push a new list and display flags through swapData, which replaces everything
 * and redraws. getItemViewType picks the layout for each position, onCreateViewHolder inflates it,
 * and onBindViewHolder sends the item to the matching holder. ListViewHolder is inner, so it reads
 * the adapter's current flags each time it binds.
 */
package travel.lemi.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import travel.lemi.R
import travel.lemi.api.Auth
import travel.lemi.api.Identity
import travel.lemi.models.User
import travel.lemi.util.Temple
import travel.lemi.views.FollowButton

class UsersAdapter(val onTapAvatar: (User) -> Unit, val onTapUser: (User) -> Unit, val onTapFollowButton: () -> Unit = {}) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val TAG = "UsersAdapter"

    private var data: List<User> = mutableListOf()
    // In bind, only whether this is null is checked: any non-null value, false included, attaches
    // the onTapAvatar listener to the avatar.
    private var fromChat: Boolean? = false
    // When null, the send button is left as it is; when true it is shown, and when false it is
    // hidden.
    private var fromChatCoupon: Boolean? = false
    private var showFollowButtons: Boolean = true

    companion object {
        /**
         * getItemViewType returns this for users whose isHeader is set, and onCreateViewHolder
         * uses it to choose item_header over row_user.
         */
        const val TYPE_HEADER = -1
        const val TYPE_ITEM = 1
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        Log.d(TAG, "creating a view holder" + viewType)
        var holder: RecyclerView.ViewHolder
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == TYPE_HEADER) {
            val header = inflater.inflate(R.layout.item_header, parent, false)
            holder = HeaderViewHolder(header)
        } else {
            val view = inflater.inflate(R.layout.row_user, parent, false)
            holder = ListViewHolder(view)
        }
        return holder
    }

    // RecyclerView only passes positions below getItemCount, so get stays inside the list.
    override fun getItemViewType(position: Int): Int {
        return if (data.get(position).isHeader) TYPE_HEADER else TYPE_ITEM
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Log.d(TAG, "binding a view holder for position " + position)
        if (holder is ListViewHolder) {
            holder.bind(data.get(position), onTapAvatar, onTapUser, onTapFollowButton)
        } else if (holder is HeaderViewHolder) {
            holder.bind(data.get(position))
        }

    }

    // The list reference is stored, not copied. notifyDataSetChanged rebinds every row, so the new
    // flags also reach rows already on screen.
    fun swapData(data: List<User>, fromChat: Boolean? = false, fromChatCoupon: Boolean? = false, showFollowButtons: Boolean) {
        this.data = data
        this.fromChat = fromChat
        this.fromChatCoupon = fromChatCoupon
        this.showFollowButtons = showFollowButtons
        notifyDataSetChanged()
    }




    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: User) {
            itemView.findViewById<TextView>(R.id.header_title).text = item.name
        }
    }

    inner class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: User, onTapAvatar: (User) -> Unit, onTapUser: (User) -> Unit, onTapFollowButton: () -> Unit) {
            itemView.findViewById<TextView>(R.id.name).text = item.name

            // Compared with true because the field is nullable, so null takes the normal branch:
            // username and picture. Recent chats show the last message and load the avatar from
            // the picture URL.
            if (item.isFromRecentChat == true) {
                itemView.findViewById<TextView>(R.id.username).text = item.lastMessage
                Temple.loadAvatarURL(itemView.findViewById(R.id.avatar), item.picture?.url, itemView.context)
            } else {
                itemView.findViewById<TextView>(R.id.username).text = item.usernameat()
                Temple.loadAvatar(itemView.findViewById(R.id.avatar), item.picture, itemView.context)
            }
            // Holders are reused, so the follow button's username, extra listener and state are
            // set again on every bind.
            itemView.findViewById<FollowButton>(R.id.followButton).username = item.username
            itemView.findViewById<FollowButton>(R.id.followButton).setAdditionalListener { onTapFollowButton() }
            itemView.findViewById<FollowButton>(R.id.followButton).setState(item.followState())
            itemView.findViewById<ImageView>(R.id.followAmbassadorIcon).visibility = if (item.ambassador == true) View.VISIBLE else View.GONE

            // The row counts as the current user whenever Auth.isMe returns anything other than
            // NOT_ME.
            val isMe = Auth.isMe(itemView.context, item._id) != Identity.NOT_ME
            // For example, showFollowButtons true on the user's own row still hides the button.
            itemView.findViewById<FollowButton>(R.id.followButton).visibility = if (showFollowButtons && !isMe) View.VISIBLE else View.GONE

            if (fromChat != null) {
                itemView.findViewById<ImageView>(R.id.avatar).setOnClickListener {
                    onTapAvatar(item)
                }
            }

            fromChatCoupon?.let {
                itemView.findViewById<Button>(R.id.btn_send).visibility = if (it) View.VISIBLE else View.GONE
                itemView.findViewById<Button>(R.id.btn_send).setOnClickListener {
                    onTapUser(item)
                }
            }

            // These listeners capture this bind's item, so a recycled row never reports the user
            // it showed before.
            itemView.setOnClickListener {
                onTapUser(item)
            }

            itemView.findViewById<TextView>(R.id.username).setOnClickListener {
                onTapUser(item)
            }
            itemView.findViewById<ImageView>(R.id.avatar).setOnClickListener {
                onTapUser(item)
            }
            itemView.findViewById<TextView>(R.id.name).setOnClickListener {
                onTapUser(item)
            }
        }

    }

    // Returning true tells RecyclerView to recycle the holder even when its views still hold
    // transient state.
    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
        return true;
    }
}
