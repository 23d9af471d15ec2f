/*
 * The follow relation states that FollowButton.setState draws and moves between on click.
 */
package travel.lemi.views

enum class FollowState {
    MUTUAL, NONE, OUTGOING, INCOMING
}
