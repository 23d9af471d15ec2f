/*
 * Shows a feed of posts in a RecyclerView, one row_feed_post row per post, and sends every tap in
 * a row to the PostTimelineDelegate passed to the constructor. swapList replaces the whole list,
 * and ViewHolderPosts.bind then fills each row from its Post: texts, tints, an owner section, a
 * promos strip, a photo carousel, the writeup with its translate switch, and link previews. Most
 * navigation taps first store the row position in the shared sortedPostPosition and then call the
 * delegate. Many taps also log a view_post event through viewPostLog. The translate switch calls
 * setUpWriteUp again with the translated text, so that method can run more than once for one bind.
 */
package travel.lemi.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import java.util.Locale
import kotlinx.android.synthetic.main.row_feed_post.view.*
import travel.lemi.R
import travel.lemi.models.Genre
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
import travel.lemi.util.POST_LINK_CLICK
import travel.lemi.views.ClickableViewPager

class PostTimelineAdapter(private val delegate: PostTimelineDelegate) : RecyclerView.Adapter<PostTimelineAdapter.ViewHolderPosts>() {
    /**
     * Set to false whenever the translate switch changes in any row.
     */
    private var commonTranslateEnable = true
    private var items: List<Post> = listOf()

    /**
     * Keeps the given list itself, not a copy, and rebinds every visible row, because
     * notifyDataSetChanged does no diffing.
     */
    fun swapList(items: List<Post>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * Every row uses the same layout, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderPosts {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_feed_post, parent, false)
        return ViewHolderPosts(itemView)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolderPosts, position: Int) {
        // The position passed here is stored in the click closures at bind time and is later
        // written to sortedPostPosition and passed to onLikeCard.
        holder.bind(items[position], position)
    }

    /**
     * Inner so that its handlers can reach the adapter's delegate, commonTranslateEnable and
     * viewPostLog.
     */
    inner class ViewHolderPosts(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Kept between binds so that setupPhotos can remove the listener added for the post this
         * holder showed before.
         */
        private var pageChangeListener: ViewPager.OnPageChangeListener? = null

        fun bind(post: Post, pos: Int) {
            // Only a count of exactly 1 uses the singular string; 0, 2 and larger counts all go
            // through x_saves with the number.
            itemView.tv_feed_num_of_saves.text = if(post.num_saves == 1) itemView.context!!.getString(R.string.one_save) else itemView.context!!.getString(R.string.x_saves, post.num_saves)
            itemView.author.text = post.user?.username
            itemView.desc.text = itemView.context!!.getString(post.text())
            // bind needs relatedCard and relatedCollection to be non-null and throws otherwise;
            // only a null card name falls back to "No name".
            itemView.name.text = post.relatedCard!!.name ?: "No name"

            // A permanently closed card shows its name in space700 instead of space1000.
            if (post.relatedCard!!.hasClosedPermanently()) {
                itemView.name.setTextColor(ContextCompat.getColor(itemView.context, R.color.space700))
            } else {
                itemView.name.setTextColor(ContextCompat.getColor(itemView.context, R.color.space1000))
            }

            itemView.date.text = post.created?.getRelativeTime()

            // The same mine() check is used again further down to choose between the edit and the
            // report handlers for this icon.
            if (post.mine(itemView.context)) {
                itemView.iv_feed_report.setImageResource(R.drawable.ic_pencil)
            } else {
                itemView.iv_feed_report.setImageResource(R.drawable.dots_horizontal)
            }

            // An empty subtitle falls back to the city name alone
            if (post.relatedCard!!.nearestCitySubtitle != null && post.relatedCard!!.nearestCitySubtitle?.isEmpty() != true) {
                itemView.location.text = itemView.context!!.getString(R.string.two_item_list, post.relatedCard!!.nearestCityName,post.relatedCard!!.nearestCitySubtitle)
            } else {
                itemView.location.text = post.relatedCard!!.nearestCityName
            }
            // relatedCollection is dereferenced here with !!, so a post without a collection fails
            // during bind.
            itemView.list.text = post.relatedCollection!!.title
            Temple.loadTinyList(itemView.list_cover, post.relatedCollection!!, itemView.context)
            itemView.like_count.text = post.num_likes.toString()
            itemView.comment_count.text = post.num_remarks.toString()

            // Liked and commented states tint the icon teal500 and the count teal600; otherwise
            // they use space800 and space900.
            if (post.liked) {
                itemView.like.setColorFilter(itemView.resources.getColor(R.color.teal500))
                itemView.like_count.setTextColor(ContextCompat.getColor(itemView.context, R.color.teal600))
            } else {
                itemView.like.setColorFilter(itemView.resources.getColor(R.color.space800))
                itemView.like_count.setTextColor(ContextCompat.getColor(itemView.context, R.color.space900))
            }

            if (post.commented) {
                itemView.comment.setColorFilter(itemView.resources.getColor(R.color.teal500))
                itemView.comment_count.setTextColor(ContextCompat.getColor(itemView.context, R.color.teal600))
            } else {
                itemView.comment.setColorFilter(itemView.resources.getColor(R.color.space800))
                itemView.comment_count.setTextColor(ContextCompat.getColor(itemView.context, R.color.space900))
            }

            // The tap changes the row at once, without waiting for the delegate: the tint, the
            // flag on the Post and the shown count all flip together.
            itemView.like.setOnClickListener {
                viewPostLog(post)

                // The colours are picked from the state before the flip, so they show the new
                // state: a liked post turns back to space800 and space900.
                val start = if (post.liked) R.color.space800 else R.color.teal500
                val end = if (post.liked) R.color.space900 else R.color.teal600
                itemView.like.setColorFilter(itemView.resources.getColor(start))
                itemView.like_count.setTextColor(itemView.resources.getColor(end))

                if (post.liked) {
                    post.liked = false
                    delegate.onLikeCard(post, post.relatedCard!!, false, pos, false)
                    // The new count comes from the text shown in the row, not from num_likes; for
                    // example "12" becomes "11" on unlike and "13" on like.
                    val n = Integer.parseInt(itemView.like_count.text.toString()) - 1
                    itemView.like_count.text = n.toString()
                } else {
                    post.liked = true
                    delegate.onLikeCard(post, post.relatedCard!!, true, pos, false)
                    val n = Integer.parseInt(itemView.like_count.text.toString()) + 1
                    itemView.like_count.text = n.toString()
                }
            }

            itemView.comment.setOnClickListener {
                viewPostLog(post)
                // The row position goes into the shared sortedPostPosition before the delegate
                // call.
                sortedPostPosition = pos
                delegate.onCommentCard(post)
            }

            itemView.share.setOnClickListener {
                viewPostLog(post)
                sortedPostPosition = pos
                // Changes the shared collection model so that it carries the post's author before
                // the post goes to the share handler.
                post.relatedCollection!!.user = post.user
                delegate.onShareCard(post)
            }
            // Share is hidden only when both the collection and the card lack a slug; either slug
            // alone keeps it visible.
            itemView.share.visibility = if (post.relatedCollection!!.slug == null && post.relatedCard!!.slug == null) View.GONE else View.VISIBLE

            itemView!!.gem.setOnClickListener {
                viewPostLog(post)
                delegate.onSaveCard(post.relatedCollection!!, post, post.relatedCard!!)
            }

            // The gem's selected state follows the card's saved() result at bind time; tapping it
            // does not change that state here.
            if (post.relatedCard!!.saved()) {
                itemView.gem.isSelected = true
            } else {
                itemView.gem.isSelected = false
            }

            // Only business authors without a picture get the initials placeholder, themed by
            // profile_theme. Other authors always show the avatar view, even when their picture is
            // null.
            if (post.user?.isBusiness == true) {
                if (post.user?.picture != null) {
                    Temple.loadAvatar(itemView.avatar, post.user?.picture, itemView.context)
                    itemView.avatar.visibility = View.VISIBLE
                    itemView.tv_feed_placeholder.visibility = View.GONE
                } else {
                    itemView.avatar.visibility = View.GONE
                    itemView.tv_feed_placeholder.visibility = View.VISIBLE
                    itemView.tv_feed_placeholder.text = PlaceholderTheme.initialsFromName(post.user?.name)
                    itemView.context?.also { PlaceholderTheme.setPlaceholderTheme(it, itemView.tv_feed_placeholder, post.user?.profile_theme) }
                }
            } else {
                itemView.context?.also { Temple.loadAvatar(itemView.avatar, post.user?.picture, it) }
                itemView.tv_feed_placeholder.visibility = View.GONE
                itemView.avatar.visibility = View.VISIBLE
            }

            // A null ambassador flag counts as false.
            itemView.ambassador_icon.visibility = if (post.user?.ambassador ?: false) View.VISIBLE else View.GONE

            // The name and the writeup open the post with false; only the location passes true.
            itemView.nameButtonOverlay.setOnClickListener {
                sortedPostPosition = pos
                delegate.onTapPost(post, false)
            }
            itemView.location.setOnClickListener {
                sortedPostPosition = pos
                delegate.onTapPost(post,true)
            }
            itemView.writeup.setOnClickListener {
                sortedPostPosition = pos
                delegate.onTapPost(post, false)
            }

            // The listener is cleared for authorless posts, so a recycled row does not keep the
            // previous post's author tap.
            if (post.user != null) {
                itemView.authorOverlay.setOnClickListener {
                    viewPostLog(post)
                    delegate.onTapUser(post.user!!._id, post.user!!.username)
                }
            } else {
                itemView.authorOverlay.setOnClickListener(null)
            }

            // The list title and the list cover do the same thing.
            itemView.list.setOnClickListener {
                viewPostLog(post)
                sortedPostPosition = pos
                delegate.onTapList(post.relatedCollection!!, post)
            }
            itemView.list_cover.setOnClickListener {
                viewPostLog(post)
                sortedPostPosition = pos
                delegate.onTapList(post.relatedCollection!!, post)
            }
            if (post.mine(itemView.context)) {
                itemView.iv_feed_report.setOnClickListener {
                    // Before the edit screen opens, the shared SELECT_NAME is reset to "" and
                    // SELECT_LIST to -1.
                    sortedPostPosition = pos
                    SELECT_NAME = ""
                    SELECT_LIST = -1
                    delegate.onTapEditPost(post)
                }
            } else {
                itemView.iv_feed_report.setOnClickListener { delegate.onTapReport(post) }
            }

            // The rates-and-book button shows only when the card has a bookingUrl.
            itemView.btnRatesAndBook.visibility = if (post.relatedCard!!.bookingUrl != null) View.VISIBLE else View.GONE
            itemView.btnRatesAndBook.setOnClickListener {
                delegate.onCheckRates(post.relatedCard!!)
            }

            // These profile taps do nothing when the card has no primary_owner, and a null
            // username is passed as "". The ll_ownerprofile tap does not log.
            itemView.btn_profile.setOnClickListener {
                viewPostLog(post)
                post.relatedCard?.primary_owner?.let {
                    delegate.onTapViewProfile(it._id, it.username ?: "")
                }
            }

            itemView.Ownername.setOnClickListener {
                viewPostLog(post)
                post.relatedCard?.primary_owner?.let {
                    delegate.onTapViewProfile(it?._id, it?.username ?: "")
                }
            }

            itemView.ll_ownerprofile.setOnClickListener {
                post.relatedCard?.primary_owner?.let {
                    delegate.onTapViewProfile(it?._id, it?.username ?: "")
                }
            }

            // Null coupon or product lists count as empty. The promos strip shows when the two
            // lists together hold at least one item, for example 0 offers and 2 products.
            val offers = post.coupons ?: emptyList()
            val products = post.products ?: emptyList()

            if (offers.size + products.size > 0) {
                itemView.rv_promos.visibility = View.VISIBLE
                itemView.view.visibility = View.VISIBLE
                // A new adapter and layout manager are made on every bind, so a recycled row never
                // keeps the previous post's promos.
                val adapter = PostAdditionsAdapter(
                        { offer -> delegate.onTapOffer(offer) },
                        { product -> delegate.onTapProduct(product) }
                )
                adapter.swapData(offers, products, post.relatedCard?.primary_owner?.profile_theme)

                itemView.rv_promos.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
                itemView.rv_promos.adapter = adapter

            } else {
                itemView.rv_promos.visibility = View.GONE
                // The view hidden here is shown again by the owner block below if the card has a
                // primary_owner, so either section alone keeps it visible.
                itemView.view.visibility = View.GONE

            }

            // This owner section uses the same rule as the author avatar: a picture if there is
            // one, otherwise themed initials.
            if (post.relatedCard!!.primary_owner != null) {

                itemView.rlOwner_details.visibility = View.VISIBLE
                itemView.view.visibility = View.VISIBLE
                itemView.Ownername.text = itemView.context.getString(R.string.discover_more_about, post.relatedCard!!.primary_owner?.name)

                if (post.relatedCard!!.primary_owner?.picture != null) {
                    Temple.loadAvatar(itemView.avatar_Owner, post.relatedCard!!.primary_owner?.picture, itemView.context)
                    itemView.avatar_Owner.visibility = View.VISIBLE
                    itemView.tv_placeholder.visibility = View.GONE
                } else {
                    itemView.avatar_Owner.visibility = View.GONE
                    itemView.tv_placeholder.visibility = View.VISIBLE
                    itemView.tv_placeholder.text = PlaceholderTheme.initialsFromName(post.relatedCard?.primary_owner?.name)
                    itemView.context?.also { PlaceholderTheme.setPlaceholderTheme(it, itemView.tv_placeholder, post.relatedCard?.primary_owner?.profile_theme) }

                }

            } else {
                itemView.rlOwner_details.visibility = View.GONE
            }

            // The photos are shown in reverse order; the list's aspect class comes from
            // findDimension.
            var photos = post.pictures?.reversed()

            val dimension = findDimension(photos ?: emptyList())
            // "square" maps to H,1:1 and "portrait" to V,4:5; any other result maps to H,4:3.
            if (dimension == "square") {
                (itemView.photosPager.layoutParams as ConstraintLayout.LayoutParams).apply {
                    dimensionRatio = "H,1:1"
                }
            } else if (dimension == "portrait") {
                (itemView.photosPager.layoutParams as ConstraintLayout.LayoutParams).apply {
                    dimensionRatio = "V,4:5"
                }
            } else {
                (itemView.photosPager.layoutParams as ConstraintLayout.LayoutParams).apply {
                    dimensionRatio = "H,4:3"
                }
            }

            // The carousel gets a new reversed copy of the pictures, in the same order used for
            // the dimension above.
            setupPhotos(itemView, post.pictures?.reversed() ?: emptyList(), itemView.context!!, dimension)
            // A single tap on a photo opens the post like a tap on the name; a double tap does
            // nothing.
            itemView.photosPager.setOnItemClickListener(object : ClickableViewPager.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    sortedPostPosition = pos
                    delegate.onTapPost(post, false)
                }
                override fun onDoubleClick(position: Int) {}
            })
            // The first call gets the original writeup; the translate switch calls it again with
            // the translated text.
            setUpWriteUp(post.writeup, delegate, post)
            setUpRichPreview(itemView,post.linkMetas,delegate)

        }

        /**
         * Sets the text, the translate controls and the switch handler for one writeup text. It
         * can run again for the same post from the translate callback, so every step sets its view
         * state afresh.
         */
        fun setUpWriteUp(
            translateContent: String?,
            delegate: PostTimelineDelegate,
            post: Post
        ) {
            // A post counts as translated when translatedWriteup is non-null; this drives the
            // improve button, the switch and the icon.
            val translateState = post.translatedWriteup != null
            itemView.btn_improve_translations.visibility = if (translateState) View.VISIBLE else View.GONE
            // The listener is removed before isChecked is set, so setting it from code does not
            // call onTapTranslate again on each bind.
            itemView.btn_translate.setOnCheckedChangeListener(null)
            itemView.btn_translate.isChecked = translateState
            if (translateState) {
                itemView.imgtranslate.setBackgroundResource(R.drawable.ic_translate_teal_500)
            } else {
                itemView.imgtranslate.setBackgroundResource(R.drawable.ic_translate_space_800)
            }
            itemView.writeup.text = translateContent

            val language = Locale.getDefault().language
            // Translation is offered only when the post has a known language that differs from the
            // device language; for example "fr" on an "en" device shows it, while "en", "und" or
            // null hide it.
            val showTranslate = post.lang != null && post.lang != "und" && language != Locale(post.lang!!).language

            // The returned text carries the handlers for a mention, a phone number, an e-mail
            // address and a link; a mention opens the user by name only.
            val writeup = Slinky.process(
                    itemView.writeup,
                    { name -> delegate.onTapUser(null, name) },
                    { phone -> delegate.onTapPhone(phone) },
                    { email -> delegate.onTapEmail(email) },
                    { link -> delegate.onTapUrl(link, POST_LINK_CLICK) },
                    true
            )
            // A blank result is replaced with a placeholder chosen by genre; genres other than
            // WISHLIST and MEMORY get the recommendation text.
            if (writeup.trim().isEmpty()) {
                val placeholder = when (post.genre) {
                    Genre.WISHLIST -> itemView.context!!.getString(R.string.placeholder_wishlist)
                    Genre.MEMORY -> itemView.context!!.getString(R.string.placeholder_memories)
                    else -> itemView.context!!.getString(R.string.placeholder_recommendation)
                }
                itemView.writeup.text = placeholder
            } else {
                itemView.writeup.text = writeup

            }

            itemView.ll_translate.visibility = if (showTranslate) View.VISIBLE else View.GONE

            itemView.btn_translate.setOnCheckedChangeListener { _, isChecked ->
                commonTranslateEnable = false
                // The delegate gets the trimmed processed text, the device language and the new
                // switch state. Its callback runs setUpWriteUp again, which rebuilds the switch
                // from post.translatedWriteup.
                delegate.onTapTranslate(writeup.toString().trim(), language, isChecked, post) { translation ->
                    setUpWriteUp(translation, delegate, post)
                }
            }
        }

        /**
         * Makes a new vertical preview adapter on each bind, so a recycled row drops the previous
         * post's previews.
         */
        private fun setUpRichPreview(
            itemView: View,
            linkMetas: List<RichPreview>?,
            delegate: PostTimelineDelegate
        ) {

            // The list is always shown; a null linkMetas leaves the adapter empty.
            val adapter = RichPreviewAdapter(
                    itemView.context,
                    { url -> delegate.onTapUrl(url, POST_LINK_CLICK) },
                    { deepLink -> delegate.onTapDeepLink(deepLink) }
            )
            itemView.rv_richLink.layoutManager = LinearLayoutManager(itemView.context)
            itemView.rv_richLink.adapter = adapter
            itemView.rv_richLink.visibility = View.VISIBLE
            linkMetas?.let { adapter.swapData(it) }
        }

        /**
         * Makes a new carousel adapter on each bind. The dots show only for two or more photos,
         * and the pager is hidden when there are none.
         */
        private fun setupPhotos(itemView: View, photos: List<Picture>, context: Context, dimension: String) {
            val adapter = CarouselAdapter(context, photos, dimension = dimension)
            itemView.photosPager.adapter = adapter
            itemView.tabDots.setupWithViewPager(itemView.photosPager, true)
            itemView.tabDots.visibility = if (photos.size > 1) View.VISIBLE else View.GONE
            // The old listener is removed before a new one is added, so a recycled row never
            // gathers listeners; all callbacks of the new one are empty.
            pageChangeListener?.let { itemView.photosPager.removeOnPageChangeListener(it) }
            pageChangeListener = object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageSelected(position: Int) {}
            }
            itemView.photosPager.addOnPageChangeListener(pageChangeListener!!)
            itemView.photosPager.visibility = if (photos.isEmpty()) View.GONE else View.VISIBLE

        }

    }

    /**
     * Logs a view_post event with the card and list ids, the card name ("" when null) and the list
     * title. It logs nothing when the post lacks a collection or a card.
     */
    private fun viewPostLog(post: Post) {
        val relatedCollection = post.relatedCollection ?: return
        val relatedCard = post.relatedCard ?: return
        val postAnalytic = mapOf(
            Pair("card", relatedCard._id),
            Pair("list", relatedCollection._id),
            Pair("card_name", relatedCard.name ?: ""),
            Pair("list_title", relatedCollection.title)
        )
        FindsAnalytics.logEvent("view_post", postAnalytic)
    }
}
