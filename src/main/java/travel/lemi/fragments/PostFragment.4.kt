package travel.lemi.fragments

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import travel.lemi.R
import travel.lemi.adapters.FeedItemDelegate
import travel.lemi.adapters.OfferUserListAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.models.ListMeta
import travel.lemi.models.Post
import travel.lemi.util.DeepLinkListener
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.RELOAD_OFFERS
import travel.lemi.util.Shareable
import travel.lemi.util.Slinky
import travel.lemi.util.isConnected
import travel.lemi.util.navigateSafely
import travel.lemi.util.toDp
import travel.lemi.util.toPx

// This file is one part of the PostFragment class and holds its network calls
// and the code that builds the write-up, offers and chips.
// Members used here but declared in other parts of the class:
//   fun onTapTranslate(text: String, target: String, isChecked: Boolean, post: Post, callback: (String) -> Unit)
//   fun onTapTranslationImprovement(originalText: String, translatedText: String)
//   private fun openMap()
//   private fun navigateToList()
//   private fun gotoWebsite(website: String)
//   fun gotoUsername(username: String?)
class PostFragment : Fragment(), FeedItemDelegate, DeepLinkListener {

    companion object

    var mCard: Card? = null
    var mList: LemiList? = null
    private var mMeta: ListMeta? = null
    private var cardOnlyMode: Boolean = false
    private lateinit var viewOfLayout: View
    private val calls = CompositeDisposable()
    private lateinit var offerUserListAdapter: OfferUserListAdapter

    fun getHandoverDetails(id: String, target: String, cardId: String) {
        // Without a token this returns before the spinner is shown, so nothing visible happens.
        val token = Auth.getToken(requireContext()) ?: return
        viewOfLayout.findViewById<ProgressBar>(R.id.postProgressBar).visibility = View.VISIBLE
        Log.e("target", "" + target)
        Log.e("id", "" + id)
        calls.add(
            ApiManager.getHandoverPost(token, target, id, cardId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    viewOfLayout.findViewById<ProgressBar>(R.id.postProgressBar).visibility =
                        View.GONE
                    navigateSafely(
                        findNavController(),
                        PostFragmentDirections.postToWeb(response.url)
                    )
                }, { error ->
                    println(error.message)
                    Toast.makeText(
                        context,
                        getString(R.string.sorry_problem_connecting),
                        Toast.LENGTH_LONG
                    ).show()
                    // The spinner is hidden on failure as well as success, so it never stays up
                    // after the call ends.
                    viewOfLayout.findViewById<ProgressBar>(R.id.postProgressBar).visibility =
                        View.GONE
                })
        )
    }

    private fun bookmarkList(listid: LemiList, isChecked: Boolean) {
        // A missing token or missing connection ends the call before any local state changes.
        val token = Auth.getToken(context) ?: return
        if (!isConnected(requireContext())) {
            Toast.makeText(context, resources.getString(R.string.error_no_internet), Toast.LENGTH_LONG).show()
            return
        }
        // Unbookmarking clears the local flag at once, while bookmarking sets it only after the
        // server accepts. A failed unbookmark therefore still leaves mMeta marked as not
        // bookmarked.
        if (!isChecked) {
            mMeta?.bookmarked = false
        }
        calls.add(
            ApiManager.followList(
                token,
                listid._id,
                if (isChecked) {
                    1
                } else {
                    0
                }
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mMeta?.bookmarked = isChecked
                }, { error ->
                    ExceptionUtil.handleError(error)
                })
        )
    }

    fun shareList(list: Post) {
        Log.e("username--", "" + list.user?.username)
        Log.e("name--", "" + list.user?.name)
        val text = Shareable.relatedlist(list, true)
        val ourlist = list.mine(context)

        // The analytics event name separates sharing your own list from sharing someone else's.
        FindsAnalytics.logEvent(if (ourlist) "share_list_mine" else "share_list_others")

        // The user's own list gets first-person wording. Other lists name the owner by handle.
        val message = if (ourlist) {
            getString(R.string.see_all_the_places_i_posted, list.relatedCollection.title, text)
        } else {
            getString(
                R.string.see_someone_recommendations,
                list.user?.usernameat(),
                list.relatedCollection.title,
                text
            )
        }
        Log.e("message", "" + message)
        val dialog = ShareActionSheetFragment.newInstance(
            false,
            shareListSheetOne(this@PostFragment, message),
            shareListSheetTwo(this@PostFragment, message)
        )
        // When the fragment has no activity, the share sheet is not shown.
        activity?.supportFragmentManager?.let {
            dialog.show(it, dialog.tag)
        }
    }

    private fun getOffer(token: String, userId: String) {
        calls.add(
            ApiManager.getOffer(
                token,
                userId
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result == null || result.size == 0) {
                        viewOfLayout.findViewById<RecyclerView>(R.id.rv_post_offer)
                            .visibility = View.GONE
                    } else {
                        // A new adapter is built on every non-empty response, so offers from an
                        // earlier call are not merged with these.
                        offerUserListAdapter = OfferUserListAdapter(offerSelectionListener(this@PostFragment))
                        offerUserListAdapter.swapData(result)
                        viewOfLayout.findViewById<RecyclerView>(R.id.rv_post_offer).layoutManager =
                            LinearLayoutManager(
                                viewOfLayout.context,
                                LinearLayoutManager.HORIZONTAL,
                                false
                            )

                        viewOfLayout.findViewById<RecyclerView>(R.id.rv_post_offer).adapter =
                            offerUserListAdapter
                        viewOfLayout.findViewById<RecyclerView>(R.id.rv_post_offer).visibility =
                            View.VISIBLE

                        // Scrolls the offer row to the position given by RELOAD_OFFERS after the
                        // data is attached.
                        viewOfLayout.findViewById<RecyclerView>(R.id.rv_post_offer)
                            .scrollToPosition(
                                RELOAD_OFFERS
                            )
                    }
                }, { error ->
                    println(error.message.toString())
                })
        )
    }

    private fun processWriteUp(post: Post) {
        val text = Slinky.process(
            viewOfLayout.findViewById<TextView>(R.id.writeup),
            descTextOne(this@PostFragment),
            descTextTwo(this@PostFragment),
            descTextThree(this@PostFragment),
            descTextFour(this@PostFragment),
            true
        )
        // Whitespace-only output counts as empty and hides the write-up view.
        with(viewOfLayout.findViewById<TextView>(R.id.writeup)) {
            visibility = if (text.trim().isNotEmpty()) {
                View.VISIBLE
            } else View.GONE
        }

        // The improve-translations button gets a click handler only when both the original and the
        // translated write-up exist. Otherwise any earlier listener is left unchanged.
        if (post.writeup != null && post.translatedWriteup != null) {
            // These are read into local vals so the listener uses the pair that was null-checked
            // here, not whatever post holds when the button is tapped.
            val originalText = post.writeup
            val translatedText = post.translatedWriteup

            viewOfLayout.findViewById<Button>(R.id.btn_improve_translations).setOnClickListener {
                onTapTranslationImprovement(originalText!!, translatedText!!)
            }
        }
    }

    // Inflates a chip from the given layout and adds it to the categories chip group.
    private fun dom(displayText: String, chipTag: Any?, layout: Int, clickable: Boolean): Chip {
        // Inflating with a null parent leaves layoutParams unset. The margins are only set after
        // addView, because ChipGroup supplies its own LayoutParams there and the casts below
        // depend on that.
        val chip = layoutInflater.inflate(layout, null, false) as Chip
        chip.tag = chipTag
        chip.text = displayText
        chip.isClickable = clickable
        viewOfLayout.findViewById<ChipGroup>(R.id.categories_chip).addView(chip)
        (chip.layoutParams as ChipGroup.LayoutParams).topMargin = 16.toPx()
        (chip.layoutParams as ChipGroup.LayoutParams).leftMargin = 16.toDp()
        (chip.layoutParams as ChipGroup.LayoutParams).rightMargin = 16.toDp()
        return chip
    }
}
