/*
 * Records the related-list position with setRelatedPosition, then forwards the tapped list id to
 * onRelatedList.
 */
package travel.lemi.adapters

import travel.lemi.util.setRelatedPosition

private class PostsShareRelatedTap(private val onRelatedList: (String) -> Unit) : Function2<String, Int, Unit> {
    override fun invoke(id: String, position: Int) {
        setRelatedPosition(position)
        onRelatedList.invoke(id)
    }
}
