/*
 * Shows a list of posts as feed rows, all inflated from one layout, with the owner details, promos
 * and divider sections hidden. The caller supplies posts through submitList, and each bind copies
 * text, colours and images from a Post into the row. Each bind also wires click handlers that
 * forward to the FeedItemDelegate with the post, its related card or collection, and the row
 * position. Liking changes post.liked in place and updates the shown count from the TextView
 * itself. The writeup is run through Slinky, replaced by a genre placeholder when blank, and
 * offered for translation when the post's language differs from the device's.
 */
package travel.lemi.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import java.util.Locale
import travel.lemi.R
import travel.lemi.models.Genre
import travel.lemi.models.Picture
import travel.lemi.models.Post
import travel.lemi.models.RichPreview
import travel.lemi.util.Slinky
import travel.lemi.util.Temple
import travel.lemi.util.findDimension
import travel.lemi.util.getRelativeTime
import travel.lemi.views.ClickableViewPager

/**
 * Every user action in a row is forwarded to delegate; the adapter never performs the action
 * itself.
 */
class SimilarPostAdapter(private val delegate: FeedItemDelegate) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts empty and is replaced as a whole by submitList; getItemCount and onBindViewHolder
     * both read it.
     */
    private var list: List<Post> = arrayListOf()

    companion object {
        // This is the only view type, because getItemViewType returns it for every position.
        private const val TYPE_POST_ITEM = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_POST_ITEM -> {
                val rowFeedPost =
                    LayoutInflater.from(parent.context).inflate(R.layout.row_feed_post, parent, false)
                PostsItemViewHolder(rowFeedPost)
            }

            else -> {
                // getItemViewType returns only TYPE_POST_ITEM, so this branch runs only if that
                // method starts returning another type.
                throw RuntimeException("Unexpected")
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return TYPE_POST_ITEM
    }

    /**
     * No notify call is made here, so the caller must tell the adapter that the data changed
     * before the rows show the new list.
     */
    fun submitList(list: List<Post>) {
        this.list = list
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        // The position is passed along so delegate callbacks such as onLikeCard can refer back to
        // this row.
        if (holder is PostsItemViewHolder && item != null) {
            holder.bind(item, delegate, position)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * This flag lives on the adapter and is reached through the inner class, so every holder
     * shares it; any holder's translate toggle sets it to false.
     */
    private var commonTranslateEnable = true

    inner class PostsItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        /**
         * One listener per holder lets setupPhotos remove it and add it again on each rebind, so
         * recycled rows never stack duplicate listeners.
         */
        private val photosPageChangeListener = PhotosPageChangeListener()

        fun bind(post: Post, delegate: FeedItemDelegate, pos: Int) {
            // Exactly 1 uses the singular string; any other count, including 0, is formatted into
            // x_saves, e.g. 3 gives the x_saves text with 3.
            itemView.findViewById<TextView>(R.id.tv_feed_num_of_saves).text =
                if (post.num_saves == 1) itemView.context.getString(R.string.one_save)
                else itemView.context.getString(R.string.x_saves, post.num_saves)

            itemView.findViewById<RelativeLayout>(R.id.rlOwner_details).visibility = View.GONE
            itemView.findViewById<RecyclerView>(R.id.rv_promos).visibility = View.GONE
            itemView.findViewById<View>(R.id.view).visibility = View.GONE

            itemView.findViewById<TextView>(R.id.author).text = post.user?.username
            // post.text() supplies a string resource id, which is resolved here.
            itemView.findViewById<TextView>(R.id.desc).text = itemView.context.getString(post.text())
            itemView.findViewById<TextView>(R.id.name).text = post.relatedCard.name ?: "No name"
            // Permanently closed places get the space700 tint and other places get colorPrimary;
            // both branches set a colour so a recycled row does not keep the previous post's tint.
            if (post.relatedCard.hasClosedPermanently()) {
                itemView.findViewById<TextView>(R.id.name).setTextColor(ContextCompat.getColor(itemView.context, R.color.space700))
            } else {
                itemView.findViewById<TextView>(R.id.name).setTextColor(ContextCompat.getColor(itemView.context, R.color.colorPrimary))
            }
            // The date text becomes null, and so is cleared, when created is null.
            itemView.findViewById<TextView>(R.id.date).text = post.created?.let { getRelativeTime(it) }
            itemView.findViewById<TextView>(R.id.location).text = itemView.context.getString(R.string.two_item_list, post.relatedCard.nearestCityName, post.relatedCard.nearestCitySubtitle)
            itemView.findViewById<TextView>(R.id.list).text = post.relatedCollection.title

            Temple.loadTinyList(itemView.findViewById<ImageView>(R.id.list_cover), post.relatedCollection, itemView.context)

            itemView.findViewById<TextView>(R.id.like_count).text = post.num_likes.toString()
            itemView.findViewById<TextView>(R.id.comment_count).text = post.num_remarks.toString()

            // Like and comment tints are set in both branches for the same recycling reason: a row
            // reused from a liked post would otherwise stay teal.
            if (post.liked){
                itemView.findViewById<ImageView>(R.id.like).setColorFilter(itemView.resources.getColor(R.color.teal500))
                itemView.findViewById<TextView>(R.id.like_count).setTextColor(ContextCompat.getColor(itemView.context, R.color.teal500))
            } else {
                itemView.findViewById<ImageView>(R.id.like).setColorFilter(itemView.resources.getColor(R.color.space1000))
                itemView.findViewById<TextView>(R.id.like_count).setTextColor(ContextCompat.getColor(itemView.context, R.color.space1000))
            }
            if (post.commented){
                itemView.findViewById<ImageView>(R.id.comment).setColorFilter(itemView.resources.getColor(R.color.teal500))
                itemView.findViewById<TextView>(R.id.comment_count).setTextColor(ContextCompat.getColor(itemView.context, R.color.teal500))
            } else {
                itemView.findViewById<ImageView>(R.id.comment).setColorFilter(itemView.resources.getColor(R.color.space1000))
                itemView.findViewById<TextView>(R.id.comment_count).setTextColor(ContextCompat.getColor(itemView.context, R.color.space1000))
            }

            // The toggle flips post.liked and adjusts the count shown on screen, e.g. 5 becomes 6
            // on like and 4 on unlike; post.num_likes is not changed, so a later rebind shows the
            // stored count again.
            itemView.findViewById<ImageView>(R.id.like).setOnClickListener {
                if (post.liked) {
                    post.liked = false
                    delegate.onLikeCard(post, post.relatedCard, false, pos, false)
                    itemView.findViewById<ImageView>(R.id.like).setColorFilter(itemView.resources.getColor(R.color.space1000))
                    itemView.findViewById<TextView>(R.id.like_count).setTextColor(ContextCompat.getColor(itemView.context, R.color.space1000))
                    // The count is parsed back from the TextView, which bind filled from
                    // num_likes.toString(), so the text holds a plain integer.
                    val likeCount = Integer.parseInt(itemView.findViewById<TextView>(R.id.like_count).text.toString()) - 1
                    itemView.findViewById<TextView>(R.id.like_count).text = likeCount.toString()
                }
                else {
                    post.liked = true
                    delegate.onLikeCard(post, post.relatedCard, true, pos, false)
                    itemView.findViewById<ImageView>(R.id.like).setColorFilter(itemView.resources.getColor(R.color.teal500))
                    itemView.findViewById<TextView>(R.id.like_count).setTextColor(ContextCompat.getColor(itemView.context, R.color.teal500))
                    val likeCount = Integer.parseInt(itemView.findViewById<TextView>(R.id.like_count).text.toString()) + 1
                    itemView.findViewById<TextView>(R.id.like_count).text = likeCount.toString()
                }
            }

            itemView.findViewById<ImageView>(R.id.comment).setOnClickListener {
                delegate.onCommentCard(post)
            }

            itemView.findViewById<ImageView>(R.id.share).setOnClickListener {
                // The post's user is copied onto the related collection before the delegate builds
                // the share.
                post.relatedCollection.user = post.user
                delegate.onShareCard(post)
            }

            // Sharing is offered only when the collection or the card has a slug.
            itemView.findViewById<ImageView>(R.id.share).visibility = if (post.relatedCollection.slug != null || post.relatedCard.slug != null) View.VISIBLE else View.GONE

            itemView.findViewById<ImageButton>(R.id.gem).setOnClickListener {
                delegate.onSaveCard(post.relatedCollection, post, post.relatedCard)
            }
            // The gem shows as selected when the related card is already saved.
            itemView.findViewById<ImageButton>(R.id.gem).isSelected = post.relatedCard.saved()

            Temple.loadAvatar(itemView.findViewById<ImageView>(R.id.avatar), post.user?.picture, itemView.context)
            itemView.findViewById<ImageView>(R.id.ambassador_icon).visibility = if (post.user?.ambassador == true) View.VISIBLE else View.GONE

            // The name overlay opens the post with false, while the location and the writeup open
            // it with true.
            itemView.findViewById<Button>(R.id.nameButtonOverlay).setOnClickListener {
                delegate.onTapPost(post, false)
            }
            itemView.findViewById<TextView>(R.id.location).setOnClickListener {
                delegate.onTapPost(post, true)
            }

            itemView.findViewById<TextView>(R.id.writeup).setOnClickListener {
                delegate.onTapPost(post, true)
            }

            // The listener is cleared when there is no user, so a recycled row cannot open the
            // previous post's author.
            if (post.user != null) {
                itemView.findViewById<Button>(R.id.authorOverlay).setOnClickListener {
                    delegate.onTapUser(post.user!!._id, post.user!!.username)
                }
            } else {
                itemView.findViewById<Button>(R.id.authorOverlay).setOnClickListener(null)
            }
            itemView.findViewById<TextView>(R.id.list).setOnClickListener {
                delegate.onTapList(post.relatedCollection, post)
            }
            itemView.findViewById<ImageView>(R.id.list_cover).setOnClickListener {
                delegate.onTapList(post.relatedCollection, post)
            }

            // The user's own posts get edit on this icon; everyone else's posts get report.
            val editPostVisibility = post.mine(itemView.context)
            if (editPostVisibility) {
                itemView.findViewById<ImageView>(R.id.iv_feed_report).setOnClickListener {
                    delegate.onTapEditPost(post)
                }
            } else {
                itemView.findViewById<ImageView>(R.id.iv_feed_report).setOnClickListener {
                    delegate.onTapReport(post)
                }
            }

            // The rates button appears only when the card has a bookingUrl.
            itemView.findViewById<Button>(R.id.btnRatesAndBook).visibility = if (post.relatedCard.bookingUrl == null) View.GONE else View.VISIBLE
            itemView.findViewById<Button>(R.id.btnRatesAndBook).setOnClickListener {
                delegate.onCheckRates(post.relatedCard)
            }

            // Pictures are shown in reverse order, and a null list becomes empty; findDimension
            // returns the aspect label that picks the pager ratio below.
            val photos = post.pictures?.reversed() ?: listOf()
            val aspectRatio = findDimension(photos)

            val photosPagerLayoutParams = itemView.findViewById<ClickableViewPager>(R.id.photosPager).layoutParams as ConstraintLayout.LayoutParams
            // The label maps to a ConstraintLayout ratio: "square" gives H,1:1, "portrait" gives
            // V,4:5, and any other value gives H,4:3.
            photosPagerLayoutParams.dimensionRatio =
                if (aspectRatio == "square") {
                    "H,1:1"
                } else if (aspectRatio == "portrait") {
                    "V,4:5"
                } else {
                    "H,4:3"
                }
            setupPhotos(itemView, post.pictures?.reversed() ?: listOf(), itemView.context, aspectRatio)

            // The click listener gets the same reversed list as the carousel, so a tapped page
            // index matches the photo passed to the delegate.
            itemView.findViewById<ClickableViewPager>(R.id.photosPager).setOnItemClickListener(PhotoItemClickListener(delegate, photos, post, pos, this, itemView))
            setUpWriteUp(post.writeup, delegate, post)
            setUpRichPreview(itemView, post.linkMetas, delegate)
        }

        fun setUpWriteUp(text: String?, delegate: FeedItemDelegate, post: Post){

            val isTranslated = post.translatedWriteup != null

            itemView.findViewById<Button>(R.id.btn_improve_translations).visibility = if(isTranslated) View.VISIBLE else View.GONE

            // The old listener is detached before isChecked is set, so restoring the state on a
            // recycled row does not send a translate request for the previous post.
            itemView.findViewById<ToggleButton>(R.id.btn_translate).setOnCheckedChangeListener(null)
            // The toggle starts checked when a translated writeup already exists.
            itemView.findViewById<ToggleButton>(R.id.btn_translate).isChecked = isTranslated

            itemView.findViewById<TextView>(R.id.writeup).text = text

            val phoneLanguage = Locale.getDefault().language

            // "und" marks an undetermined language, which cannot be translated
            val isTranslatable = post.lang != null && post.lang != "und" && phoneLanguage != Locale(post.lang).language

            // Slinky reads the text assigned to the writeup view just above, so that assignment
            // has to happen first; its result replaces the view text below.
            val finalText =  Slinky.process(itemView.findViewById<TextView>(R.id.writeup), DescTextUserCallback(delegate), DescTextMobileCallback(delegate), DescTextEmailCallback(delegate), DescTextLinkCallback(delegate), true)

            // A blank or whitespace-only result shows a placeholder chosen by genre; any genre
            // other than MEMORY or WISHLIST falls back to the recommendation text.
            if (finalText.trim().isEmpty()){
                val placeholderText = when (post.genre) {
                    Genre.MEMORY -> {
                        itemView.context.getString(R.string.placeholder_memories)
                    }
                    Genre.WISHLIST -> {
                        itemView.context.getString(R.string.placeholder_wishlist)
                    }
                    else -> {
                        itemView.context.getString(R.string.placeholder_recommendation)
                    }
                }

                itemView.findViewById<TextView>(R.id.writeup).text = placeholderText
            }
            else {
                itemView.findViewById<TextView>(R.id.writeup).text = finalText
            }

            itemView.findViewById<ToggleButton>(R.id.btn_translate).visibility = if (isTranslatable) View.VISIBLE else View.GONE

            // Each toggle sends the trimmed processed writeup, the device language and the new
            // checked state; TranslateCallback keeps this holder so the reply can be applied to
            // this row.
            itemView.findViewById<ToggleButton>(R.id.btn_translate).setOnCheckedChangeListener { _, isChecked ->

                commonTranslateEnable = false
                delegate.onTapTranslate(finalText.toString().trim(), phoneLanguage, isChecked, post, TranslateCallback(this@PostsItemViewHolder, delegate, post))

            }

        }

        /**
         * A fresh RichPreviewAdapter is attached and the list made visible on every bind; when
         * richLinks is null the new adapter is left without data.
         */
        private fun setUpRichPreview(itemView: View, richLinks: List<RichPreview>?, delegate: FeedItemDelegate) {
            val richPreviewAdapter = RichPreviewAdapter(itemView.context, RichLinkWebCallback(delegate), RichLinkDeepLinkCallback(delegate))
            itemView.findViewById<RecyclerView>(R.id.rv_richLink).layoutManager = LinearLayoutManager(itemView.context)
            itemView.findViewById<RecyclerView>(R.id.rv_richLink).adapter = richPreviewAdapter
            itemView.findViewById<RecyclerView>(R.id.rv_richLink).visibility = View.VISIBLE
            richLinks?.let {
                richPreviewAdapter.swapData(it)
            }

        }

        private fun setupPhotos(
            itemView: View,
            pictures: List<Picture>,
            context: Context,
            aspectRatio: String
        ) {

            // A new CarouselAdapter is created per bind, sized by the same aspect label used for
            // the pager ratio.
            itemView.findViewById<ClickableViewPager>(R.id.photosPager).adapter =
                CarouselAdapter(context, pictures, dimension = aspectRatio)
            // The dots follow the pager, and passing true makes them refresh when the pager's
            // adapter changes.
            itemView.findViewById<TabLayout>(R.id.tabDots).setupWithViewPager(itemView.findViewById<ClickableViewPager>(R.id.photosPager), true)

            // Dots appear only when there are at least two pictures.
            itemView.findViewById<TabLayout>(R.id.tabDots).visibility = if (pictures.size > 1) View.VISIBLE else View.GONE

            itemView.findViewById<ClickableViewPager>(R.id.photosPager).removeOnPageChangeListener(photosPageChangeListener)
            itemView.findViewById<ClickableViewPager>(R.id.photosPager).addOnPageChangeListener(
                photosPageChangeListener
            )
            // The pager is hidden entirely when the post has no pictures.
            itemView.findViewById<ClickableViewPager>(R.id.photosPager).visibility = if (pictures.isEmpty()) View.GONE else View.VISIBLE
        }

    }
}
