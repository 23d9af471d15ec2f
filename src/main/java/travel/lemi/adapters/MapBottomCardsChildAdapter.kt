/*
 * Shows a list of posts as card rows in a RecyclerView. Each row inflates col_child_bottomcard,
 * and PostsChildItemViewHolder.bind fills in the genre icon, the writeup headed by a coloured
 * username, an optional thumbnail and click handling. Taps on a row, and on usernames, phone
 * numbers, e-mail addresses and links in its writeup, go to the MapItemDelegate given to the
 * adapter. swapPosts replaces the whole list and rebinds every row.
 */
package travel.lemi.adapters

import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import travel.lemi.R
import travel.lemi.api.Auth
import travel.lemi.models.Genre
import travel.lemi.models.Post
import travel.lemi.models.User
import travel.lemi.util.Slinky
import travel.lemi.util.Temple

/**
 * The following list is passed unchanged to every bind, where it helps pick the username colour.
 */
class MapBottomCardsChildAdapter(private val delegate: MapItemDelegate, private var posts: List<Post>, private val following: List<User>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.col_child_bottomcard, parent, false)
        return PostsChildItemViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return posts.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val post = posts[position]

        when (holder) {
            is PostsChildItemViewHolder -> {
                holder.bind(post, delegate, following)
                // Hides this view only on the last row, so with 3 posts positions 0 and 1 show it
                // and position 2 does not.
                holder.itemView.findViewById<View>(R.id.view).visibility =
                    if (position == posts.size - 1) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
            }
        }
    }

    /**
     * notifyDataSetChanged rebinds every row, so a row that was last before the swap gets its view
     * shown or hidden again.
     */
    fun swapPosts(posts: List<Post>) {
        this.posts = posts
        notifyDataSetChanged()
    }

    class PostsChildItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(
            post: Post,
            delegate: MapItemDelegate,
            following: List<User>
        ) {
            // When Auth.user yields null, bind returns before any view is set.
            val user = Auth.user(itemView.context) ?: return

            // Both when expressions over genre list each value with no else branch, so a new Genre
            // constant needs a branch in each.
            val drawable = when (post.genre) {
                Genre.WISHLIST -> ContextCompat.getDrawable(itemView.context, R.drawable.wishlist)
                Genre.RECOMMENDATION -> ContextCompat.getDrawable(itemView.context, R.drawable.recommended)
                Genre.MEMORY -> ContextCompat.getDrawable(itemView.context, R.drawable.memory)
            }
            itemView.findViewById<ImageView>(R.id.genre).setImageDrawable(drawable)

            // A null, empty or whitespace-only writeup, such as "  ", is replaced by the
            // placeholder string for the post's genre.
            var writeup = post.writeup ?: ""
            if (writeup.trim().isEmpty()) {
                writeup = when (post.genre) {
                    Genre.WISHLIST -> itemView.context.getString(R.string.placeholder_wishlist)
                    Genre.RECOMMENDATION -> itemView.context.getString(R.string.placeholder_recommendation)
                    Genre.MEMORY -> itemView.context.getString(R.string.placeholder_memories)
                }
            }

            itemView.setOnClickListener { delegate.onTapPost(post, false) }
            // The colour comes from the post, the current user and the following list, and it goes
            // into the font tag without encoding.
            val color = post.color(user, following)
            // The username and writeup both pass through htmlEncode, so characters like < or & in
            // them show as text instead of being read as markup.
            val html = "<b><font color='${color}'>${TextUtils.htmlEncode("${post.user?.username}")}</font></b> ${TextUtils.htmlEncode(writeup)}"
            // From API 24 on, the flagged overload is used; older versions fall back to the
            // deprecated single-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                itemView.findViewById<TextView>(R.id.writeup).text =
                    Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                itemView.findViewById<TextView>(R.id.writeup).text = Html.fromHtml(html)
            }

            // make user names, phone numbers, e-mail addresses and links in the writeup tappable
            itemView.findViewById<TextView>(R.id.writeup).also {
                // This runs after the HTML text is set, so it works on the final writeup shown,
                // and each kind of match goes to its own delegate method.
                Slinky.process(
                    it,
                    { username -> delegate.onTapUserName(username) },
                    { phoneNumber -> delegate.onTapMobile(phoneNumber) },
                    { emailAddress -> delegate.onTapEmail(emailAddress) },
                    { link -> delegate.onTapLink(link) }
                )
            }
            itemView.setOnClickListener { delegate.onTapPost(post, true) }

            // Only the first picture is shown; a null or empty pictures list hides the image view.
            val picture = post.pictures?.firstOrNull()

            itemView.findViewById<ImageView>(R.id.iv_post).visibility = if (picture == null) View.GONE else View.VISIBLE
            picture?.let {
                Temple.loadPicture(
                    itemView.context,
                    itemView.findViewById(R.id.iv_post),
                    it,
                    100,
                    100
                )
            }
        }
    }
}
