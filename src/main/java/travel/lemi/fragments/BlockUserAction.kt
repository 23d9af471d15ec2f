/*
 * Callback that asks UserFragment to block the given user by id, and does nothing when the token
 * is null.
 */
package travel.lemi.fragments

import travel.lemi.models.User

internal class BlockUserAction(
    private val token: String?,
    private val fragment: UserFragment,
    private val user: User
) : () -> Unit {
    override fun invoke() {
        val currentToken = token

        if (currentToken != null) {
            fragment.blockUser(currentToken, user._id)
        }
    }
}
