package travel.lemi.feed

import androidx.paging.PageKeyedDataSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import travel.lemi.JobTest
import travel.lemi.datasource.InfiniteDataSource
import travel.lemi.models.Post

/** Rules of the posts feed (issue [8], J24): paging by offset/limit and the scope and city filters. */
class FeedJobsTest : JobTest() {

    /** A new list of [acc] holding one post about [card]; returns the list id. */
    private fun post(acc: Account, card: String, text: String): String {
        val list = api.createList(acc.token, "Picks ${text.take(12)}", false, false).blockingFirst()
        api.postToFeed(acc.token, list._id, card, "recommendation", text, "1").blockingFirst()
        return list._id
    }

    private fun serverFeed(acc: Account, following: Int = 0, city: String? = null) =
        api.getPosts(acc.token, following, 0, 100, city).blockingFirst()

    @Test
    fun rules_feedPagingAndCityFilter() {
        val writer = newAccount("writer"); val viewer = newAccount("pager")
        api.followUserByUsername(viewer.token, writer.user.username, 1).blockingAwait()
        repeat(23) { post(writer, if (it % 2 == 0) "card-kape" else "card-sushi", "Place $it") }
        val pages = mutableListOf<List<Post>>()
        val source = InfiniteDataSource(viewer.token, 1, Post::class.java, null, false, "")
        source.loadInitial(PageKeyedDataSource.LoadInitialParams(10, false), object : PageKeyedDataSource.LoadInitialCallback<Int, Post>() {
            override fun onResult(data: List<Post>, position: Int, totalCount: Int, previousPageKey: Int?, nextPageKey: Int?) {}
            override fun onResult(data: List<Post>, previousPageKey: Int?, nextPageKey: Int?) { pages += data; assertEquals(1, nextPageKey) }
        })
        source.loadAfter(PageKeyedDataSource.LoadParams(1, 20), object : PageKeyedDataSource.LoadCallback<Int, Post>() {
            override fun onResult(data: List<Post>, adjacentPageKey: Int?) { pages += data; assertEquals(2, adjacentPageKey) }
        })
        assertEquals(listOf(20, 3), pages.map { it.size })   // offset 0 and 20, 20 a page
        assertEquals(23, pages.flatten().map { it._id }.toSet().size)
        val tokyo = serverFeed(viewer, 1, "city_tokyo")
        assertEquals(11, tokyo.size)
        assertTrue(tokyo.all { it.relatedCard._id == "card-sushi" })
    }
}
