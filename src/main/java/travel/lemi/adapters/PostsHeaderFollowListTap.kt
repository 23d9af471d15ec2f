/*
 * Wraps a no-argument follow-list action so it can be passed as a Function0.
 */
package travel.lemi.adapters

private class PostsHeaderFollowListTap(private val followList: () -> Unit) : Function0<Unit> {
    override fun invoke() {
        followList.invoke()
    }
}
