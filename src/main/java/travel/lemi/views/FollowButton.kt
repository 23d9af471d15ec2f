/*
 * A button that shows one of four follow states for one user. A click moves it to the next state
 * right away, tells the caller's listeners, then asks the server to follow or unfollow. setState
 * sets the look and the click action for a state, and callAPI sends the request and reports
 * success through FollowButtonDelegate. Set username before setState, because both the visibility
 * check and the request read it.
 */
package travel.lemi.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.api.Identity
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.isConnected

class FollowButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AppCompatButton(context, attrs, defStyle) {
    /**
     * Collects the subscriptions of the requests started by clicks.
     */
    private val calls: CompositeDisposable = CompositeDisposable()

    var username: String = ""
    var additionalListener: () -> Unit = {}

    /**
     * JvmName avoids a JVM signature clash with the setter the property already generates.
     */
    @JvmName("assignUsername") fun setUsername(value: String) { username = value }

    @JvmName("assignAdditionalListener") fun setAdditionalListener(listener: () -> Unit) { additionalListener = listener }

    /**
     * Each call replaces the click listener, so the button holds one transition at a time. The
     * listener and callback are passed on, so later states keep them.
     */
    fun setState(state: FollowState, listener: (FollowState) -> Unit = {}, callback: FollowButtonDelegate? = null) {
        isAllCaps = false
        // The button is hidden on the user's own profile
        visibility = if (Auth.isMe(context, username) != Identity.NOT_ME) View.GONE else View.VISIBLE
        when (state) {
            // Unfollowing from MUTUAL goes to INCOMING, not NONE, and sends bookmark 0.
            FollowState.MUTUAL -> {
                text = context.getString(R.string.btn_following)
                this.setBackgroundResource(R.drawable.pill_tertiary)
                setTextColor(ContextCompat.getColor(context, R.color.space1000))
                setOnClickListener {
                    setState(FollowState.INCOMING, listener, callback)
                    listener(FollowState.INCOMING)
                    additionalListener()
                    callAPI(0, callback)
                }
            }
            // For example, NONE shows Follow, and a click moves to OUTGOING and sends bookmark 1.
            FollowState.NONE -> {
                text = context.getString(R.string.btn_follow)
                this.setBackgroundResource(R.drawable.pill_secondary)
                setTextColor(ContextCompat.getColor(context, R.color.secondary_text))
                setOnClickListener {
                    setState(FollowState.OUTGOING, listener, callback)
                    listener(FollowState.OUTGOING)
                    additionalListener()
                    callAPI(1, callback)
                }
            }
            FollowState.OUTGOING -> {
                text = context.getString(R.string.btn_following)
                this.setBackgroundResource(R.drawable.pill_tertiary)
                setTextColor(ContextCompat.getColor(context, R.color.space1000))
                setOnClickListener {
                    setState(FollowState.NONE, listener, callback)
                    listener(FollowState.NONE)
                    additionalListener()
                    callAPI(0, callback)
                }
            }
            FollowState.INCOMING -> {
                text = context.getString(R.string.btn_follow_back)
                this.setBackgroundResource(R.drawable.pill_secondary)
                setTextColor(ContextCompat.getColor(context, R.color.secondary_text))
                setOnClickListener {
                    setState(FollowState.MUTUAL, listener, callback)
                    listener(FollowState.MUTUAL)
                    additionalListener()
                    callAPI(1, callback)
                }
            }
        }
    }

    private fun callAPI(bookmark: Int, callback: FollowButtonDelegate?) {
        // When offline, a click shows a toast and sends nothing.
        if (!isConnected(context)) {
            Toast.makeText(context, resources.getString(R.string.error_no_internet), Toast.LENGTH_LONG).show()
            return
        }
        // Without a stored token, the request is dropped without notice.
        val token = Auth.getToken(context) ?: return

        // A bookmark of 1 means follow and 0 means unfollow, matching the logged event names.
        FindsAnalytics.logEvent(if (bookmark == 1) "follow_person" else "unfollow_person")

        // The request runs on the IO scheduler, and the callback runs on the main thread with the
        // same bookmark value.
        calls.add(
            ApiManager.followUserByUsername(token, username, bookmark)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( Action {
                callback?.onSuccess(bookmark)
            }, Consumer {}))
    }
}
