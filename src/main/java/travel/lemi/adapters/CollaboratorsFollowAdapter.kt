/*
 * Fills a RecyclerView with a list of users. Entries flagged isHeader become section titles; the
 * rest become collaborator rows with an avatar, a subtitle, an ambassador badge and a follow
 * button. Callers pass the list and two chat flags through swapData, which stores them and redraws
 * every row. Each inner ListViewHolder reads those adapter flags while binding. Taps on a row's
 * parts are reported through the constructor callbacks.
 */
package travel.lemi.adapters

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

class CollaboratorsFollowAdapter(
        val onTapAvatar: ((User) -> Unit),
        val onTapUser: ((User) -> Unit),
        val onTapFollowButton: (() -> Unit) = { }
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Data
    private var data: List<User> = listOf()
    // Nullable chat flags. When a flag is null, bind skips its block and leaves those views as the
    // layout or an earlier bind left them.
    private var fromChat: Boolean? = false
    private var fromChatCoupon: Boolean? = false

    // OnCreate & OnBind
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_header, parent, false)
                HeaderViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_user_collaborators, parent, false)
                ListViewHolder(view)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Non-header rows use their own position as the view type, so each row index has its own
        // recycling pool. Header rows share TYPE_HEADER.
        return if (data[position].isHeader) TYPE_HEADER else position
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ListViewHolder -> holder.bind(data[position], onTapAvatar, onTapUser, onTapFollowButton)
            is HeaderViewHolder -> holder.bind(data[position])
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    // Public
    fun swapData(data: List<User>, fromChat: Boolean? = false, fromChatCoupon: Boolean? = false) {
        this.data = data
        this.fromChat = fromChat
        this.fromChatCoupon = fromChatCoupon
        notifyDataSetChanged()
    }

    // Nested
    inner class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: User,
                 onTapAvatar: ((User) -> Unit),
                 onTapUser: ((User) -> Unit),
                 onTapFollowButton: (() -> Unit)) {
            // Common
            itemView.findViewById<TextView>(R.id.name).text = item.name
            // Recent-chat users show their last message in the subtitle slot and load the avatar
            // from the picture URL. Other users show a formatted follower count instead.
            if (item.isFromRecentChat) {
                itemView.findViewById<TextView>(R.id.username).text = item.lastMessage
                Temple.loadAvatarURL(itemView.findViewById(R.id.avatar), item.picture?.url, itemView.context)
            } else {
                itemView.findViewById<TextView>(R.id.username).text = itemView.context.getString(R.string.collaborators_followers, item.vanity?.followers.toString())
                Temple.loadAvatar(itemView.findViewById(R.id.avatar), item.picture, itemView.context)
            }
            itemView.findViewById<FollowButton>(R.id.followButton).setUsername(item.username)
            // A tap on the follow button also calls onTapFollowButton, whose default does nothing.
            itemView.findViewById<FollowButton>(R.id.followButton).setAdditionalListener {
                onTapFollowButton()
            }

            // Ambassador
            itemView.findViewById<ImageView>(R.id.followAmbassadorIcon).visibility = if (item.ambassador == true) View.VISIBLE else View.GONE

            // Follow icon
            itemView.findViewById<FollowButton>(R.id.followButton).setState(item.followState())

            // Chat
            fromChat?.let { fromChat ->
                itemView.findViewById<ImageView>(R.id.avatar).setOnClickListener {
                    onTapAvatar(item)
                }
                itemView.findViewById<FollowButton>(R.id.followButton).visibility = if (fromChat) View.GONE else View.VISIBLE
            }

            // When the coupon flag is true, the send button is shown and tapping it reports the
            // user through onTapUser.
            fromChatCoupon?.let { fromChatCoupon ->
                itemView.findViewById<Button>(R.id.btn_send).apply {
                    visibility = if (fromChatCoupon) View.VISIBLE else View.GONE
                }
                itemView.findViewById<Button>(R.id.btn_send).setOnClickListener {
                    onTapUser(item)
                }
            }

            // Is me
            val isMe = Auth.isMe(itemView.context, item.username) != Identity.NOT_ME
            itemView.findViewById<FollowButton>(R.id.followButton).visibility = if (isMe) View.GONE else View.VISIBLE

            // OnClick
            itemView.setOnClickListener {
                onTapUser(item)
            }
            itemView.findViewById<TextView>(R.id.username).setOnClickListener {
                onTapUser(item)
            }
            itemView.findViewById<TextView>(R.id.name).setOnClickListener {
                onTapUser(item)
            }
        }
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Header entries reuse the User model and only their name is shown, as the section title.
         */
        fun bind(item: User) {
            itemView.findViewById<TextView>(R.id.header_title).text = item.name
        }
    }

    // Statics
    companion object {
        /**
         * Negative, so it cannot match any row position that getItemViewType returns as a view
         * type.
         */
        const val TYPE_HEADER = -1
        const val TYPE_ITEM = 1
    }
}
