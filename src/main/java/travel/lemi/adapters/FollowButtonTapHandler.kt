/*
 * Runs the wrapped callback, then sets the shared RELOAD_MARKET flag to true.
 */
package travel.lemi.adapters

import travel.lemi.util.RELOAD_MARKET

class FollowButtonTapHandler(private val onTapFollowButton: () -> Unit) : Function0<Unit> {
    override fun invoke() {
        onTapFollowButton()
        RELOAD_MARKET = true
    }
}
