/*
 * Runs the home page's see-all screens for lists and posts against the test server. Each screen is
 * opened by a native call through page(home), and the recycler is compared with what the server's
 * see-all endpoint returns for the same key. Data is seeded through the list helper, which makes a
 * public list and posts one card to it. A second key is then checked on the same home fragment
 * after backHome. Likes are confirmed on the server as well as in the row.
 */
package travel.lemi.home

import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import travel.lemi.R
import travel.lemi.fragments.SeeAllListFragment
import travel.lemi.fragments.SeeAllPostFragment
import java.util.UUID

/** The see-all pages of home modules. */
class SeeAllJobsTest : HomeJobsTestBase() {

    /** A public list of [acc] with one post about [card]; returns the list id. */
    private fun list(acc: Account, title: String, card: String): String {
        // Both flags are false, so the list is neither private nor restricted and may appear on
        // other accounts' see-all pages.
        val l = api.createList(acc.token, title, false, false).blockingFirst()
        api.postToFeed(acc.token, l._id, card, "recommendation", "About $card", "1").blockingFirst()
        return l._id
    }

    @Test
    fun seeAllListsShowWhatTheServerHoldsAndALikeReachesIt() {
        // A four-character random tag keeps the titles unique, so lists left on the server by
        // earlier runs are not mistaken for this run's.
        val tag = UUID.randomUUID().toString().take(4)
        val owner = newAccount("lister")
        val manila = list(owner, "Ermita coffee $tag", "card-kape")
        list(owner, "Ginza counters $tag", "card-sushi")
        val home = openHome(SeeAllListFragment::class.java)

        page(home).nativeSeeAllLists("manila-lists", "Manila lists")
        settle(200)
        var rv = current(activity).requireView().findViewById<RecyclerView>(R.id.rv)
        var server = api.getSeeAllLists(me.token, "manila-lists").blockingFirst().data
        // The wait needs both a matching item count and at least one laid-out child, so server[0]
        // and getChildAt(0) below refer to a filled list. An empty server answer would never pass
        // this wait.
        waitFor { rv.adapter!!.itemCount == server.size && rv.childCount > 0 }
        // The Ginza list is seeded only so this line can prove that the manila-lists key leaves it
        // out.
        assertTrue(server.none { it.title.startsWith("Ginza counters") })
        assertEquals(server[0].title, rv.getChildAt(0).findViewById<TextView>(R.id.title).text.toString())

        waitFor { rv.rowWith("Ermita coffee $tag") != null }
        val row = rv.rowWith("Ermita coffee $tag")!!
        row.findViewById<CheckBox>(R.id.like).performClick()
        // The server is read again on each check until the seeded list reports liked for the
        // viewing account.
        waitFor { api.getSeeAllLists(me.token, "manila-lists").blockingFirst().data.first { it._id == manila }.liked }
        row.performClick()
        // Tapping the row must navigate to the list page, with the seeded list's id as its list_id
        // argument.
        assertEquals(manila, nav(activity).at(R.id.listFragment).getString("list_id"))
        backHome()

        // The same home fragment is reused for a second key. rv and server are reassigned because
        // the see-all fragment is opened again with a new view.
        page(home).nativeSeeAllLists("popular-lists", "Popular lists")
        settle(200)
        rv = current(activity).requireView().findViewById(R.id.rv)
        server = api.getSeeAllLists(me.token, "popular-lists").blockingFirst().data
        waitFor { rv.adapter!!.itemCount == server.size && rv.childCount > 0 }
        assertEquals(server[0].title, rv.getChildAt(0).findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun seeAllPostsShowWhatTheServerHoldsAndALikeChangesTheCount() {
        val owner = newAccount("poster")
        list(owner, "Coffee in Manila", "card-kape")
        list(owner, "Sushi in Tokyo", "card-sushi")
        val home = openHome(SeeAllPostFragment::class.java)

        page(home).nativeSeeAllPosts("manila-posts", "Manila posts")
        settle(200)
        val rv = current(activity).requireView().findViewById<RecyclerView>(R.id.rv)
        val server = api.getSeeAllPosts(me.token, "manila-posts").blockingFirst()
        waitFor { rv.adapter!!.itemCount == server.size && rv.childCount > 0 }
        // relatedCard._id identifies the card, so no sushi post may appear under the Manila key.
        assertTrue(server.none { it.relatedCard._id == "card-sushi" })
        val first = server[0]
        val row = rv.getChildAt(0)
        assertEquals(first.relatedCard.name, row.findViewById<TextView>(R.id.name).text.toString())

        row.findViewById<ImageView>(R.id.like).performClick()
        // A post is matched by its collection and card ids together. Its count must be exactly one
        // more than the count read before the click.
        waitFor {
            api.getSeeAllPosts(me.token, "manila-posts").blockingFirst()
                .first { it.relatedCollection._id == first.relatedCollection._id && it.relatedCard._id == first.relatedCard._id }
                .num_likes == first.num_likes + 1
        }
        // The row's own counter must show the same incremented number without the page being
        // reloaded.
        assertEquals((first.num_likes + 1).toString(), row.findViewById<TextView>(R.id.like_count).text.toString())
        backHome()

        page(home).nativeSeeAllPosts("latest-posts", "Latest posts")
        settle(200)
        val latest = current(activity).requireView().findViewById<RecyclerView>(R.id.rv)
        val newest = api.getSeeAllPosts(me.token, "latest-posts").blockingFirst()
        waitFor { latest.adapter!!.itemCount == newest.size && latest.childCount > 0 }
        // Only the first row is checked, against the card name that the latest-posts key is
        // expected to put on top.
        assertEquals("Sushi Ginza", latest.getChildAt(0).findViewById<TextView>(R.id.name).text.toString())
    }
}
