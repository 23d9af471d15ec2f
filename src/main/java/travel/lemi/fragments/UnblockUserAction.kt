/*
 * Callback that asks UserFragment to unblock the given user by id, and skips the call when the
 * token is null.
 */
package travel.lemi.fragments

import travel.lemi.models.User

internal class UnblockUserAction(
    private val token: String?,
    private val fragment: UserFragment,
    private val user: User
) : () -> Unit {
    override fun invoke() {
        val currentToken = token

        if (currentToken != null) {
            fragment.unBlockUser(currentToken, user._id)
        }
    }
}
