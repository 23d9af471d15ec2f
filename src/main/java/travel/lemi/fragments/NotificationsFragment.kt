/*
 * Shows the signed-in user's notifications in a swipe-to-refresh list and turns taps on them into
 * navigation. onCreateView inflates the layout, wires the adapter and refresh listener, and starts
 * the first fetch. Each request runs on the io scheduler and returns on the main thread to
 * showResult or showError, both of which stop the spinner. While the fragment is resumed, a local
 * NOTIFICATION_RECEIVED broadcast triggers a refetch. All requests share one CompositeDisposable,
 * and swipeContainer and viewOfLayout must be set in onCreateView before any callback touches
 * them.
 */
package travel.lemi.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.fragment_notifications.view.*
import travel.lemi.App
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.adapters.NotificationsAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.api.Identity
import travel.lemi.models.Notification
import travel.lemi.models.NotificationAction
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.navigateSafely

class NotificationsFragment : Fragment() {

    private val calls = CompositeDisposable()
    /**
     * The adapter gets six callbacks in this order: an item tap dispatched on its action, a tap on
     * a username, a web link, a follow tap recorded on MainActivity, the invitation entry and a
     * gem claim carrying text, gem count and id.
     */
    private val mAdapter = NotificationsAdapter(
            {
                when (it.action) {
                    NotificationAction.User -> goUser(it.relatedUser?.username)
                    NotificationAction.UserBookmark -> goUser(it.relatedUser?.username)
                    // A missing relatedCollection is passed on as an empty string, not as null.
                    NotificationAction.List -> goList(it.relatedCollection ?: "")
                    NotificationAction.Comment -> goComment(it.relatedCollection ?: "", it.relatedRemark)
                    NotificationAction.Post -> goPost(it.relatedCollection ?: "", it.relatedCard ?: "")
                    NotificationAction.CardComment -> goPostComments(it.relatedCollection ?: "", it.relatedCard ?: "", it.relatedRemark)
                    NotificationAction.Coupon -> goCoupons()
                    NotificationAction.Wallet -> goWallet()
                    else -> {}
                }
            },
            { _, username -> goUser(username) },
            { findNavController().navigate(NotificationsFragmentDirections.notificationsToWeb(it)) },
            { (activity as MainActivity).didTapFollowUser = true },
            { navigateSafely(findNavController(), NotificationsFragmentDirections.notificationsToInvitation("notifications")) },
            { text, gems, id ->
                claimGems(text, gems, id)
            }
    )

    /**
     * Shared by goPostComments and goComment, so a card lookup and a collection lookup also block
     * each other.
     */
    private var isGetCollectionInvoked = false
    private lateinit var viewOfLayout: View

    private lateinit var swipeContainer: SwipeRefreshLayout

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).setSelectedTabPosition(0)
    }

    private fun goPostComments(list: String, card: String, remarkId: String? = null) {
        // Without a stored token the tap is ignored and neither the flag nor the spinner changes.
        val token = Auth.getToken(context) ?: return
        // Only one card or collection lookup runs at a time. The flag is set here and cleared in
        // onCreateView or when a lookup fails, so later taps are ignored until then.
        if (isGetCollectionInvoked) return
        isGetCollectionInvoked = true
        swipeContainer.isRefreshing = true
        calls.add(
                ApiManager.getCardDetails(token, card)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { it ->
                                    swipeContainer.isRefreshing = false
                                    // A card with no name opens the comments screen with an empty
                                    // title.
                                    val title = it.name
                                    navigateSafely(findNavController(), NotificationsFragmentDirections.notificationsToComments(
                                            title ?: "",
                                            list,
                                            card,
                                            remarkId
                                    ))
                                },
                                {
                                    // Only the failure path clears the flag here, so the user can
                                    // tap again after an error.
                                    isGetCollectionInvoked = false
                                    swipeContainer.isRefreshing = false
                                    showError(it)
                                }
                        )
        )
    }

    /**
     * Asks the server to claim the gems with this id; the popup appears only after the claim
     * succeeds, and a failure goes to showError.
     */
    private fun claimGems(text: String, gems: Int, id: String) {
        val token = Auth.getToken(context) ?: return
        calls.add(
                ApiManager.claimGems(token, id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    showPopUp(text, gems)
                                },
                                {
                                    showError(it)
                                }
                        )
        )
    }

    private fun showPopUp(text: String, gems: Int) {
        // The first callback dismisses the dialog and opens the wallet, and the second reloads the
        // list so it reflects the claim before dismissing.
        val dialog = GemsOverlayFragment.newInstance(text, gems, {
            it.dismiss()
            navigateSafely(
                    findNavController(),
                    NotificationsFragmentDirections.notificationsToWallet()
            )
        }, {
            getNotifications()
            it.dismiss()
        })

        // Schedule a task to execute after a delay
        val delayMillis: Long = 250
        // Each popup creates its own non-daemon Timer thread, and cancelling it inside run ends
        // that thread after its single 250 ms run.
        val timer = Timer("Delay", false)
        timer.schedule(object : TimerTask() {
            override fun run() {
                timer.cancel()
                // TimerTask runs off the main thread, so the dialog is shown through
                // runOnUiThread; if the fragment has lost its activity by then, nothing is shown.
                activity?.runOnUiThread {
                    // Showing a dialog commits a fragment transaction, which throws once state is
                    // saved, so the popup is dropped if the fragment was detached or stopped
                    // during the delay.
                    if (isAdded && !isStateSaved) {
                        dialog.show(childFragmentManager, FRAGMENT_DIALOG)
                    }
                }
            }
        }, delayMillis)
    }

    private fun goPost(list: String, card: String) {
        navigateSafely(findNavController(), NotificationsFragmentDirections.notificationsToList(list, card, false, null, null))
    }

    override fun onDestroy() {
        // clear disposes every request still in flight so none of their callbacks run later, and
        // it leaves the container usable, unlike dispose.
        calls.clear()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        activity?.let {
            // Registered here and unregistered in onPause, so broadcasts refresh the list only
            // while the fragment is in the foreground and each registration has exactly one
            // matching removal.
            LocalBroadcastManager.getInstance(it).registerReceiver(
                    mNotificationBroadcastReceiver, IntentFilter(App.NOTIFICATION_RECEIVED)
            )
        }
    }

    override fun onPause() {
        super.onPause()
        activity?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(mNotificationBroadcastReceiver)
        }
    }

    private fun goComment(list: String?, remarkId: String? = null) {
        // Unlike goPostComments, this lookup starts from the collection id and passes no card to
        // the comments screen.
        if (list == null) return
        val token = Auth.getToken(context) ?: return
        if (isGetCollectionInvoked) return
        isGetCollectionInvoked = true
        swipeContainer.isRefreshing = true
        calls.add(
                ApiManager.getCollection(token, list)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    swipeContainer.isRefreshing = false
                                    // The comments screen gets the fetched collection's title and
                                    // _id rather than the id from the notification.
                                    navigateSafely(findNavController(), NotificationsFragmentDirections.notificationsToComments(
                                            it.title,
                                            it._id,
                                            null,
                                            remarkId
                                    ))
                                },
                                {
                                    isGetCollectionInvoked = false
                                    swipeContainer.isRefreshing = false
                                    showError(it)
                                }
                        )
        )
    }

    private fun goList(list: String?) {
        if (list == null) return
        navigateSafely(findNavController(), NotificationsFragmentDirections.notificationsToList(list, null, false, null, null))
    }

    private fun goUser(username: String?) {
        if (username == null) return
        // Any Identity value other than the three listed leads nowhere.
        when (Auth.isMe(requireContext(), username)) {
            Identity.NOT_ME -> navigateSafely(findNavController(), NotificationsFragmentDirections.notificationsToUser(username))
            Identity.IS_ME -> navigateSafely(findNavController(), NotificationsFragmentDirections.notificationsToProfile(false))
            Identity.IS_ME_PERSONAL -> navigateSafely(findNavController(), NotificationsFragmentDirections.notificationsToProfile(true))
            else -> { }
        }
    }

    private fun goCoupons() {
        // Passes 1 to the wallet destination, whereas goWallet uses its default argument.
        navigateSafely(findNavController(), NotificationsFragmentDirections.notificationsToWallet(1))
    }

    private fun goWallet() {
        navigateSafely(findNavController(), NotificationsFragmentDirections.notificationsToWallet())
    }

    private val mNotificationBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The filter already limits deliveries to this action; the check repeats it inside the
            // receiver.
            if (intent.action == App.NOTIFICATION_RECEIVED) {
                getNotifications()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewOfLayout = inflater.inflate(R.layout.fragment_notifications, container, false)
        // Each new view resets the lookup lock, so after returning from a screen opened by
        // goComment or goPostComments, taps work again.
        isGetCollectionInvoked = false
        viewOfLayout.rv.adapter = mAdapter
        viewOfLayout.rv.layoutManager = LinearLayoutManager(context)
        // Keeps up to 10 off-screen rows bound before handing them to the recycled pool.
        viewOfLayout.rv.setItemViewCacheSize(10)
        swipeContainer = viewOfLayout.swipe_container
        swipeContainer.setColorSchemeResources(R.color.colorPrimary)
        swipeContainer.setOnRefreshListener {
            swipeContainer.isRefreshing = true
            getNotifications()
        }
        // Posted so the spinner is switched on after the view is attached and laid out, not while
        // it is still being inflated.
        swipeContainer.post {
            swipeContainer.isRefreshing = true
        }
        FindsAnalytics.logEvent("view_inbox_notifications")

        getNotifications()
        return viewOfLayout
    }

    private fun getNotifications() {
        // Without a token no request is made, and neither showResult nor showError runs.
        val token = Auth.getToken(context) ?: return
        calls.add(
                ApiManager.getNotifications(token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { showResult(it) },
                                { showError(it) }
                        )
        )
    }

    private fun showError(error: Throwable) {
        swipeContainer.isRefreshing = false
        ExceptionUtil.handleError(error)
    }

    private fun showResult(it: List<Notification>) {
        swipeContainer.isRefreshing = false
        // Read before the update below, so the adapter receives the previous watermark, not the
        // one that covers this list.
        val notificationTime = Auth.getNotificationTime(context)
        Log.e("time", "$notificationTime")
        // The empty-state label is visible only when the server returns no notifications.
        viewOfLayout.tv_empty.visibility = if (it.isNotEmpty()) View.GONE else View.VISIBLE
        mAdapter.swapData(it, notificationTime)
        if (it.isNotEmpty()) {
            // maxOf throws on an empty list, which is why this block runs only for a non-empty
            // result.
            val d = it.maxOf { note -> note.created }
            // Stores one millisecond past the newest creation time; for example, if the newest
            // created time is 1000 ms, 1001 is saved.
            context?.let { Auth.updateNotificationTime(it, d.time + 1) }
        }
        (activity as MainActivity).parseNotificationsList(it)
    }

    companion object {
        /**
         * Public constant; the dialog tag below is private and identifies the gems popup in
         * childFragmentManager.
         */
        const val TAG = "NotificationsFragment"
        private const val FRAGMENT_DIALOG = "dialog_alert"
    }
}
