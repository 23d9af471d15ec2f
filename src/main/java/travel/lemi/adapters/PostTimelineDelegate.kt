/*
 * Declares the callbacks a host implements to handle taps and actions raised from post views, such
 * as opening posts, users, offers, products, links and photos, or liking, saving, sharing and
 * translating.
 */
package travel.lemi.adapters

import travel.lemi.models.Card
import travel.lemi.models.Invite
import travel.lemi.models.LemiList
import travel.lemi.models.Picture
import travel.lemi.models.Post
import travel.lemi.models.Suggested

abstract interface PostTimelineDelegate {
    fun onTapPost(post: Post, scrollInList: Boolean)
    fun onTapDeepLink(deepLink: String)
    fun onTapInviteUser(invite: Invite)
    fun onTapFollowButton()
    fun onTapCoupon(couponId: String)
    fun onTapProduct(productId: String)
    fun onTapEditPost(post: Post)
    fun onCommentCard(post: Post)
    fun onLikeCard(post: Post, card: Card, liked: Boolean, position: Int, isPostFragment: Boolean)
    fun onCheckRates(card: Card)
    fun onShareCard(post: Post)
    fun onSaveCard(lemiList: LemiList, post: Post, card: Card)
    fun onTapLink(webLink: String)
    fun onTapMobile(phoneNumber: String?)
    fun onTapUser(user_id: String?, username: String)
    fun onTapEmail(emailAddress: String?)
    fun onTapPhotos(startPosition: Int, photos: List<Picture>?)
    fun onTapViewProfile(userId: String?, username: String)
    fun onTapReport(post: Post?)
    fun onSuggestedCancel(suggested: Suggested?)
    fun onTapSeeAllSuggested()
    fun onTapList(list: LemiList, post: Post)
    fun onTapTranslationImprovement(originalText: String, translatedText: String)
    /**
     * The translated result goes back through the callback rather than as a return value, so an
     * implementation may answer later.
     */
    fun onTapTranslate(text: String, target: String, isChecked: Boolean, post: Post, callback: (String) -> Unit)

    // Taps whose host handling is the matching tap above.
    fun onTapOffer(offerId: String) = onTapCoupon(offerId)
    /**
     * The source argument is dropped; only the url reaches onTapLink.
     */
    fun onTapUrl(url: String, source: String) = onTapLink(url)
    /**
     * Forwards a non-null number to onTapMobile, which also accepts null.
     */
    fun onTapPhone(phoneNumber: String) = onTapMobile(phoneNumber)
}
