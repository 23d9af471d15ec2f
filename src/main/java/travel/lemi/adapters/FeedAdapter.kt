/*
 * Binds a paged list of Post objects into feed rows that all come from one layout and use one view
 * type. PagedListAdapter compares items with Post.DIFF_CALLBACK to decide which rows change, and
 * onBindViewHolder passes each non-null item to PostsItemViewHolder.bind together with the
 * delegate and the row position. bind fills in text, colors, avatars, owner details, promo rows,
 * the photo pager, the writeup and rich link previews. It also attaches click listeners that
 * forward user actions to the FeedItemDelegate. Many of these listeners first store the row
 * position in the shared sortedPostPosition and log a view_post event through viewPostLog before
 * they call the delegate.
 */
package travel.lemi.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import kotlinx.android.synthetic.main.row_feed_post.view.*
import travel.lemi.R
import travel.lemi.models.Genre
import travel.lemi.models.LemiList
import travel.lemi.models.Picture
import travel.lemi.models.Post
import travel.lemi.models.RichPreview
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.PlaceholderTheme
import travel.lemi.util.Slinky
import travel.lemi.util.Temple
import travel.lemi.util.findDimension
import travel.lemi.util.getRelativeTime
import travel.lemi.util.sortedPostPosition
import travel.lemi.util.SELECT_NAME
import travel.lemi.util.SELECT_LIST

/**
 * Every user action from every row goes to the single delegate. The adapter itself only renders
 * rows, and it writes like state back onto the Post objects it is given.
 */
class FeedAdapter(private val delegate: FeedItemDelegate) : PagedListAdapter<Post, RecyclerView.ViewHolder>(Post.DIFF_CALLBACK) {

    companion object {
        /**
         * This is the only value getItemViewType returns, and onCreateViewHolder throws for any
         * other value, so a new row type has to be added in both places.
         */
        private const val TYPE_POST_ITEM = 1
    }

    /**
     * Lives on the adapter, not on a holder, so all rows share it; the shown code only ever sets
     * it to false, when any row's translate switch is toggled.
     */
    private var commonTranslateEnable = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {


        return when (viewType) {
            TYPE_POST_ITEM -> PostsItemViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.row_feed_post,
                    parent,
                    false
                )
            )

            else -> throw RuntimeException("Unexpected")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItem can return null while paging loads; such rows are skipped and keep whatever the
        // recycled view showed before.
        val post = getItem(position)
        if (holder is PostsItemViewHolder && post != null) {
            holder.bind(post, delegate, position)
        }
    }

    inner class PostsItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * There is one instance per holder, so setupPhotos can remove and re-add the same listener
         * on each bind instead of piling listeners onto a recycled pager.
         */
        private val photosPageChangeListener = PhotosPageChangeListener()

        /**
         * Runs with itemView as the receiver, so bare names such as author, like or location are
         * synthetic views from row_feed_post. Rows are recycled, so each visibility, color and
         * listener is set in both branches; dropping an else branch would leave the previous
         * post's state on screen.
         */
        fun bind(post: Post, delegate: FeedItemDelegate, pos: Int) = with(itemView) {

            //GEMS

            this.findViewById<TextView>(R.id.tv_feed_num_of_saves).text =
                if (post.num_saves == 1) context.getString(R.string.one_save) else context.getString(
                    R.string.x_saves,
                    post.num_saves
                )
            this.author.text = post.user?.username
            // text() gives a string resource id, which is resolved here against the row's context.
            this.desc.text = context.getString(post.text())

            // A null card name shows the literal fallback. Permanently closed cards use space700
            // and all others use space1000, and both branches are needed so a recycled row does
            // not keep the other color.
            this.name.text = post.relatedCard.name ?: "No name"
            if (post.relatedCard.hasClosedPermanently()) {
                this.name.setTextColor(ContextCompat.getColor(context, R.color.space700))
            }
            else{
                this.name.setTextColor(ContextCompat.getColor(context, R.color.space1000))
            }
            //DATE
            post.created?.let {
                // A post with no created time gets an empty date, so the row does not show the
                // previous post's time.
                this.date
                    .text = getRelativeTime(it)
            } ?: run { this.date.text = "" }

            //REPORT LAYOUT - MINE
            if (post.mine(context)) {
                // The icon matches the listener set further down: a pencil for editing your own
                // posts, dots for reporting other people's.
                itemView.iv_feed_report.setImageResource(R.drawable.ic_pencil)
            } else {
                itemView.iv_feed_report.setImageResource(R.drawable.dots_horizontal)
            }

            //LOCATION NAME
            if (post.relatedCard.nearestCitySubtitle != null) {
                // A non-null but empty subtitle shows only the city name. A non-empty subtitle is
                // joined with the city through two_item_list. A null subtitle also shows the city
                // name alone.
                location.text =
                    if (post.relatedCard.nearestCitySubtitle?.isEmpty() == true) post.relatedCard.nearestCityName else context.getString(
                        R.string.two_item_list,
                        post.relatedCard.nearestCityName,
                        post.relatedCard.nearestCitySubtitle
                    )
            } else {
                location.text = post.relatedCard.nearestCityName
            }
            this.list.text = post.relatedCollection.title

            Temple.loadTinyList(
                this@PostsItemViewHolder.itemView.list_cover,
                post.relatedCollection,
                context
            )
            this.like_count.text = post.num_likes.toString()
            this.comment_count.text = post.num_remarks.toString()
            // Liked and commented states each pick teal for the icon and count when active and
            // space colors when not, so a reused row is always repainted.
            if (post.liked) {
                like.setColorFilter(resources.getColor(R.color.teal500))
                like_count.setTextColor(ContextCompat.getColor(context, R.color.teal600))
            } else {
                like.setColorFilter(resources.getColor(R.color.space800))
                like_count.setTextColor(ContextCompat.getColor(context, R.color.space900))
            }
            if (post.commented) {
                comment.setColorFilter(resources.getColor(R.color.teal500))
                comment_count.setTextColor(ContextCompat.getColor(context, R.color.teal600))
            } else {
                comment.setColorFilter(resources.getColor(R.color.space800))
                comment_count.setTextColor(ContextCompat.getColor(context, R.color.space900))
            }

            this.like.setOnClickListener {
                viewPostLog(post)
                // The toggle is optimistic: colors, post.liked and the count all change before the
                // delegate hears about it. The count is read back from the displayed text, so with
                // num_likes 4 a like shows 5 and a later unlike shows 4 again.
                val color = if (post.liked) this.resources.getColor(R.color.space800) else this.resources.getColor(R.color.teal500)

                val colorText = if (post.liked) this.resources.getColor(R.color.space900) else this.resources.getColor(R.color.teal600)
                this.like.setColorFilter(color)
                this.like_count.setTextColor(colorText)
                if (post.liked) {
                    post.liked = false
                    delegate.onLikeCard(post, post.relatedCard, false, pos, false)
                    var likeCount = this.like_count.text.toString().toInt()
                    this.like_count.text = (likeCount - 1).toString()

                } else {
                    post.liked = true
                    delegate.onLikeCard(post, post.relatedCard, true, pos, false)
                    var likeCount = this.like_count.text.toString().toInt()
                    this.like_count.text = (likeCount + 1).toString()
                }
            }
            this.comment.setOnClickListener {
                viewPostLog(post)
                // The position is written to the shared sortedPostPosition before the delegate is
                // called, so any code that reads it sees this row.
                sortedPostPosition=pos
                delegate.onCommentCard(post)
            }
            this.share.setOnClickListener {
                viewPostLog(post)
                sortedPostPosition=pos
                // Copies the post's author onto its collection before sharing; this changes the
                // Post model itself, not just the view.
                post.relatedCollection.user = post.user
                delegate.onShareCard(post)
            }
            //share is shown only if the list or the card has a slug
            this.share.visibility =
                if (post.relatedCollection.slug == null && post.relatedCard.slug == null) View.GONE else View.VISIBLE

            // Saving passes the collection, the post and the card to the delegate after logging;
            // the gem's selected state below mirrors saved(), and a null result counts as not
            // saved.
            this.gem.setOnClickListener {
                viewPostLog(post)
                delegate.onSaveCard(post.relatedCollection, post, post.relatedCard)
            }
            this.gem.isSelected = post.relatedCard?.saved() ?: false

            //AVATAR



            if (post.user?.isBusiness == true) {
                // A business user without a picture gets an initials placeholder themed by
                // profile_theme. Every non-business user gets the avatar view, even when the
                // picture is null, and the placeholder is hidden.
                if (post.user.picture != null) {
                    Temple.loadAvatar(this.avatar, post.user?.picture, context)
                    this.avatar.visibility = View.VISIBLE
                    this.tv_feed_placeholder.visibility = View.GONE
                } else {
                    this.avatar.visibility = View.GONE
                    this.tv_feed_placeholder.visibility = View.VISIBLE
                    this.tv_feed_placeholder.text = PlaceholderTheme.initialsFromName(post.user?.name)
                    context?.let {
                        PlaceholderTheme.setPlaceholderTheme(
                            it,
                            this.tv_feed_placeholder,
                            post.user?.profile_theme
                        )
                    }


                }
            } else {
                context?.let { Temple.loadAvatar(this.avatar, post?.user?.picture, it) }
                this.tv_feed_placeholder.visibility = View.GONE
                this.avatar.visibility = View.VISIBLE
            }
            // A missing user or a null ambassador flag counts as not an ambassador, so the icon is
            // hidden.
            val isAmbassador = post.user?.ambassador ?: false
            this.ambassador_icon.visibility = if (isAmbassador) View.VISIBLE else View.GONE


            //REDIRECT USER ON POST TILE CLICK
            this.nameButtonOverlay.setOnClickListener {
                // The name overlay and the writeup call onTapPost with false, while the location
                // calls it with true; the delegate decides what the flag means.
                sortedPostPosition=pos
                delegate.onTapPost(post, false)
            }
            this.location.setOnClickListener {
                sortedPostPosition=pos
                delegate.onTapPost(post, true)
            }
            this.writeup.setOnClickListener {
                sortedPostPosition=pos
                delegate.onTapPost(post, false)
            }
            // Without a user, the author overlay's listener is cleared so a recycled row cannot
            // open the previous post's author.
            if (post.user != null) {
                this.authorOverlay.setOnClickListener {
                    viewPostLog(post)
                    delegate.onTapUser(post.user._id, post.user.username)

                }
            } else {
                this.authorOverlay.setOnClickListener(null)
            }

            //REDIRECT USER ON LIST CLICK
            this.list.setOnClickListener {
                sortedPostPosition=pos
                viewPostLog(post)
                delegate.onTapList(post.relatedCollection, post)
            }
            this.list_cover.setOnClickListener {
                sortedPostPosition=pos
                viewPostLog(post)
                delegate.onTapList(post.relatedCollection, post)
            }

            // Own posts open the editor after the shared SELECT_NAME and SELECT_LIST are reset to
            // empty and -1. Other posts go straight to reporting, without storing the position or
            // logging.
            if (post.mine(context)) {
                this.iv_feed_report.setOnClickListener {
                    sortedPostPosition=pos
                    SELECT_NAME = ""
                    SELECT_LIST = -1
                    delegate.onTapEditPost(post)
                }

            } else {

                this.iv_feed_report.setOnClickListener {

                    delegate.onTapReport(post)

                }
            }
            // The book button shows only when the card has a bookingUrl.
            btnRatesAndBook.visibility =
                if (post.relatedCard.bookingUrl != null) View.VISIBLE else View.GONE
            btnRatesAndBook.setOnClickListener {
                delegate.onCheckRates(post.relatedCard)
            }
            // btn_profile, Ownername and ll_ownerprofile all open the card owner's profile, using
            // a blank username when none is set. Only ll_ownerprofile skips the view_post log, and
            // all three do nothing when there is no primary_owner.
            btn_profile.setOnClickListener {
                viewPostLog(post)
                post.relatedCard.primary_owner?.let { primaryOwner ->
                    delegate.onTapViewProfile(
                        primaryOwner._id,
                        primaryOwner.username ?: ""
                    )
                }

            }
            Ownername.setOnClickListener {
                viewPostLog(post)
                post.relatedCard.primary_owner?.let { delegate.onTapViewProfile(it._id, it.username ?: "") }
            }
            ll_ownerprofile.setOnClickListener {
                post.relatedCard.primary_owner?.let { primaryOwner ->
                    delegate.onTapViewProfile(
                        primaryOwner._id,
                        primaryOwner.username ?: ""
                    )
                }
            }
            //ADDONS
            if (((post.coupons?.size ?: 0) + (post.products?.size ?: 0)) > 0) {
                // Promos show when coupons and products together number at least one. A new
                // PostAdditionsAdapter and layout manager are built on every bind and themed by
                // the card owner's profile_theme.
                this.rv_promos.visibility = View.VISIBLE
                this.view.visibility = View.VISIBLE
                val adapter = PostAdditionsAdapter(MAdapterCouponCallback(delegate), MAdapterProductCallback(delegate))
                adapter.swapData(
                    post.coupons ?: emptyList(), post.products ?: emptyList(),
                    post.relatedCard.primary_owner?.profile_theme
                )
                this.rv_promos.layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                this.rv_promos.adapter = adapter

            } else {
                this.rv_promos.visibility = View.GONE
                this.view.visibility = View.GONE
            }
            // The owner block can turn the shared divider view back on after the promo branch hid
            // it. When there is no owner, the divider keeps whatever the promo branch set.
            if (post.relatedCard.primary_owner != null) {
                rlOwner_details.visibility = View.VISIBLE
                this.view.visibility = View.VISIBLE
                Ownername.text = context.getString(
                    R.string.discover_more_about,
                    post.relatedCard.primary_owner?.name
                )
                if (post.relatedCard.primary_owner?.picture != null) {
                    Temple.loadAvatar(this.avatar_Owner, post.relatedCard.primary_owner?.picture, context)
                    this.avatar_Owner.visibility = View.VISIBLE
                    this.tv_placeholder.visibility = View.GONE
                } else {
                    this.avatar_Owner.visibility = View.GONE
                    this.tv_placeholder.visibility = View.VISIBLE
                    this.tv_placeholder.text =
                        PlaceholderTheme.initialsFromName(post.relatedCard.primary_owner?.name)
                    context?.let {
                        PlaceholderTheme.setPlaceholderTheme(
                            it,
                            this.tv_placeholder,
                            post.relatedCard.primary_owner?.profile_theme
                        )
                    }


                }
            } else {
                rlOwner_details.visibility = View.GONE

            }


            // findDimension works on the reversed picture list, and the same reversed list goes to
            // setupPhotos, so the ratio and the carousel agree. A result of square gives H,1:1,
            // portrait gives V,4:5, and any other result gives H,4:3.
            val dimension = findDimension(post.pictures?.reversed() ?: listOf())
            val params = photosPager.layoutParams as ConstraintLayout.LayoutParams
            params.dimensionRatio = when (dimension) {
                "square" -> "H,1:1"
                "portrait" -> "V,4:5"
                else -> "H,4:3"
            }
            //SET UP PHOTOS
            setupPhotos(this, post.pictures?.reversed() ?: listOf(), context, dimension)
            // A new click listener is built on each bind with this row's position, so taps on
            // photos report the current post and not a recycled one.
            this.photosPager.setOnItemClickListener(
                PhotoItemClickListener(
                    pos,
                    delegate,
                    post,
                    this,
                    this@PostsItemViewHolder
                )
            )
            //SET UP WRITEUP

            setUpWriteUp(post.writeup, delegate, post)
            setUpRichPreview(this, post.linkMetas, delegate)
        }

        /**
         * Sets the writeup text, processes it through Slinky, substitutes a genre placeholder when
         * the result is blank, and wires the translation controls.
         */
        fun setUpWriteUp(text: String?, delegate: FeedItemDelegate, post: Post) {

            // A post counts as translated whenever translatedWriteup is non-null; this drives the
            // improve button, the switch state and the translate icon.
            val isTranslated = post.translatedWriteup != null

            itemView.btn_improve_translations.visibility =
                if (isTranslated) View.VISIBLE else View.GONE
            itemView.btn_improve_translations.setOnClickListener {
                delegate.onTapTranslationImprovement(post.writeup ?: "", post.translatedWriteup ?: "")
            }
            // The old listener is removed before isChecked is restored, so setting this post's
            // state cannot trigger a translate request for the previous post.
            itemView.btn_translate.setOnCheckedChangeListener(null)
            itemView.btn_translate.isChecked = isTranslated
            if (isTranslated) {
                itemView.imgtranslate.setBackgroundResource(R.drawable.ic_translate_teal_500)
            } else {
                itemView.imgtranslate.setBackgroundResource(R.drawable.ic_translate_space_800)
            }
            itemView.writeup.text = text
            // Translation is offered only when post.lang is set, is not und, and differs from the
            // device language. For example, lang fr on an en device shows ll_translate, while lang
            // en or null hides it.
            val defLanguage = Locale.getDefault().language
            val shouldTranslate = if (post.lang != null && post.lang != "und") {
                (defLanguage != Locale(post.lang).language)
            } else {
                false
            }
            // Processing runs on the writeup view after the raw text is set above. The returned
            // text is used both for display and as the source sent for translation.
            val desc = Slinky.process(
                itemView.writeup,
                DescTextUserCallback(this@FeedAdapter, post, delegate),
                DescTextMobileCallback(
                    delegate
                ),
                DescTextEmailCallback(delegate),
                DescTextLinkCallback(delegate),

                true
            )

            // A blank result falls back to a placeholder chosen by genre: MEMORY and WISHLIST have
            // their own strings, and every other genre uses the recommendation one.
            val text = if (desc.trim().isEmpty()) {
                when (post.genre) {
                    Genre.MEMORY -> itemView.context.getString(R.string.placeholder_memories)
                    Genre.WISHLIST -> itemView.context.getString(R.string.placeholder_wishlist)
                    else -> itemView.context.getString(R.string.placeholder_recommendation)
                }
            } else {
                desc
            }
            itemView.writeup.text = text
            itemView.ll_translate.visibility = if (!shouldTranslate) View.GONE else View.VISIBLE
            // Each toggle sends the trimmed processed text, the device language and the new
            // checked state. TranslateResultCallback gets this holder, the delegate and the post
            // so the result can be applied to this row.
            itemView.btn_translate.setOnCheckedChangeListener { _, b ->

                commonTranslateEnable = false
                delegate.onTapTranslate(
                    desc.toString().trim(),
                    defLanguage,
                    b,
                    post,
                    TranslateResultCallback(
                        this,
                        delegate,
                        post
                    )
                )
            }

        }

        /**
         * Builds a new RichPreviewAdapter on each bind and always makes the list visible. When
         * richLinks is null the adapter gets no data, so the list shows whatever the new adapter
         * holds by default.
         */
        private fun setUpRichPreview(
            view: View,
            richLinks: List<RichPreview>?,
            delegate: FeedItemDelegate
        ) {


            val previewAdapter = RichPreviewAdapter(
                view.context,
                RichLinkWebCallback(delegate),
                RichLinkDeepLinkCallback(delegate)
            )
            view.rv_richLink.layoutManager = LinearLayoutManager(view.context)
            view.rv_richLink.adapter = previewAdapter
            view.rv_richLink.visibility = View.VISIBLE

            richLinks?.let {
                previewAdapter.swapData(it)
            }

        }

        private fun setupPhotos(
            view: View,
            photos: List<Picture>,
            context: Context,
            dimension: String
        ) {
            // The carousel adapter must be set before tabDots is linked to the pager, because
            // setupWithViewPager reads the pager's current adapter.
            view.photosPager.adapter = CarouselAdapter(context, photos, dimension = dimension)
            view.tabDots.setupWithViewPager(view.photosPager, true)
            // Dots appear only for two or more photos, and the pager is hidden when there are
            // none.
            view.tabDots.visibility =
                if (photos.size > 1) View.VISIBLE else View.GONE
            // Removing before adding keeps exactly one copy of this holder's listener on the pager
            // across rebinds.
            view.photosPager.removeOnPageChangeListener(photosPageChangeListener)
            view.photosPager.addOnPageChangeListener(photosPageChangeListener)

            view.photosPager.visibility =
                if (photos.isEmpty()) View.GONE else View.VISIBLE
        }


    }


    /**
     * Every position uses the post type, so every row gets a PostsItemViewHolder.
     */
    override fun getItemViewType(position: Int): Int {

        return TYPE_POST_ITEM

    }
    /**
     * Logs view_post with the card and list ids, the card name (blank when null) and the list
     * title. Nothing is logged when the collection or the card is null.
     */
    private fun viewPostLog(post: Post){
        val collection: LemiList? = post.relatedCollection

        if(collection!=null  && post.relatedCard != null){
            FindsAnalytics.logEvent(
                "view_post", mapOf(
                    "card" to post.relatedCard._id,
                    "list" to collection._id,
                    "card_name" to (post.relatedCard.name ?: ""),
                    "list_title" to (collection.title)))
        }
    }

}
