/*
 * Lists every category Notification.action can produce, with Default for unrecognized types.
 */
package travel.lemi.models

enum class NotificationAction {
    List, User, Comment, Post, UserBookmark, CardComment, Chat, Coupon, Wallet, Challenge, Default
}
