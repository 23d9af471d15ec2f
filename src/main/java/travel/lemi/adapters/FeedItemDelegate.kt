/*
 * Declares the callbacks a feed item uses to report user actions to its host. They cover
 * invitations, following, translation, suggestions, coupons, products, contact and web links,
 * editing and reporting posts, profiles, photos, and card actions such as liking, sharing,
 * commenting and saving to a list.
 */
package travel.lemi.adapters

import travel.lemi.models.Card
import travel.lemi.models.Invite
import travel.lemi.models.LemiList
import travel.lemi.models.Picture
import travel.lemi.models.Post
import travel.lemi.models.Suggested

interface FeedItemDelegate {
    fun onTapInviteUser(invite: Invite)
    fun onTapFollowButton()
    /**
     * The translated text comes back through callback, not as a return value, and it may be null.
     */
    fun onTapTranslate(text: String, target: String, isChecked: Boolean, post: Post, callback: (String?) -> Unit)
    fun onTapTranslationImprovement(originalText: String, translatedText: String)
    fun onTapSeeAllSuggested()
    fun onSuggestedCancel(suggested: Suggested)
    fun onTapCoupon(couponId: String)
    fun onTapProduct(productId: String)
    fun onTapEmail(emailAddress: String)
    fun onTapMobile(phoneNumber: String)
    fun onTapLink(webLink: String)
    fun onTapDeepLink(deepLink: String)
    fun onTapReport(post: Post)
    fun onTapEditPost(post: Post)
    fun onTapViewProfile(userId: String, username: String)
    fun onTapUser(user_id: String, username: String)
    fun onTapPost(post: Post, scrollInList: Boolean)
    fun onTapPhotos(startPosition: Int, photos: List<Picture>)
    fun onLikeCard(post: Post, card: Card, liked: Boolean, position: Int, isPostFragment: Boolean)
    fun onShareCard(post: Post)
    fun onCheckRates(card: Card)
    fun onTapList(list: LemiList, post: Post)
    fun onCommentCard(post: Post)
    fun onSaveCard(lemiList: LemiList, post: Post, card: Card)
}
