/*
 * Loads the posts for one id taken from the navigation arguments, shows them in a RecyclerView
 * through SimilarPostAdapter, and turns the taps the adapter reports into navigation, sheets,
 * dialogs or API calls. onCreate reads someId and moduleName. onCreateView inflates the layout
 * only once and keeps it, so a later view recreation reuses the same view and only reloads the
 * posts. Each request is an RxJava chain subscribed on the io scheduler, observed on the main
 * thread and added to one CompositeDisposable, which is cleared only in onDestroy. Deep links go
 * through DeepLinkUtil, which calls back into the onLinkType methods here.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.stfalcon.imageviewer.StfalconImageViewer

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlin.math.max

import travel.lemi.R
import travel.lemi.activities.LinkType
import travel.lemi.activities.MainActivity
import travel.lemi.activities.MainActivityListener
import travel.lemi.adapters.FeedItemDelegate
import travel.lemi.adapters.SimilarPostAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.ApiResultModels
import travel.lemi.api.Auth
import travel.lemi.api.Identity
import travel.lemi.models.Card
import travel.lemi.models.Invite
import travel.lemi.models.LemiList
import travel.lemi.models.ListMeta
import travel.lemi.models.ListSettingsMode
import travel.lemi.models.Picture
import travel.lemi.models.Post
import travel.lemi.models.Suggested
import travel.lemi.models.User
import travel.lemi.util.openBrowser
import travel.lemi.util.copyToClipboard
import travel.lemi.util.isConnected
import travel.lemi.util.DeepLinkListener
import travel.lemi.util.DeepLinkUtil
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.sendEmail
import travel.lemi.util.openDialer
import travel.lemi.util.smsIntent
import travel.lemi.util.emailIntent
import travel.lemi.util.navigateSafely
import travel.lemi.util.Shareable
import travel.lemi.util.Temple
import travel.lemi.util.TwoButtonAlert

/**
 * Acts as the adapter's FeedItemDelegate, since the adapter is built with this, and as the
 * DeepLinkListener handed to DeepLinkUtil.
 */
class SeeAllPostFragment : Fragment() , FeedItemDelegate, DeepLinkListener {
    /**
     * Created in the first onCreateView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private  lateinit var mAdapter: SimilarPostAdapter
    /**
     * Outlives view destruction on purpose, and onCreateView uses whether it is initialized to
     * choose between inflating and reusing.
     */
    private lateinit var viewOfLayout: View
    /**
     * Built once with this fragment as the listener, so deep link results come back to the
     * onLinkType callbacks.
     */
    private lateinit var deepLinkUtil: DeepLinkUtil
    /**
     * Set in onCreate and shown as the activity title each time the view is created.
     */
    private lateinit var moduleName: String
    private lateinit var someId: String

    /**
     * Holds every request of this fragment; clear() disposes the current ones while the container
     * stays usable for new ones.
     */
    private val calls = CompositeDisposable()

    companion object {
        private const val TAG = "FeedFragment"
        // Tag for the delete confirmation dialog shown on the child fragment manager.
        private const val FRAGMENT_DIALOG = "dialog_alert"


    }

    /**
     * Only receipt is used, as the list id, with no card to scroll to; a null receipt does
     * nothing.
     */
    override fun onLinkTypeList(type: LinkType, listForComment: LemiList, move_top: Boolean, receipt: String?) {
        if (receipt != null) {
            navigateSafely(
                findNavController(), SeeAllPostFragmentDirections.seeAllPostToList(
                    listId = receipt,
                    scrollToCard = null
                )
            )
        }
    }

    override fun onLinkTypeUnknown(type: LinkType, url: String) {
        if (url.contains("https")) {
            findNavController().navigate(SeeAllPostFragmentDirections.seeAllPostToWeb(url))
        } else {
            openBrowser(activity, url)
        }
    }

    override fun onLinkTypeUsername(username: String) {
        gotoUsername(username)
    }

    /**
     * Shared by username deep links, user taps and profile taps; Auth.isMe decides between another
     * user's page and the own profile, whose flag is true only for IS_ME_PERSONAL.
     */
    private fun gotoUsername(username: String) {
        val isMeResult = Auth.isMe(requireContext(), username)
        when (isMeResult) {
            Identity.NOT_ME -> navigateSafely(
                findNavController(),
                SeeAllPostFragmentDirections.seeAllPostToUser(username)
            )
            Identity.IS_ME -> navigateSafely(
                findNavController(),
                SeeAllPostFragmentDirections.seeAllPostToProfile(false)
            )
            Identity.IS_ME_PERSONAL -> navigateSafely(
                findNavController(),
                SeeAllPostFragmentDirections.seeAllPostToProfile(true)
            )
        }
    }

    /**
     * The post travels as an argument with no card; type and lemiList are not used.
     */
    override fun onLinkTypePost(post: Post, type: LinkType, lemiList: LemiList) {
        navigateSafely(
            findNavController(), SeeAllPostFragmentDirections.seeAllPostToPost(
                post=post,
                card=null
            )
        )
    }

    override fun onLinkTypeCard(card: Card, type: LinkType) {
        navigateSafely(
            findNavController(), SeeAllPostFragmentDirections.seeAllPostToPost(
                null,
                card,
                null,
                false
            )
        )
    }

    /**
     * requireContext throws if the fragment is no longer attached when this is called.
     */
    override fun onNullException() {
        Toast.makeText(
            requireContext(),
            getString(R.string.something_wrong),
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle is replaced by an empty one before the generated args class
        // reads it.
        val args = arguments ?: Bundle()
        someId = SeeAllPostFragmentArgs.fromBundle(args).someId
        moduleName = SeeAllPostFragmentArgs.fromBundle(args).moduleName
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The layout is kept across view recreation; only reload the posts
        if (::viewOfLayout.isInitialized) {
            // A reused view is not given the spinner again; the reload only swaps the list
            // contents.
            getSeeAllPosts(someId)
            return viewOfLayout
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        viewOfLayout = inflater.inflate(R.layout.fragment_see_all_post, container, false)
        deepLinkUtil = DeepLinkUtil(requireContext(), this)
        val linearLayoutManager = LinearLayoutManager(context)

        viewOfLayout.findViewById<RecyclerView>(R.id.rv).layoutManager  = linearLayoutManager
        // With no item animator, the full notifyDataSetChanged refreshes used here rebind rows
        // without change animations.
        viewOfLayout.findViewById<RecyclerView>(R.id.rv).itemAnimator = null
        mAdapter = SimilarPostAdapter(this)
        viewOfLayout.findViewById<RecyclerView>(R.id.rv).adapter = mAdapter

        // activity!! relies on onCreateView running only while the fragment is attached.
        val dividerItemDecoration = DividerItemDecoration(
            activity!!,
            linearLayoutManager.orientation
        )
        viewOfLayout.findViewById<RecyclerView>(R.id.rv).addItemDecoration(dividerItemDecoration)
        // Stays visible until getSeeAllPosts gets a success or an error; both paths hide it.
        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE
        getSeeAllPosts(someId)
        return viewOfLayout
    }

    override fun onDestroy() {
        // Requests are disposed only here, so responses that arrive after the view is destroyed
        // still run against the kept viewOfLayout.
        calls.clear()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivityListener).updateTitle(moduleName)
    }

    /**
     * Offline: a long toast and no request, and the spinner keeps its current state. With no token
     * it returns silently. Otherwise it fetches the posts, hides the spinner on either outcome and
     * fills the adapter or reports the error.
     */
    private fun getSeeAllPosts(someId: String) {
        val context = requireContext()
        if (!isConnected(context)) {
            Toast.makeText(
                context,
                resources.getString(R.string.error_no_internet),
                Toast.LENGTH_LONG
            ).show()
            return
        }
        val token = Auth.getToken(context) ?: return

        calls.add(
            ApiManager.getSeeAllPosts(token, someId)

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ receivedItems ->
                    viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                    mAdapter.submitList(receivedItems)
                    // Rebinds every row after the new items are handed to the adapter.
                    mAdapter.notifyDataSetChanged()
                }, { e ->
                    viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                    ExceptionUtil.handleError(e)
                    showError(e.message)
                })
        )
    }
    /**
     * The message may be null when the throwable carries none.
     */
    private fun showError(message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /**
     * The list argument is unused; the collection is fetched again by the post's collection id. If
     * the fetched cards contain the post's card, both related fields are refreshed and the list
     * opens; if not, nothing visible happens. relatedCollection and relatedCard must be non-null
     * or the !! throws.
     */
    override fun onTapList(list: LemiList, post: Post) {
        val token = Auth.getToken(context) ?: return
        calls.add(
            ApiManager.getCollection(token, post.relatedCollection!!._id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ meLists ->
                    post.relatedCollection = meLists
                    meLists.cards?.firstOrNull { it._id == post.relatedCard!!._id }?.let { card->
                        post.relatedCard = card
                        navigateSafely(findNavController(), SeeAllPostFragmentDirections.seeAllPostToList(listId = meLists._id,scrollToCard = null))
                    }
                }, { e ->
                    showError(e.message)
                })
        )
    }

    /**
     * With scrollInList the list opens scrolled to the post's card; otherwise the collection and
     * its meta are fetched first so a full post screen can be built.
     */
    override fun onTapPost(post: Post, scrollInList: Boolean) {
        if (scrollInList) {
            navigateSafely(
                findNavController(), SeeAllPostFragmentDirections.seeAllPostToList(
                    listId = post.relatedCollection!!._id,
                    scrollToCard = post.relatedCard!!._id
                )
            )
        } else {
            getCollection(
                post.relatedCollection!!._id,
                post.relatedCard!!._id
            )
        }
    }
    /**
     * Chains two requests: the collection, then its meta. Only after both succeed does
     * navigateToPost run, and a failure at either step shows a toast. With goToOnlyList the meta
     * request is skipped and the list opens directly.
     */
    private fun getCollection(collectionId: String, cardId: String, goToOnlyList: Boolean = false) {
        val token = Auth.getToken(context) ?: return
        calls.add(
            ApiManager.getCollection(token, collectionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ meLists ->
                    if (goToOnlyList) {
                        navigateSafely(
                            findNavController(),
                            SeeAllPostFragmentDirections.seeAllPostToList(
                                listId = meLists._id,
                                scrollToCard = null
                            )
                        )
                        return@subscribe
                    }
                    // When cards is null the result is null and navigateToPost later returns
                    // without navigating; when cards exist but none has cardId, first throws
                    // NoSuchElementException.
                    val card =
                        meLists.cards?.first { it._id == cardId }
                    // The nested request goes into the same container, so onDestroy disposes it
                    // too.
                    calls.add(
                        ApiManager.getCollectionMeta(token, collectionId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ meListsMetaPost ->
                                navigateToPost(
                                    card,
                                    meLists,
                                    meListsMetaPost
                                )
                            }, { e ->
                                showError(e.message)
                            })
                    )

                }, { e ->
                    showError(e.message)
                })
        )
    }

    /**
     * Builds the post from the card plus the fetched collection and meta; a null card means no
     * navigation.
     */
    private fun navigateToPost(card: Card?, collection: LemiList, listMetaPost: ListMeta) {

        if (card == null) {
            return
        }

        val post = card.toPost(collection, listMetaPost)

        navigateSafely(
            findNavController(), SeeAllPostFragmentDirections.seeAllPostToPost(
                post=post
            )
        )
    }

    /**
     * user_id is ignored; navigation is by username only.
     */
    override fun onTapUser(user_id: String, username: String) {
        gotoUsername(username)
    }

    override fun onTapLink(webLink: String) {
        // Links not starting with "https://" are not opened directly. The user must first confirm
        // opening them in the external browser, and cancel does nothing.
        if (webLink.startsWith("https://", ignoreCase = true)) {
            // Uses navigate directly rather than navigateSafely, unlike most destinations here.
            findNavController().navigate(SeeAllPostFragmentDirections.seeAllPostToWeb(url = webLink))
        } else {
            // Title and dialog tag are both empty strings; the first button is cancel with an
            // empty action, the second opens the external browser.
            TwoButtonAlert.newInstance(
                "",
                getString(R.string.cannot_open_link),
                getString(R.string.cancel), {}, getString(R.string.external_browser), {
                    openBrowser(activity, webLink)
                }
            ).show(requireActivity().supportFragmentManager, "")
        }
    }

    override fun onTapDeepLink(deepLink: String) {
        // DeepLinkUtil resolves the link and reports back through the onLinkType callbacks of this
        // fragment.
        deepLinkUtil.callDeepLink(deepLink)
    }

    /**
     * Updates the post before the request. The count is clamped at zero, so unliking with
     * num_likes 0 gives max(0, -1) = 0. With no token it returns and the local change stays. On
     * success the server count replaces the local one without a rebind. On failure both saved
     * values are restored and the whole list rebinds.
     */
    override fun onLikeCard(post: Post, card: Card, doLike: Boolean, position: Int, isReshared: Boolean) {
        val previousLiked = post.liked
        val previousLikes = post.num_likes
        var likeCount = max(0, post.num_likes + if (doLike) 1 else -1)
        post.liked = doLike
        post.num_likes = likeCount

        val token = Auth.getToken(context)
        if (token == null) {
            return
        }
        // relatedCollection!! here throws before any request is sent if the post has no
        // collection.
        Log.i(TAG, "${if (doLike) "liking" else "unliking"} post ${card._id} in collection ${post.relatedCollection!!._id}")
        FindsAnalytics.logEvent("like_post")

        calls.add(
            ApiManager.likePost(token, post.relatedCollection!!._id, card._id, if (doLike) 1 else 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ s: ApiResultModels.NumLikesResult ->
                    post.num_likes = s.num_likes
                }, { e ->
                    ExceptionUtil.handleError(e)
                    println(e.message)
                    post.liked = previousLiked
                    post.num_likes = previousLikes
                    mAdapter.notifyDataSetChanged()
                })
        )
    }

    /**
     * The post's author, possibly null, becomes the user of the share link; autoTap is false.
     */
    override fun onSaveCard(lemiList: LemiList, post: Post, card: Card) {
        showSaveActionSheetForCard(lemiList, card, false, post.user)
    }

    /**
     * Opens the save sheet for this card. Saving to a list or adding one shows a "saved in" toast
     * with the list title, and every path except onTapAdd refreshes the user through getMe.
     * onTapAdd opens list settings to create a list and add this card to it.
     */
    private fun showSaveActionSheetForCard(list: LemiList, card: Card, autoTap: Boolean, user: User?) {
        val shareable = Shareable.post(list,user=user, card, false)
        val bottomSheet = AddOverlayFragment.newInstance(
            list,
            card,
            mode = 2,
            autoTap=autoTap,
            onTapList={ list ->
                Toast.makeText(getContext(), getString(R.string.saved_in,list.title), Toast.LENGTH_LONG).show()
                getMe()
            },
            onDeletePost = {
                getMe()
            },
            onTapAdd={ navigateSafely(findNavController(), SeeAllPostFragmentDirections.seeAllPostToListSettings(
                mode= ListSettingsMode.CREATE_AND_ADD_CARD, cardID = card._id
            ))},
            onAddToListSuccess = {list ->
                Toast.makeText(getContext(), getString(R.string.saved_in, list.title), Toast.LENGTH_LONG).show()
                getMe()
            },
            sourceLink=shareable
        )
        // The sheet is shown on the activity's fragment manager, not this fragment's child
        // manager.
        bottomSheet.show(
            requireActivity().supportFragmentManager,
            bottomSheet.tag
        )
    }

    /**
     * Refreshes the signed-in user so Auth's stored lists match the server after a save or delete;
     * it uses the same offline and missing-token guards as getSeeAllPosts.
     */
    private fun getMe(){
        val context = requireContext()
        if (!isConnected(context)) {
            Toast.makeText(context, resources.getString(R.string.error_no_internet), Toast.LENGTH_LONG).show()
            return
        }
        val token = Auth.getToken(context) ?: return
        calls.add(
            ApiManager.getMe(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ meResult ->
                    renderUser(meResult)
                }, { e ->
                    ExceptionUtil.handleError(e)
                    showError(e.message)
                })
        )
    }
    private fun renderUser(result: User) {
        // A user without collections stores an empty list rather than null.
        Auth.setLists(result.collections ?: emptyList())
        // The rebind is queued on the RecyclerView's message queue instead of running inside the
        // response callback.
        viewOfLayout.findViewById<RecyclerView>(R.id.rv).post {
            mAdapter.notifyDataSetChanged()
        }
    }
    /**
     * Falls back to an empty title when the card has no name; the third argument is the card id,
     * passed by position.
     */
    override fun onCommentCard(post: Post) {
        navigateSafely(
            findNavController(), SeeAllPostFragmentDirections.seeAllPostToComments(
                title = post.relatedCard!!.name?:"",
                listid = post.relatedCollection!!._id,
                post.relatedCard!!._id,
            )
        )
    }

    /**
     * A post without a user shares nothing. Whether the collection is mine picks both the
     * analytics event and the wording. The message is built once and used by both the copy and the
     * share option.
     */
    override fun onShareCard(post: Post) {
        val user = post.user ?: return
        val shareable =
            Shareable.post(post.relatedCollection!!, user, post.relatedCard!!, true)
        val isMine = post.relatedCollection!!.mine(requireContext())
        FindsAnalytics.logEvent(if (isMine) "share_post_mine" else "share_post_others")
        val shareMessage = if (isMine) {
            getString(R.string.view_my_post_about, post.relatedCard!!.name, shareable)
        } else {
            getString(
                R.string.someone_has_posted_about,
                user.usernameat(),
                post.relatedCard!!.name,
                shareable
            )
        }
        val fragment = ShareActionSheetFragment.newInstance(
            onCopyLink={
                context?.let { context ->
                    copyToClipboard(context, shareMessage)
                    Toast.makeText(
                        context,
                        getString(R.string.link_copied),
                        Toast.LENGTH_LONG
                    ).show()
                }
            },
            onShare={
                activity?.let {
                    // Opens the system chooser with the message as plain text.
                    ShareCompat.IntentBuilder(it)
                        .setType("text/plain")
                        .setChooserTitle(getString(R.string.share_post))
                        .setText(shareMessage)
                        .startChooser()
                }
            }
        )
        activity?.let {
            fragment.show(it.supportFragmentManager, fragment.tag)
        }
    }

    /**
     * Each choice sends a reason text that names the card, reported against the post's collection.
     */
    override fun onTapReport(post: Post) {

        val fragment = ReportActionSheetFragment.newInstance(
        onTapSpam ={

            report("spam for card ${post.relatedCard!!.name}",post.relatedCollection!!)

        },
        onTapInappropriate = {
            report("inappropriate for card ${post.relatedCard!!.name}",post.relatedCollection!!)
        }
        )
        fragment.show(requireActivity().supportFragmentManager, fragment.tag)
    }

    /**
     * A success shows a short confirmation; a failure shows the error message, or a fixed text
     * when the message is null.
     */
    private fun report(reason: String, list: LemiList) {
        val token = Auth.getToken(requireContext()) ?: return
        calls.add(
            ApiManager.report(token, list._id, reason)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Toast.makeText(requireContext(), getString(R.string.report_submitted), Toast.LENGTH_SHORT).show()
                }, { e ->
                    Toast.makeText(requireContext(), e.message ?: getString(R.string.report_submission_failed), Toast.LENGTH_SHORT).show()
                })
        )
    }

    /**
     * Edit refetches the post's collection through the two-argument getCollection; delete asks for
     * confirmation first, and only the delete button sends the request.
     */
    override fun onTapEditPost(post: Post) {
        val postActionSheet = PostActionSheetFragment.newInstance(
            onTapEdit = {
                getCollection(
                    post.relatedCollection!!._id,
                    post
                )
            },
            onTapDelete={
                TwoButtonAlert.newInstance(
                    getString(R.string.delete_post_confirmation_title),
                    getString(R.string.delete_post_confirmation_message),
                    getString(R.string.delete),
                    {
                        deleteCard(post)
                    },
                    getString(R.string.cancel),
                    {}
                ).show(childFragmentManager, FRAGMENT_DIALOG)
            }
        )
        postActionSheet.show(requireActivity().supportFragmentManager, postActionSheet.tag)
    }

    /**
     * On success the whole post list is reloaded for the same someId; a failure is only passed to
     * ExceptionUtil with no toast.
     */
    fun deleteCard(post: Post) {
        val token = Auth.getToken(context) ?: return
        val collection = post.relatedCollection!!
        val card = post.relatedCard!!
        calls.add(
            ApiManager.deleteCard(token, collection._id, card._id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.i(TAG, "Card deleted ${card.name}")
                    getSeeAllPosts(someId)

                }, { e: Throwable ->
                    ExceptionUtil.handleError(e)
                })
        )
    }
    /**
     * Replaces post.relatedCollection with the fetched copy and does not navigate; if no card
     * matches the post's card id, first throws NoSuchElementException.
     */
    private fun getCollection(collectionId: String, post: Post) {
        val token = Auth.getToken(context) ?: return
        calls.add(
            ApiManager.getCollection(token, collectionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ meLists ->

                    post.relatedCollection = meLists
                    meLists.cards?.first{it._id == post.relatedCard!!._id}

                }, { e ->
                    showError(e.message)
                })
        )
    }

    override fun onTapSeeAllSuggested() {
        // Opens search with the "people" argument.
        navigateSafely(findNavController(), SeeAllPostFragmentDirections.seeAllPostToSearch("people"))
    }

    /**
     * A phone number wins over an email, and only the first entry of each is used; an invite with
     * neither does nothing.
     */
    override fun onTapInviteUser(invite: Invite) {
        if (invite.phones.isNotEmpty()) {
            smsIntent(requireActivity(),number = invite.phones[0], shareMessage = "Invite to Lemi")
        } else if (invite.emails.isNotEmpty()) {
            emailIntent(requireActivity(),email = invite.emails[0], shareMessage = "Invite to Lemi")
        }
    }

    /**
     * Success has no visible effect here, and the suggestion is not removed from the adapter.
     */
    override fun onSuggestedCancel(suggested: Suggested) {
        val token = Auth.getToken(context) ?: return
        calls.add(
            ApiManager.removeSuggested(token,suggested._id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                }, { e ->
                    ExceptionUtil.handleError(e)
                })
        )
    }

    /**
     * Shows the photos full screen from startPosition, loading each image through
     * Temple.loadPicture at 1080 by 810 with the placeholder drawable.
     */
    override fun onTapPhotos(startPosition: Int, photos: List<Picture>) {
        StfalconImageViewer.Builder<Picture>(
            requireContext(),
            photos
        ) { view, image ->
            Temple.loadPicture(
                view.context,
                view,
                image,
                1080,
                810,
                0,
                ContextCompat.getDrawable(view.context, R.drawable.placeholder),
                false,
                0,
                true
            )
        }.withStartPosition(startPosition).show()
    }

    override fun onTapViewProfile(userId: String, username: String) {
        gotoUsername(username)
    }

    override fun onLinkTypeProducts(id: String, userid: String, type: LinkType) {

    }

    override fun onTapCoupon(couponId: String) {
    }

    override fun onTapProduct(productId: String) {
    }

    override fun onCheckRates(card: Card) {
        // bookingUrl!! throws NullPointerException if the card has no booking URL.
        val url: String = card.bookingUrl!!
        navigateSafely(findNavController(), SeeAllPostFragmentDirections.seeAllPostToBooking(url))
    }
    override fun onTapFollowButton() {
        (activity as MainActivity).didTapFollowUser = true
    }
    override fun onTapEmail(emailAddress: String) {
        sendEmail(context, emailAddress)
    }

    override fun onTapMobile(phoneNumber: String) {
        openDialer(context, phoneNumber)
    }

    /**
     * When checked, requests a translation of text into target, stores it on the post and passes
     * it to the callback; a failure shows a fixed message and never calls the callback. When
     * unchecked, it clears the stored translation and hands back the original writeup with no
     * request.
     */
    override fun onTapTranslate(
        text: String,
        target: String,
        isChecked: Boolean,
        post: Post,
        callback: (String?) -> Unit
    ) {
        if (isChecked) {
            calls.add(
                ApiManager.translate(text, target)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        post.translatedWriteup = result.result
                        callback(result.result)
                    }, { e ->
                        showError("Translation failed")
                    })
            )
        } else {
            post.translatedWriteup = null
            callback(post.writeup)
        }
    }

    /**
     * Opens the improvement screen with the original text and the current translation.
     */
    override fun onTapTranslationImprovement(originalText: String, translatedText: String) {
        navigateSafely(
            findNavController(),
            SeeAllPostFragmentDirections.seeAllPostToTranslationImprovement(originalText, translatedText)
        )
    }
}
