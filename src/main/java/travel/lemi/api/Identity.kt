/*
 * Result of Auth.isMe: not the user, the main user, or the personal user.
 */
package travel.lemi.api

enum class Identity {
    NOT_ME,
    IS_ME,
    IS_ME_PERSONAL
}
