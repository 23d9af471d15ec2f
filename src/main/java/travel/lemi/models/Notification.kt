/*
 * Holds one notification record and maps its raw type string to a NotificationAction category.
 */
package travel.lemi.models

import java.util.Date

data class Notification (var _id: String, var type: String, var text: String,
                         var relatedUser: User?, var created: Date, var image: Picture?, var relatedCollection: String?,
                         var relatedCard: String?, var relatedRemark: String?, var gems: Int?, var gems_claimed: Boolean?) {
    /**
     * Recomputed from type on every read, so changing type changes the action; likes, bookmarks
     * and tags split into Post or List by their target, and any unrecognized type yields Default.
     */
    val action: NotificationAction
        get() = when (type) {
            "card_like" -> NotificationAction.Post
            "collection_like" -> NotificationAction.List
            "card_bookmark" -> NotificationAction.Post
            "collection_bookmark" -> NotificationAction.List
            "collaborator_add" -> NotificationAction.List
            "collaborator_card" -> NotificationAction.Post
            "tagged_post" -> NotificationAction.Post
            "tagged_list" -> NotificationAction.List
            "tagged_remark", "remark" -> if (relatedCard != null) {
                // For "tagged_remark" or "remark", a non-null relatedCard gives CardComment; the
                // same remark with relatedCard null gives Comment.
                NotificationAction.CardComment
            } else {
                NotificationAction.Comment
            }
            "user" -> NotificationAction.User
            "user_bookmark" -> NotificationAction.UserBookmark
            "chat" -> NotificationAction.Chat
            "wallet" -> NotificationAction.Wallet
            "gift_coupon" -> NotificationAction.Coupon
            "challenge" -> NotificationAction.Challenge
            else -> NotificationAction.Default
        }
}
