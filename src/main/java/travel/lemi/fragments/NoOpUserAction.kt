/*
 * Callback that takes a User, ignores it and does nothing.
 */
package travel.lemi.fragments

import travel.lemi.models.User

internal object NoOpUserAction : (User) -> Unit {
    override fun invoke(user: User) {
    }
}
