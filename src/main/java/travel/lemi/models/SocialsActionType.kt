/*
 * Declares nine constants; the trailing comma after WEBSITE is legal Kotlin.
 */
package travel.lemi.models

enum class SocialsActionType {
    FACEBOOK,
    INSTAGRAM,
    TWITTER,
    YOUTUBE,
    TIKTOK,
    SNAPCHAT,
    LINKEDIN,
    PINTEREST,
    WEBSITE,
}
