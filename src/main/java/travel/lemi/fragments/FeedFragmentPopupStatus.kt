/*
 * Lists the three popup states a feed screen can be in.
 */
package travel.lemi.fragments

enum class FeedFragmentPopupStatus {
    NONE,
    SHOW,
    ALREADY_SHOWN
}
