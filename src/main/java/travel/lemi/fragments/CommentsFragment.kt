/*
 * Shows the remarks of one list, optionally narrowed to a single card, and lets the signed-in user
 * post, reply to and delete their own remarks. onCreateView reads the navigation arguments, builds
 * the adapter with callbacks for user, link, long-press, reply and card taps, and inflates the
 * layout. setCommentField then wires up the input field and starts the first fetch. Every request
 * runs on the io scheduler, delivers its result on the main thread and is held in one
 * CompositeDisposable that onDestroy clears. After a successful post or delete, the code sets the
 * COMMENTS_TAB and COMMENTS flags and fetches the whole list again, which showResult then filters
 * and scrolls.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.Toast
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_comments.view.*
import travel.lemi.App
import travel.lemi.R
import travel.lemi.activities.MainActivityListener
import travel.lemi.adapters.CommentsAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.api.Identity
import travel.lemi.models.Card
import travel.lemi.models.Remark
import travel.lemi.models.User
import travel.lemi.util.COMMENTS
import travel.lemi.util.COMMENTS_TAB
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.Temple
import travel.lemi.util.hideKeyboard
import travel.lemi.util.isConnected
import travel.lemi.util.navigateSafely
import travel.lemi.util.showKeyboard

class CommentsFragment : Fragment() {

    /**
     * Every subscription is added here so onDestroy can drop them together; clear leaves the
     * container usable for later adds.
     */
    private val calls = CompositeDisposable()
    private lateinit var list: String
    private lateinit var title: String
    /**
     * When null, the screen shows the whole list; when set, showResult keeps only this card's
     * remarks and addComment posts against it.
     */
    private var card: String? = null
    /**
     * When set, showResult scrolls to the last remark with this id instead of to the bottom.
     */
    private var remarkId: String? = null
    private lateinit var viewOfLayout: View
    private lateinit var mAdapter: CommentsAdapter
    /**
     * Set by goReply and cleared by the dismiss button; addComment uses it as the target only when
     * card is null.
     */
    private var cardReplyTo: Card? = null

    override fun onDestroy() {
        calls.clear()
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Falls back to an empty Bundle, so fromBundle is never given a null argument.
        val arguments = arguments ?: Bundle()
        list = CommentsFragmentArgs.fromBundle(arguments).listid
        card = CommentsFragmentArgs.fromBundle(arguments).cardid
        title = CommentsFragmentArgs.fromBundle(arguments).title
        remarkId = CommentsFragmentArgs.fromBundle(arguments).remarkid

        // The last callback reopens this same screen for the tapped card in the same list, with no
        // remark to scroll to; a card with a null name gets an empty title.
        mAdapter = CommentsAdapter(
                card,
                { username: String -> goUser(username) },
                { url: String -> findNavController().navigate(CommentsFragmentDirections.commentsToWeb(url)) },
                { view: View, remark: Remark -> activateLongPress(view, remark) },
                { remark: Remark -> goReply(remark.user, remark.card) },
                { otherCard: Card ->
                    navigateSafely(findNavController(), CommentsFragmentDirections.commentsToComments(otherCard.name ?: "", list, otherCard._id, null))
                }
        )

        (activity as MainActivityListener).updateTitle(title)

        viewOfLayout = inflater.inflate(R.layout.fragment_comments, container, false)
        viewOfLayout.rv.adapter = mAdapter
        viewOfLayout.rv.layoutManager = LinearLayoutManager(context)
        viewOfLayout.rv.setHasFixedSize(true)
        viewOfLayout.rv.setItemViewCacheSize(10)
        // The spinner stays visible until showResult or showError hides it.
        viewOfLayout.loadingSpinner.visibility = View.VISIBLE

        viewOfLayout.send.setOnClickListener { addComment() }

        // This must run after the adapter and layout are set, because it also triggers the first
        // fetch.
        setCommentField()
        return viewOfLayout
    }



    private fun setCommentField() {
        viewOfLayout.textfield.addTextChangedListener( object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Blank counts as empty, so "  " disables send while " a" enables it.
                val enabledWhenTextFilled = !p0.isNullOrBlank()
                viewOfLayout.send.isEnabled = enabledWhenTextFilled
                viewOfLayout.send.setTextColor(ContextCompat.getColor(requireContext(), if (enabledWhenTextFilled)R.color.colorPrimary else R.color.space400))
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

        // send button and reply banner are only shown while the field has focus
        viewOfLayout.textfield.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            viewOfLayout.send.visibility = if (hasFocus) View.VISIBLE else View.GONE
            // The reply banner needs both focus and a chosen reply card; if goReply runs while the
            // field is already focused, the banner waits for the next focus change.
            viewOfLayout.reply_to_place_comment.visibility = if (hasFocus && cardReplyTo != null) View.VISIBLE else View.GONE
        }

        viewOfLayout.action_dismiss.setOnClickListener {
            viewOfLayout.reply_to_place_comment.visibility = View.GONE
            cardReplyTo = null
        }

        // Without a stored personal user the method returns here, so the avatar, the keyboard and
        // the first fetch of remarks are all skipped.
        val user = Auth.userPersonal(context) ?: return
        Temple.loadAvatar(viewOfLayout.avatar, user.picture, requireContext())

        showKeyboard(viewOfLayout)
        getRemarksFromServer()
    }

    private fun goReply(user: User, card: Card?) {
        cardReplyTo = card
        viewOfLayout.tv_place_name.text = card?.name ?: ""
        // Puts the value of user.usernameat() and a space in front of whatever is already typed,
        // then moves the cursor to the end.
        viewOfLayout.textfield.setText("${user.usernameat()} ${viewOfLayout.textfield.text}")
        viewOfLayout.textfield.setSelection(viewOfLayout.textfield.text.length)
    }



    private fun goUser(username: String) {
        // Another user's name opens their user screen; the user's own identity opens the profile,
        // with the flag true only for IS_ME_PERSONAL.
        when (Auth.isMe(App.context, username)) {
            Identity.NOT_ME -> navigateSafely(findNavController(), CommentsFragmentDirections.commentsToUser(username))
            Identity.IS_ME -> navigateSafely(findNavController(), CommentsFragmentDirections.commentsToProfile(false))
            Identity.IS_ME_PERSONAL -> navigateSafely(findNavController(), CommentsFragmentDirections.commentsToProfile(true))
        }
    }


    private fun activateLongPress(v: View, remark: Remark) {
        // Only the author of a remark gets the menu; if there is no signed-in user or the ids
        // differ, a long press does nothing.
        val me = Auth.user(context) ?: return
        if (me._id != remark.user._id) {
            return
        }
        val wrapper = ContextThemeWrapper(context, R.style.PopUpMenu)

        val popup = PopupMenu(wrapper, v)
        popup.menuInflater.inflate(R.menu.comment_action, popup.menu)
        popup.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.action_delete_comment) {
                deleteRemark(remark._id)
            }
            return@setOnMenuItemClickListener false
        }

        popup.show()

    }

    private fun deleteRemark(remarkId: String) {
        // Without a token, nothing is sent and no message is shown.
        val token = Auth.getToken(context) ?: return
        calls.add(ApiManager.deleteRemark(token, list, remarkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.success) {
                        COMMENTS_TAB = true
                        COMMENTS = false
                        // The list is fetched again from the server instead of the item being
                        // removed locally.
                        getRemarksFromServer()
                        showMessage(getString(R.string.delete_comment_success))
                    } else {
                        showMessage(getString(R.string.delete_comment_failure))
                    }
                }, {
                    showMessage(getString(R.string.delete_comment_failure))
                }))
    }

    private fun showMessage(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    private fun getRemarksFromServer() {
        // Without a token, no request is made and the spinner is not hidden.
        val token = Auth.getToken(context) ?: return
        calls.add(ApiManager.getRemarks(token, list)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showResult(it) }, {
                    ExceptionUtil.handleError(it)
                    showError(it.message)
                }))
    }

    private fun addComment() {
        val text = viewOfLayout.textfield.text.toString()
        // Send can be enabled while the field is empty, since the success handler turns it back on
        // after the field was cleared, so this check stops an empty post.
        if (text.isEmpty()) {
            return
        }
        hideKeyboard(viewOfLayout.textfield)
        val token = Auth.getToken(context) ?: return
        // With no connection the typed text stays. Otherwise the field is cleared and send
        // disabled; the watcher re-enables send only once new non-blank text is typed.
        if (!isConnected(requireContext())) {
            Toast.makeText(context, resources.getString(R.string.error_no_internet), Toast.LENGTH_LONG).show()
            return
        }
        // The text is cleared before the request, so a failed post does not restore it.
        viewOfLayout.textfield.setText("")
        viewOfLayout.send.isEnabled = false
        // This screen's own card takes precedence over a reply target; with both null the remark
        // goes to the list itself and is logged as comment_list.
        val target = card ?: cardReplyTo?._id
        FindsAnalytics.logEvent(if (target == null) "comment_list" else "comment_post")

        calls.add(ApiManager.addRemark(token, list, target, text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    COMMENTS_TAB = true
                    COMMENTS = true
                    getRemarksFromServer()
                    // Send is enabled again even though the field is now empty; the isEmpty check
                    // above blocks a blank resend.
                    viewOfLayout.send.isEnabled = true
                }, {
                    ExceptionUtil.handleError(it)
                    showError(it.message)
                    // Send stays disabled until the text watcher sees new non-blank input.
                    viewOfLayout.send.isEnabled = false
                }))
    }

    private fun showError(message: String?) {
        // Only logs the error and hides the spinner; the adapter keeps whatever it last showed.
        Log.e(TAG, message ?: "Unknown error")
        viewOfLayout.loadingSpinner.visibility = View.GONE
    }

    private fun showResult(data: List<Remark>) {

        var newData = data
        // Remarks with no card, or a card with a different id, are dropped when this screen is for
        // one card.
        if (card != null) { //only show comments for this card
            newData = ArrayList()
            for (it in data) {
                if (it.card?._id == card) {
                    newData.add(it)
                }
            }
        }

        viewOfLayout.loadingSpinner.visibility = View.GONE

        mAdapter.swapData(newData)

        if (remarkId != null) {
            // scroll to the requested remark
            val old = mAdapter.currentItems().indexOfLast { it._id == remarkId }
            viewOfLayout.rv.scrollToPosition(old)
        } else {
            // Scrolls to the last item; for an empty result the position passed is -1.
            viewOfLayout.rv.scrollToPosition(newData.size - 1)
        }

    }

    companion object {
        private const val TAG = "CommentsFragment"
        private const val FRAGMENT_DIALOG = "fragment_dialog"
    }

}
