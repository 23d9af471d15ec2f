/*
 * Handles a username tapped in a post write-up by first logging a post view for the list and card,
 * then calling onTapUser with an empty first argument.
 */
package travel.lemi.adapters

import travel.lemi.models.Card
import travel.lemi.models.LemiList

private class PostsItemWriteUpUserTap(
    private val adapter: PostsAdapter,
    private val list: LemiList,
    private val card: Card,
    private val onTapUser: (String, String) -> Unit
) : Function1<String, Unit> {
    override fun invoke(username: String) {
        adapter.viewPostLog(list, card)
        onTapUser.invoke("", username)
    }
}
