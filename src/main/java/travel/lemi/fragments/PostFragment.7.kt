package travel.lemi.fragments

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import travel.lemi.R
import travel.lemi.activities.LinkType
import travel.lemi.adapters.FeedItemDelegate
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.Card
import travel.lemi.models.Genre
import travel.lemi.models.Invite
import travel.lemi.models.LemiList
import travel.lemi.models.ListMeta
import travel.lemi.models.Post
import travel.lemi.models.Suggested
import travel.lemi.util.DeepLinkListener
import travel.lemi.util.DeepLinkUtil
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.Shareable
import travel.lemi.util.TwoButtonAlert
import travel.lemi.util.navigateSafely

class PostFragment : Fragment(), FeedItemDelegate, DeepLinkListener {

    companion object {
        const val TAG = "PostFragment"
    }

    private lateinit var deepLinkUtil: DeepLinkUtil
    private val calls: CompositeDisposable = CompositeDisposable()

    override fun onTapUser(user_id: String, username: String) {
        gotoUsername(username)
    }

    override fun onTapLink(webLink: String) {
        // Only https links open in the in-app browser; others are offered to an external one
        if (webLink.contains("https")) {
            findNavController().navigate(PostFragmentDirections.postToWeb(webLink))
        } else {
            val title = ""
            val message = getString(R.string.cannot_open_link)
            val negative = getString(R.string.cancel)
            val positive = getString(R.string.external_browser)
            val alert = TwoButtonAlert.newInstance(
                    title,
                    message,
                    negative,
                    {},
                    positive,
                    { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webLink))) })
            alert.show(requireActivity().supportFragmentManager, "")
        }
    }

    override fun onTapDeepLink(deepLink: String) {
        deepLinkUtil.callDeepLink(deepLink)
    }

    override fun onCheckRates(card: Card) {

    }

    override fun onLinkTypeProducts(id: String, userid: String, type: LinkType) {

    }

    override fun onShareCard(post: Post) {

    }

    override fun onTapReport(post: Post) {

    }

    override fun onSuggestedCancel(suggested: Suggested) {

    }

    override fun onTapInviteUser(invite: Invite) {

    }

    override fun onTapViewProfile(userId: String, username: String) {

    }

    override fun onTapProduct(productId: String) {

    }

    override fun onTapEditPost(post: Post) {

    }

    override fun onTapSeeAllSuggested() {

    }

    override fun onTapCoupon(couponId: String) {

    }

    /**
     * Reports errors from loading a tapped post.
     */
    private val onTapPostError = Consumer<Throwable> {
        ExceptionUtil.handleError(it)
    }

    fun getCollection(listId: String, post: Post) {
        // Without a token no request is made and nothing happens.
        Auth.getToken(context)?.let {
            calls.add(ApiManager.getCollection(it, listId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe (
                            {
                                // The fetched collection replaces the post's collection before the
                                // card lookup, so it is kept even when no matching card is found.
                                post.relatedCollection = it
                                // The first card whose id matches the post's card is used; if the
                                // collection has no cards, the subscriber returns without
                                // navigating.
                                val listCard = it.cards?.first { card -> card._id == post.relatedCard._id }
                                listCard?.let {
                                    post.relatedCard = listCard
                                } ?: return@subscribe

                                // A missing genre becomes the string "null" and falls through to
                                // recommendation, like any value other than wishlist or memory.
                                val genre = if (it.genresById?.get(listCard._id).toString().toLowerCase() == Genre.WISHLIST.value) {
                                    Genre.WISHLIST.value
                                } else if (it.genresById?.get(listCard._id).toString().toLowerCase() == Genre.MEMORY.value) {
                                    Genre.MEMORY.value
                                } else {
                                    Genre.RECOMMENDATION.value
                                }
                                // The copy is opened as an edit of the fetched collection with the
                                // matched card.
                                val action = PostFragmentDirections.postToCreatePostDetails(
                                        null,
                                        genre,
                                        listCard,
                                        false,
                                        it,
                                        true,
                                        isEdit = true,
                                        isCopy = true)
                                findNavController().navigateSafely(action)
                            },
                            {

                            }
                    ))
        }
    }

    private fun navigateToPost(card: Card?, lemiList: LemiList?, listMeta: ListMeta?) {
        // A null card leaves the screen where it is.
        if (card == null) return

        val post = card.toPost(lemiList, listMeta)
        val action = PostFragmentDirections.postToPost(post)
        findNavController().navigateSafely(action)
    }

    override fun onLikeCard(post: Post, card: Card, liked: Boolean, position: Int, isPostFragment: Boolean) {

        // Update ui
        if (!isPostFragment) {
            var delta = if (liked) 1 else -1
            // The local count never drops below zero: with 0 likes, unliking gives max(0, -1) = 0.
            var num_likes = Math.max(0, post.num_likes + delta)
            post.liked = liked
            post.num_likes = num_likes
        }

        // Send Api request
        Auth.getToken(context)?.let { token ->

            var boolAction = if (liked) "liking" else "unliking"
            Log.i(TAG, "$boolAction post ${card._id} in collection ${post.relatedCollection._id}")

            FindsAnalytics.logEvent("like_post")
            calls.add(
                ApiManager.likePost(token, post.relatedCollection._id, card._id, if (liked) 1 else 0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { result ->
                            post.num_likes = result.num_likes
                        },
                        { error ->
                            ExceptionUtil.handleError(error)
                            println(error.message)
                        }
                    ))
        }
    }

    override fun onCommentCard(post: Post) {
        // A card without a name passes an empty title.
        val action = PostFragmentDirections.postToComments(post.relatedCard.name ?: "", post.relatedCollection._id, post.relatedCard._id)
        findNavController().navigateSafely(action)
    }

    override fun onSaveCard(lemiList: LemiList, post: Post, card: Card) {
        showSaveActionSheetForCard(lemiList, card, false)
    }

    fun showSaveActionSheetForCard(lemiList: LemiList?, card: Card, autoTap: Boolean = false) {
        // A null list shows no sheet.
        lemiList?.let {
            val user = lemiList.user
            // The share text is empty when the list has no user.
            val shareText = if (user == null) "" else Shareable.post(lemiList, user, card, false)
            val addOverlay = AddOverlayFragment.newInstance(
                    lemiList,
                    card,
                    2,
                    autoTap,
                    null,
                    { Toast.makeText(requireContext(), it.toString(), Toast.LENGTH_SHORT).show() },
                    {},
                    { navigateToPost(card, null, null) },
                    { Toast.makeText(requireContext(), it.toString(), Toast.LENGTH_SHORT).show() },
                    null,
                    shareText)
            addOverlay.show(requireActivity().supportFragmentManager, addOverlay.tag)
        }
    }

    fun report(reason: String, list: LemiList) {
        // Without a token nothing is sent and no toast is shown.
        Auth.getToken(requireContext())?.let { token ->
            calls.add(
                ApiManager.report(token, list._id, reason)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { result ->
                            Toast.makeText(requireContext(), getString(R.string.report_submitted), Toast.LENGTH_SHORT).show()
                        },
                        { error ->
                            Toast.makeText(requireContext(), error.message ?: getString(R.string.report_submission_failed), Toast.LENGTH_SHORT).show()
                        }
                    )
            )
        }
    }

    override fun onDestroy() {
        // Clearing drops pending requests so their callbacks cannot reach this fragment's views or
        // navigation after it is destroyed.
        calls.clear()
        super.onDestroy()
    }


}
