package travel.lemi.adapters

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import androidx.viewpager.widget.ViewPager
import travel.lemi.models.Picture
import travel.lemi.models.Post
import travel.lemi.views.ClickableViewPager

// Row callbacks of FeedAdapter and SimilarPostAdapter, each forwarding to the FeedItemDelegate.

// Slinky.process callbacks, in its order: @user, phone number, e-mail address, web link.
class DescTextUserCallback(private val delegate: FeedItemDelegate) : (String) -> Unit {
    constructor(adapter: FeedAdapter, post: Post, delegate: FeedItemDelegate) : this(delegate)
    override fun invoke(username: String) = delegate.onTapUser("", username)
}

class DescTextMobileCallback(private val delegate: FeedItemDelegate) : (String) -> Unit {
    override fun invoke(number: String) = delegate.onTapMobile(number)
}

class DescTextEmailCallback(private val delegate: FeedItemDelegate) : (String) -> Unit {
    override fun invoke(address: String) = delegate.onTapEmail(address)
}

class DescTextLinkCallback(private val delegate: FeedItemDelegate) : (String) -> Unit {
    override fun invoke(url: String) = delegate.onTapLink(url)
}

// RichPreviewAdapter callbacks: web link, deep link.
class RichLinkWebCallback(private val delegate: FeedItemDelegate) : (String) -> Unit {
    override fun invoke(url: String) = delegate.onTapLink(url)
}

class RichLinkDeepLinkCallback(private val delegate: FeedItemDelegate) : (String) -> Unit {
    override fun invoke(deepLink: String) = delegate.onTapDeepLink(deepLink)
}

// PostAdditionsAdapter callbacks: coupon, product.
class MAdapterCouponCallback(private val delegate: FeedItemDelegate) : (String) -> Unit {
    override fun invoke(couponId: String) = delegate.onTapCoupon(couponId)
}

class MAdapterProductCallback(private val delegate: FeedItemDelegate) : (String) -> Unit {
    override fun invoke(productId: String) = delegate.onTapProduct(productId)
}

// A tap on a photo opens the post's photos full screen at that photo (shown in reverse order).
class PhotoItemClickListener(
    private val delegate: FeedItemDelegate,
    private val photos: List<Picture>
) : ClickableViewPager.OnItemClickListener {
    constructor(pos: Int, delegate: FeedItemDelegate, post: Post, view: View, holder: RecyclerView.ViewHolder) :
            this(delegate, post.pictures?.reversed() ?: listOf())
    constructor(delegate: FeedItemDelegate, photos: List<Picture>, post: Post, pos: Int, holder: RecyclerView.ViewHolder, view: View) :
            this(delegate, photos)

    override fun onItemClick(position: Int) = delegate.onTapPhotos(position, photos)

    override fun onDoubleClick(position: Int) {}
}

// The photo dots follow the pager themselves; nothing else reacts to a page change.
class PhotosPageChangeListener : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(position: Int) {}
}

// Shows the translated (or, when unchecked, the original) write-up in the row.
class TranslateResultCallback(
    private val holder: FeedAdapter.PostsItemViewHolder,
    private val delegate: FeedItemDelegate,
    private val post: Post
) : (String?) -> Unit {
    override fun invoke(text: String?) = holder.setUpWriteUp(text, delegate, post)
}
