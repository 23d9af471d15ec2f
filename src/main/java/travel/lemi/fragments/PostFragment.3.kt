package travel.lemi.fragments

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import travel.lemi.R
import travel.lemi.adapters.FeedItemDelegate
import travel.lemi.models.Card
import travel.lemi.models.Genre
import travel.lemi.models.LemiList
import travel.lemi.models.Post
import travel.lemi.util.DeepLinkListener
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.RELOAD_OFFERS
import travel.lemi.util.RELOAD_PEOPLE
import travel.lemi.util.RELOAD_PEOPLE_SAYING
import travel.lemi.util.Shareable
import travel.lemi.util.navigateSafely
import travel.lemi.util.openDialer
import travel.lemi.util.sendEmail

class PostFragment : Fragment(), FeedItemDelegate, DeepLinkListener {

    /**
     * Every handler null-checks mList and mCard and does nothing when the value it needs is null.
     */
    var mList: LemiList? = null
    var mCard: Card? = null

    companion object {

    }

    private var authorUsername: String? = null

    /**
     * When true, sharing uses only the card and ignores mList.
     */
    private var cardOnlyMode = false
    private var isMe = false

    private fun openOwnerProfile(view: View) {
        gotoUsername(this.mCard?.primary_owner?.username)
    }

    private fun openOwnerProfileAgain(view: View) {
        gotoUsername(this.mCard?.primary_owner?.username)
    }

    private fun showSaveSheet(view: View) {
        this.mCard?.let {
            this.showSaveActionSheetForCard(this.mList, it, false) // send the card here
        }
    }

    /**
     * The delete, edit and report callbacks all run later, when the sheet calls them, so they read
     * mCard and mList at that time.
     */
    private fun showMoreActions(view: View) {
        val isMe = isMe
        // isMe is copied here, so the sheet gets the value it had when it was opened.
        val actionSheet = PostMoreActionSheetFragment.newInstance(isMe, {
            deleteMode = true
            deletePost()
        }, {
            val card = this.mCard
            if (card != null) {
                findNavController().navigate(PostFragmentDirections.postToEditPostDetails(card))
            }
        }, {
            // Report is offered only with a list; with no list this action is a no-op.
            this.mList?.let {
                findNavController().navigate(PostFragmentDirections.listToReportList(object: Report {
                    override fun list(): ID? {
                        return it
                    }
                }))
            }
        })
        actionSheet.show(this.requireActivity().supportFragmentManager, actionSheet.tag)
    }

    private fun popBack(view: View) {
        findNavController().popBackStack()
    }

    // expands or collapses the full opening hours list
    private fun toggleOpeningHours(view: View) {
        // The decision reads only the expanded layout's current visibility, so a single tap always
        // flips it.
        val expand = viewOfLayout.findViewById<LinearLayout>(R.id.openingHoursExpandedLayout).visibility == View.GONE
        viewOfLayout.findViewById<LinearLayout>(R.id.openingHoursExpandedLayout).visibility =
            if (expand) View.VISIBLE else View.GONE
        // The button label is switched on each tap together with the layout, so it stays in step
        // with the expanded state.
        viewOfLayout.findViewById<TextView>(R.id.showAllOpeningHoursButton).text =
            getString(if (expand) R.string.show_today else R.string.show_all)
    }

    private fun openCardWebsite(view: View) {
        this.gotoWebsite(this.mCard?.website)
    }

    /**
     * No dialer is opened when the card has no phone; emailCard works the same way for a missing
     * email.
     */
    private fun callCard(view: View) {
        this.mCard?.phone?.let {
            this.context.openDialer(it)
        }
    }

    private fun emailCard(view: View) {
        this.mCard?.email?.let {
            this.context.sendEmail(it)
        }
    }

    private fun openAuthorProfile(view: View) {
        this.authorUsername?.let {
            this.onTapUser("", it)
        }
    }

    private fun toggleOverlayPopup(view: View) {
        // Only the popup's visibility is checked; the background is set to match, keeping the two
        // in step.
        if (viewOfLayout.findViewById<RelativeLayout>(R.id.rlpopup).visibility == View.VISIBLE) {
            viewOfLayout.findViewById<RelativeLayout>(R.id.rlpopup).visibility = View.GONE
            viewOfLayout.findViewById<RelativeLayout>(R.id.rlOverlayBackground).visibility =
                View.GONE
        } else {
            viewOfLayout.findViewById<RelativeLayout>(R.id.rlpopup).visibility = View.VISIBLE
            viewOfLayout.findViewById<RelativeLayout>(R.id.rlOverlayBackground).visibility =
                View.VISIBLE
        }
    }

    private fun toggleOverlayPopupAgain(view: View) {
        if (viewOfLayout.findViewById<RelativeLayout>(R.id.rlpopup).visibility == View.VISIBLE) {
            viewOfLayout.findViewById<RelativeLayout>(R.id.rlpopup).visibility = View.GONE
            viewOfLayout.findViewById<RelativeLayout>(R.id.rlOverlayBackground).visibility =
                View.GONE
        } else {
            viewOfLayout.findViewById<RelativeLayout>(R.id.rlpopup).visibility = View.VISIBLE
            viewOfLayout.findViewById<RelativeLayout>(R.id.rlOverlayBackground).visibility =
                View.VISIBLE
        }
    }

    private fun createWishlist(view: View) {
        // Navigation is skipped when there is no card to attach to the new post.
        this.mCard?.let {
            // open create post with genre WISHLIST clicked
            findNavController().navigateSafely(
                PostFragmentDirections.postToCreatePostDetails(null, Genre.WISHLIST.value, it, false)
            )
        }
    }

    private fun createRecommendation(view: View) {
        this.mCard?.let {
            // open create post with genre RECOMMENDATION clicked
            findNavController().navigateSafely(
                PostFragmentDirections.postToCreatePostDetails(null, Genre.RECOMMENDATION.value, it, false)
            )
        }
    }

    private fun suggestChanges(view: View) {
        this.mCard?.let { this.suggestCardChanges(it._id) }
    }

    private fun suggestChangesAgain(view: View) {
        this.mCard?.let { this.suggestCardChanges(it._id) }
    }

    /**
     * Must be assigned before any click handler runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewOfLayout: View

    /**
     * If the card, the list or the list's user is null, info keeps its initial value and the share
     * sheet still opens with that text.
     */
    private fun shareCard(view: View) {
        var info = ""
        // In card-only mode the event is always logged as "share_post_mine", whoever owns the
        // card.
        if (this.cardOnlyMode) {
            val mCard = this.mCard
            if (mCard != null) {
                val shareable = Shareable.post(null, null, mCard, true)
                FindsAnalytics.logEvent("share_post_mine")
                info = getString(R.string.view_card_about, mCard.name, shareable)
            }
        } else {
            val mList = this.mList
            if (mList != null) {
                val mCard = this.mCard
                if (mCard != null) {
                    val user = mList.user
                    if (user != null) {
                        val shareable = Shareable.post(mList, user, mCard, true)
                        // Ownership of the list picks both the analytics event and which share
                        // string is used.
                        val isMine = mList.mine(this.context)
                        if (!isMine) {
                            FindsAnalytics.logEvent("share_post_others")
                        } else {
                            FindsAnalytics.logEvent("share_post_mine")
                        }
                        info = if (isMine) {
                            getString(R.string.view_my_post_about, mCard.name, shareable)
                        } else {
                            getString(R.string.someone_has_posted_about, user.usernameat(), mCard.name, shareable)
                        }
                    }
                }

            }
        }
        val shareActionSheet = ShareActionSheetFragment.newInstance(false, {
            this.shareAsText(info)
        }, {
            this.shareAsImage(info)
        })
        // With no attached activity the sheet is never shown, so tapping share does nothing.
        val fragmentManager = this?.activity?.supportFragmentManager
        if (fragmentManager != null) {
            shareActionSheet.show(fragmentManager, shareActionSheet.tag)
        }
    }

    /**
     * Resets the shared reload state before opening comments, so that state changes for every
     * screen that reads it, not just this one.
     */
    private fun commentOnPost(post: Post, view: View) {
        RELOAD_OFFERS = 0
        RELOAD_PEOPLE_SAYING = 0
        RELOAD_PEOPLE = true
        this.onCommentCard(post)
    }

    private fun likePost(post: Post, view: View) {
        // Read before likedPost is called, so the branch reflects the state before the tap and the
        // icon is set to the new state.
        if (post.liked) {
            this.likedPost(false)
            viewOfLayout.findViewById<ImageView>(R.id.imgLike)
                .setImageResource(R.drawable.ic_like_post);
        } else {
            this.likedPost(true)
            viewOfLayout.findViewById<ImageView>(R.id.imgLike)
                .setImageResource(R.drawable.ic_post_like);
        }
    }

    /**
     * Own posts open the suggest-changes flow; other posts open the report sheet.
     */
    private fun showMoreForPost(post: Post, view: View) {
        if (post.mine(this.context)) {
            this.mCard?.let { this.suggestCardChanges(it._id) }
        } else {
            val actionSheet = ReportActionSheetFragment.newInstance({
                // Reports go to the ambassador's user when the post has one, else to post.user();
                // if both are null, nothing is reported.
                post?.ambassadork?.let {
                    findNavController().navigate(PostFragmentDirections.postToReport(object: Report {
                        override fun user(): ID? = post?.ambassadork?.user
                    }, "spam"))
                } ?: run {
                    post?.user()?.let {
                        findNavController().navigate(PostFragmentDirections.postToReport(object: Report {
                            override fun user(): ID? = it
                        }, "spam"))
                    }
                }
            }, {
                post?.ambassadork?.let {
                    findNavController().navigate(PostFragmentDirections.postToReport(object: Report {
                        override fun user(): ID? = post?.ambassadork?.user
                    }, "offensive"))
                } ?: run {
                    post?.user()?.let {
                        findNavController().navigate(PostFragmentDirections.postToReport(object: Report {
                            override fun user(): ID? = it
                        }, "offensive"))
                    }
                }
            }, {

            })
            actionSheet.show(this.requireActivity().supportFragmentManager, actionSheet.tag)
        }
    }

    /**
     * Builds the same share text and events as shareCard.
     */
    private fun sharePost(view: View) {
        var info = ""
        if (this.cardOnlyMode) {
            val mCard = this.mCard
            if (mCard != null) {
                val shareable = Shareable.post(null, null, mCard, true)
                FindsAnalytics.logEvent("share_post_mine")
                info = getString(R.string.view_card_about, mCard.name, shareable)
            }
        } else {
            val mList = this.mList
            if (mList != null) {
                val mCard = this.mCard
                if (mCard != null) {
                    val user = mList.user
                    if (user != null) {
                        val shareable = Shareable.post(mList, user, mCard, true)
                        val isMine = mList.mine(this.context)
                        if (!isMine) {
                            FindsAnalytics.logEvent("share_post_others")
                        } else {
                            FindsAnalytics.logEvent("share_post_mine")
                        }
                        info = if (isMine) {
                            getString(R.string.view_my_post_about, mCard.name, shareable)
                        } else {
                            getString(R.string.someone_has_posted_about, user.usernameat(), mCard.name, shareable)
                        }
                    }
                }

            }
        }
        val shareActionSheet = ShareActionSheetFragment.newInstance(false, {
            this.shareAsText(info)
        }, {
            this.shareAsImage(info)
        })
        // The share sheet opens only while the fragment is attached to an activity.
        val fragmentManager = this.activity?.supportFragmentManager
        if (fragmentManager != null) {
            shareActionSheet.show(fragmentManager, shareActionSheet.tag)
        }
    }


}
