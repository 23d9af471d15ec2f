/*
 * Drives the social screens end to end. Each test creates fresh accounts and sets up follows,
 * lists and collaborators directly through the api client. It then signs one account in, launches
 * MainActivity and works the UI of a fragment reached with go. Every result is checked two ways:
 * by the on-screen text or visibility, and by the server's state read back with blocking api
 * calls. Conditions that only hold after asynchronous work are wrapped in waitFor. The private
 * helpers above the tests are shared by them; start must run first in each test because it fills
 * the activity field that later lookups use.
 */
package travel.lemi.profile

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import travel.lemi.JobTest
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.adapters.CollaboratorsAdapter
import travel.lemi.fragments.*
import travel.lemi.models.ListSettingsMode
import travel.lemi.views.FollowButton
import travel.lemi.views.FollowState
import java.time.Duration

/** Follow, followers and following, collaborators, invitations. */
class SocialJobsTest : JobTest() {

    /**
     * Signs in a resident built around the given account and launches MainActivity. It also stores
     * the result in the inherited activity field, because later calls such as current(activity)
     * and nav(activity) read that field.
     */
    private fun start(account: Account): MainActivity {
        signIn(resident(account = account))
        activity = launchMain().get()
        return activity
    }

    /**
     * Returns the text of the view with the given id in each row that rows yields, in row order.
     * If a row lacks that view, findViewById gives null and reading text throws, so the id must
     * exist in every row layout.
     */
    private fun names(rv: RecyclerView, id: Int) = rows(rv).map { it.findViewById<TextView>(id).text.toString() }

    /**
     * Makes a follow b on the server and blocks until the call completes. The direction matters:
     * follow(b, a) in followStates makes b a follower of a.
     */
    private fun follow(a: Account, b: Account) = api.followUserByUsername(a.token, b.user.username, 1).blockingAwait()

    /**
     * Reads the friendship string from the viewer's side, since the request carries the viewer's
     * token and asks for the other account.
     */
    private fun friendship(viewer: Account, of: Account) = api.getUser(viewer.token, of.user._id, null).blockingFirst().friendship

    /**
     * Returns the usernames of the list's collaborators as the owner's token reads them. They form
     * a set so the assertions ignore order and duplicates.
     */
    private fun collaborators(owner: Account, listId: String) =
        api.getCollaboratos(owner.token, listId).blockingFirst().map { it.username }.toSet()

    // Follow states: INCOMING → MUTUAL (follow back) and back; the button hides on my own profile.
    @Test
    fun followStates() {
        val a = newAccount("sa")
        val b = newAccount("sb")
        // b follows a before a signs in, which matches the INCOMING state set by hand on the
        // button below.
        follow(b, a)
        start(a)
        // The button is built directly on the activity rather than found in a layout, so its state
        // comes only from setUsername and setState.
        val button = FollowButton(activity)
        button.setUsername(b.user.username)
        button.setState(FollowState.INCOMING)
        assertEquals(context.getString(R.string.btn_follow_back), button.text)
        // Clicking in the INCOMING state follows back. The label changes at once, while the
        // server's MUTUAL state is awaited separately.
        button.performClick()
        assertEquals(context.getString(R.string.btn_following), button.text)
        waitFor { friendship(a, b) == "MUTUAL" }
        // A second click unfollows. a's view returns to INCOMING because b still follows a.
        button.performClick()
        assertEquals(context.getString(R.string.btn_follow_back), button.text)
        waitFor { friendship(a, b) == "INCOMING" }
        // With a's own username, the NONE state must hide the button rather than show a follow
        // label.
        button.setUsername(a.user.username)
        button.setState(FollowState.NONE)
        assertEquals(View.GONE, button.visibility)
    }

    // Following from a people list: my followers, following back from the row; my following with its local search.
    @Test
    fun followersAndFollowing() {
        val me = newAccount("me")
        val bea = newAccount("bea")
        val cid = newAccount("cid")
        // me follows bea and cid follows me. So at first the followers list holds only cid and the
        // following list holds only bea.
        follow(me, bea)
        follow(cid, me)
        start(me)
        val followers = go(R.id.followersFragment, FollowersFragmentArgs(me.user._id, null).toBundle())
        val rv = followers.requireView().findViewById<RecyclerView>(R.id.rv)
        waitFor { names(rv, R.id.name) == listOf(cid.user.name) }
        rows(rv)[0].findViewById<FollowButton>(R.id.followButton).performClick()
        // Checked from both viewers' sides, since following back is expected to make the relation
        // MUTUAL for each.
        waitFor { friendship(me, cid) == "MUTUAL" && friendship(cid, me) == "MUTUAL" }
        // Clicking the row itself, not its button, must open cid's profile. The username argument
        // of the new back stack entry proves it.
        rows(rv)[0].performClick()
        settle(300)
        assertEquals(cid.user.username, nav(activity).currentBackStackEntry!!.arguments!!.getString("username"))

        val following = go(R.id.followingFragment, FollowingFragmentArgs(me.user._id, null).toBundle())
        val rv2 = following.requireView().findViewById<RecyclerView>(R.id.rv)
        // Compared as sets because the order is not asserted. cid appears here only because of the
        // follow back above.
        waitFor { names(rv2, R.id.name).toSet() == setOf(bea.user.name, cid.user.name) }
        // The upper-case query must still match bea, so the local search ignores case. Passing
        // false for submit leaves only the text-change path to filter.
        following.requireView().findViewById<SearchView>(R.id.sv_users).setQuery("BEA", false)
        // Advances the paused main looper by 250 ms, so any delayed filter work runs before the
        // rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        assertEquals(listOf(bea.user.name), names(rv2, R.id.name))
    }

    // The owner invites two people they follow, then removes one.
    @Test
    fun ownerAddsTwoCollaboratorsAndRemovesOne() {
        val owner = newAccount("own")
        val bo = newAccount("bo")
        val co = newAccount("co")
        // Following both accounts matches the two invite candidates that the itemCount check below
        // waits for.
        follow(owner, bo); follow(owner, co)
        val list = api.createList(owner.token, "Shared", false, false).blockingFirst()
        start(owner)
        val f = go(R.id.collaboratorsFragment, CollaboratorsFragmentArgs(list).toBundle())
        // A new list has no collaborators, so the empty group must show before the add button is
        // used.
        waitFor { f.requireView().findViewById<View>(R.id.emptyCollabGroup).visibility == View.VISIBLE }
        f.requireView().findViewById<View>(R.id.addCollab).performClick()
        settle(300)
        val invite = current(activity) as InviteCollaboratorsFragment
        val people = invite.requireView().findViewById<RecyclerView>(R.id.rv_invite_collaborator)
        waitFor { people.adapter!!.itemCount == 2 }
        // Row 0 is clicked twice, yet two checked people are expected afterwards. So each click
        // must change which person sits at row 0.
        repeat(2) { rows(people)[0].performClick() }
        assertEquals(2, invite.requireView().findViewById<RecyclerView>(R.id.rv_invite_checked_collaborator).adapter!!.itemCount)
        // The Next item is fed straight to onOptionsItemSelected as a RoboMenuItem, without going
        // through a toolbar.
        invite.onOptionsItemSelected(RoboMenuItem(R.id.menu_next))
        waitFor { current(activity) is CollaboratorsFragment }
        // The server is read right after returning, so the collaborators must already be saved
        // once CollaboratorsFragment is current.
        assertEquals(setOf(bo.user.username, co.user.username), collaborators(owner, list._id))

        val rv = current(activity).requireView().findViewById<RecyclerView>(R.id.rv_collaborators)
        // Waits for CollaboratorsAdapter specifically, the adapter the owner gets. The non-owner
        // test asserts that a different adapter is used.
        waitFor { rv.adapter is CollaboratorsAdapter && rv.adapter!!.itemCount == 2 }
        // contains rather than equals allows extra text around the username in that view.
        rows(rv).first { it.findViewById<TextView>(R.id.tv_collaborator_username).text.contains(bo.user.username) }.performClick()
        // Tapping bo's row selects it, and the delete action must then remove only bo, leaving co.
        current(activity).requireView().findViewById<View>(R.id.deleteSelectedText).performClick()
        waitFor { collaborators(owner, list._id) == setOf(co.user.username) }
    }

    // Gate: a collaborator who is not the owner can't add or remove others, only leave.
    @Test
    fun collaboratorCannotEditOthersButMayLeave() {
        val owner = newAccount("own")
        val bo = newAccount("bo")
        val co = newAccount("co")
        val list = api.createList(owner.token, "Shared", false, false).blockingFirst()
        // Both are made collaborators through the api with their ids joined by a comma, before bo
        // signs in.
        api.updateCollaborators(owner.token, list._id, "${bo.user._id},${co.user._id}", "").blockingFirst()
        start(bo)
        val f = go(R.id.collaboratorsFragment, CollaboratorsFragmentArgs(list).toBundle())
        val rv = f.requireView().findViewById<RecyclerView>(R.id.rv_collaborators)
        // bo sees a single row although the list has two collaborators.
        waitFor { rv.adapter?.itemCount == 1 }
        // A non-owner must get a different adapter and no add button.
        assertTrue(rv.adapter !is CollaboratorsAdapter)
        assertEquals(View.GONE, f.requireView().findViewById<View>(R.id.addCollab).visibility)
        // Leaving asks for confirmation. The negative button is the one pressed, and the server
        // check after it expects bo to be gone.
        f.requireView().findViewById<View>(R.id.removeMe).performClick()
        settle(200)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitFor { collaborators(owner, list._id) == setOf(co.user.username) }
    }

    // Turning collaboration off in the list's settings and confirming removes every collaborator.
    @Test
    fun turningCollaborationOffRemovesEveryCollaborator() {
        val owner = newAccount("own")
        val bo = newAccount("bo")
        val list = api.createList(owner.token, "Shared", false, false).blockingFirst()
        api.updateCollaborators(owner.token, list._id, bo.user._id, "").blockingFirst()
        start(owner)
        // Settings open in EDIT mode with the list fetched fresh, so it already carries bo and the
        // switch should start checked.
        val f = go(R.id.listSettingsFragment, ListSettingsFragmentArgs(ListSettingsMode.EDIT, api.getCollection(owner.token, list._id).blockingFirst()).toBundle())
        val switch = f.requireView().findViewById<Switch>(R.id.collaboratorStateSwitch)
        waitFor { switch.isChecked }
        // Unchecking asks for confirmation. The switch is only expected off after the negative
        // button is pressed.
        switch.performClick()
        settle(300)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitFor { !switch.isChecked }
        assertTrue(collaborators(owner, list._id).isEmpty())
    }

    // Copy the two invitation links, then open the wallet.
    @Test
    fun inviteFriends() {
        val me = newAccount("inv")
        start(me)
        // The fragment gets a plain Bundle with only a location string instead of generated Args.
        val f = go(R.id.invitationFragment, Bundle().apply { putString("location", "home") })
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        f.requireView().findViewById<View>(R.id.btn_copy_link1).performClick()
        // Each copy button replaces the clipboard content, so item 0 of the primary clip is
        // checked after each click. Both links end with the user's username.
        assertEquals("https://inviteapp.example/from/${me.user.username}", clipboard.primaryClip!!.getItemAt(0).text)
        f.requireView().findViewById<View>(R.id.btn_copy_link2).performClick()
        assertEquals("https://invitebusiness.example/from/${me.user.username}", clipboard.primaryClip!!.getItemAt(0).text)
        // The wallet button must navigate to the wallet destination.
        f.requireView().findViewById<View>(R.id.wallet_btn).performClick()
        settle(300)
        assertEquals(R.id.walletFragment, nav(activity).currentDestination?.id)
    }
}
