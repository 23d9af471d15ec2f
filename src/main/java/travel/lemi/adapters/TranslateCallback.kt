package travel.lemi.adapters

import travel.lemi.models.Post

// Shows the translated (or, when unchecked, the original) write-up in a SimilarPostAdapter row.
class TranslateCallback(
    private val holder: SimilarPostAdapter.PostsItemViewHolder,
    private val delegate: FeedItemDelegate,
    private val post: Post
) : (String?) -> Unit {
    override fun invoke(text: String?) = holder.setUpWriteUp(text, delegate, post)
}
