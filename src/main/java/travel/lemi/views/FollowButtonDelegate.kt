/*
 * Told when a follow request succeeds, with its bookmark: 1 for follow, 0 for unfollow.
 */
package travel.lemi.views

interface FollowButtonDelegate {
    fun onSuccess(bookmark: Int)
}
