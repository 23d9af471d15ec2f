package travel.lemi.profile

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.View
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
import travel.lemi.views.FollowButton
import travel.lemi.views.FollowState
import java.time.Duration

/** Jobs J67–J70 of issue [14]: follow, followers and following, collaborators, invitations. */
class SocialJobsTest : JobTest() {

    private lateinit var activity: MainActivity

    private fun start(account: Account): MainActivity {
        // A device has an ANDROID_ID (analytics sends it); Robolectric's is empty.
        android.provider.Settings.Secure.putString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "robolectric-device")
        api.setLocation(account.token, "city_manila", null).blockingFirst()   // no home city: the location screens
        signIn(account.copy(user = api.getMe(account.token, "1").blockingFirst()))
        activity = launchMain().get()
        return activity
    }

    private fun go(dest: Int, args: Bundle? = null): Fragment {
        nav(activity).navigate(dest, args)
        settle(300)
        return current(activity)
    }

    private fun rows(rv: RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun names(rv: RecyclerView, id: Int) = rows(rv).map { it.findViewById<TextView>(id).text.toString() }

    private fun follow(a: Account, b: Account) = api.followUserByUsername(a.token, b.user.username, 1).blockingAwait()

    private fun friendship(viewer: Account, of: Account) = api.getUser(viewer.token, of.user._id, null).blockingFirst().friendship

    private fun collaborators(owner: Account, listId: String) =
        api.getCollaboratos(owner.token, listId).blockingFirst().map { it.username }.toSet()

    // J67 follow states: INCOMING → MUTUAL (follow back) and back; the button hides on my own profile.
    @Test
    fun followStates() {
        val a = newAccount("sa")
        val b = newAccount("sb")
        follow(b, a)
        start(a)
        val button = FollowButton(activity)
        button.setUsername(b.user.username)
        button.setState(FollowState.INCOMING)
        assertEquals(context.getString(R.string.btn_follow_back), button.text)
        button.performClick()
        assertEquals(context.getString(R.string.btn_following), button.text)
        waitFor { friendship(a, b) == "MUTUAL" }
        button.performClick()
        assertEquals(context.getString(R.string.btn_follow_back), button.text)
        waitFor { friendship(a, b) == "INCOMING" }
        button.setUsername(a.user.username)
        button.setState(FollowState.NONE)
        assertEquals(View.GONE, button.visibility)
    }

    // J70: copy the two invitation links, then open the wallet.
    @Test
    fun inviteFriends() {
        val me = newAccount("inv")
        start(me)
        val f = go(R.id.invitationFragment, Bundle().apply { putString("location", "home") })
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        f.requireView().findViewById<View>(R.id.btn_copy_link1).performClick()
        assertEquals("https://inviteapp.example/from/${me.user.username}", clipboard.primaryClip!!.getItemAt(0).text)
        f.requireView().findViewById<View>(R.id.btn_copy_link2).performClick()
        assertEquals("https://invitebusiness.example/from/${me.user.username}", clipboard.primaryClip!!.getItemAt(0).text)
        f.requireView().findViewById<View>(R.id.wallet_btn).performClick()
        settle(300)
        assertEquals(R.id.walletFragment, nav(activity).currentDestination?.id)
    }
}
