package travel.lemi.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import travel.lemi.R
import travel.lemi.adapters.CarouselAdapter
import travel.lemi.adapters.FeedItemDelegate
import travel.lemi.adapters.PeopleSayingListAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.api.Identity
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.models.ListMeta
import travel.lemi.models.Picture
import travel.lemi.models.Post
import travel.lemi.util.DeepLinkListener
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.POST_TO_SELF
import travel.lemi.util.RELOAD_PEOPLE
import travel.lemi.util.RELOAD_PEOPLE_SAYING
import travel.lemi.util.Shareable
import travel.lemi.util.navigateSafely

class PostFragment : Fragment(), FeedItemDelegate, DeepLinkListener {

    private var mList: LemiList? = null
    private var mMeta: ListMeta? = null
    private var mCard: Card? = null
    private var mPost: Post? = null
    private var cardOnlyMode = false
    private var cameFromMap = false
    private lateinit var viewOfLayout: View

    private val calls = CompositeDisposable()

    companion object

    private val getMetaLambda90: (Throwable) -> Unit =
        { ExceptionUtil.handleError(it) }

    fun suggestCardChanges(cardId: String) {
        navigateSafely(findNavController(), PostFragmentDirections.postToCardChangesSuggestions(cardId))
    }




    private fun openMap() {
        // Going back up returns to the map this screen was opened from, rather than stacking a
        // second map on top of it.
        if (cameFromMap) {
            findNavController().navigateUp()
            return
        }

        // A null card list means the screen has no list context, so only this card's own map is
        // shown.
        val listSize = mList?.cards?.size
        if (listSize != null) {
            // A list map needs at least two places; with 0 or 1 cards only a toast is shown.
            if (listSize < 2) {
                Toast.makeText(context, getString(R.string.not_enough_places), Toast.LENGTH_SHORT).show()
            } else {
                val meta = mMeta
                val card = mCard
                val list = mList
                if (meta != null && card != null && list != null) {
                    navigateSafely(findNavController(), PostFragmentDirections.postToListMap(list, meta, card._id))
                }
            }
        } else {
            mCard?.let { navigateSafely(findNavController(), PostFragmentDirections.postToMapView(it)) }
        }
    }

    private fun likedPost(newState: Boolean) {
        // The like state and count change locally first and the label is refreshed whether or not
        // a request is sent; with no token nothing reaches the server.
        mPost?.apply {
            liked = newState
            num_likes += if (newState) 1 else -1
            val token = Auth.getToken(context)
            if (token != null) {
                val s = if (newState) "liking" else "unliking"
                mCard?.apply {
                    Log.i("PostFragment", "$s post $_id")
                    FindsAnalytics.logEvent("like_post")
                    // The server takes 1 to like and 0 to unlike.
                    calls.add(  ApiManager.likePost(token, relatedCollection._id, _id, if (newState) 1 else 0)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            println("liked post!")
                        }) {
                            ExceptionUtil.handleError(it)
                            println(it.message)
                         })
                }
                }
            viewOfLayout.findViewById<TextView>(R.id.list_like_count).text = num_likes.toString()

            }
        }


    private fun navigateToList() {
        mList?.let {
            navigateSafely(findNavController(), PostFragmentDirections.postToList(
                listId = it._id,
                null,
                false,
                 null,
                 null
            ))
        }
    }

    private fun gotoWebsite(link: String?) {
        // Only https links open in the in-app web screen; every other link is handed to the system
        // through ACTION_VIEW.
        if (link != null && link.startsWith("https"))
            findNavController().navigate(PostFragmentDirections.postToWeb(link))
        else
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    /**
     * Hide text if it is null or empty
     */
   private fun fillUpTextButHideIfEmpty(text: String?, itemTextView: TextView?, layout: ViewGroup? = null) {
        itemTextView?.text = text
        itemTextView?.visibility = if (text.isNullOrEmpty()) GONE else VISIBLE
        // The optional container is hidden together with the text view, so an empty value leaves
        // no empty frame behind.
        layout?.visibility =  if (text.isNullOrEmpty()) GONE else VISIBLE

    }



    private fun setupPhotos(view: View, photos: List<Picture>, context: Context, dimension: String) {
        val photosPager = view.findViewById<ViewPager>(R.id.photosPager)
        photosPager.adapter = CarouselAdapter(
            context,
            photos,
            { _, _ -> },
            dimension,
            true
        )
        // The "current of total" badge is shown only for two or more photos.
        view.findViewById<CardView>(R.id.card_count).visibility = if (photos.size > 1) VISIBLE else GONE
        val max = photos.size.toString()
        // The counter starts at page 1, e.g. "1" of "3" for three photos.
        view.findViewById<TextView>(R.id.tvTotalSize).text = getString(R.string.totalSize, "1", max)

        photosPager.addOnPageChangeListener(object :  ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // This fires on every scroll frame with the index of the leftmost visible page, so
                // position 0 shows "1".
                view.findViewById<TextView>(R.id.tvCurrent).text = (position + 1).toString()
            }

            override fun onPageSelected(position: Int) {
            }
        });
        // With no photos the pager is hidden.
        photosPager.isVisible = photos.isNotEmpty()
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.post, menu)
        super.onCreateOptionsMenu(menu, inflater)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_share) {
            // Stays empty when the card, list or list owner is missing; the share sheet is still
            // shown in that case.
            var shareText = ""
            if (cardOnlyMode) {
                mCard?.let { card ->
                    val cardJson = Shareable.post(null, null, card, plainOnly = true)
                    FindsAnalytics.logEvent("share_post_mine")
                    shareText = getString(R.string.view_card_about, card.name, cardJson)
                }
            } else {
                mList?.let { list ->
                    mCard?.let { card ->
                        list.user?.let { user ->
                            val listJson = Shareable.post(
                                list, user, card, plainOnly = true
                            )
                            // Whether the list is the user's own picks both the analytics event
                            // and the share wording.
                            val mine = list.mine(context)
                            FindsAnalytics.logEvent(if (!mine) "share_post_others" else "share_post_mine")
                            shareText =
                                if (mine)
                                    getString(R.string.view_my_post_about, card.name, listJson)
                                else
                                    getString(R.string.someone_has_posted_about, user.usernameat(), card.name, listJson)
                        }
                    }
                }
            }
            // Both callbacks read shareText when tapped, so they get the text built above.
            val bottomShareSheet = ShareActionSheetFragment.newInstance(
                callback = {
                    val send = Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, shareText)
                    startActivity(Intent.createChooser(send, null))
                },
                copyCallback = {
                    val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("post", shareText))
                })
            activity?.let {
                    bottomShareSheet.show(it.supportFragmentManager, bottomShareSheet.tag)
                }
            }
        // The share item also falls through to the default handling.
        return super.onOptionsItemSelected(item)
    }


    private fun getOtherPosts(token: String, listid: String, cardid: String) {
        viewOfLayout.findViewById<TextView>(R.id.tv_other_posts).text =
            getString(R.string.other_posts_about, mCard?.name)

        calls.add(
            ApiManager.getPostsOther(token, listid, cardid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val others = it
                    // A null or empty result hides the whole section and its spacer.
                    if (others.isNullOrEmpty()) {
                        viewOfLayout.findViewById<RelativeLayout>(R.id.rlOtherPost).visibility =
                            View.GONE
                        viewOfLayout.findViewById<View>(R.id.space1).visibility =
                            View.GONE
                        return@subscribe
                    }

                    val adapter = PeopleSayingListAdapter(
                        { },
                        { post, _ -> onTapPost(post, false) },
                        { post, _ -> onTapPost(post, true) },
                        { post -> onTapList(post.relatedCollection, post) },
                        { post -> onTapPost(post, false) },
                        { post -> onTapPost(post, true) },
                        { post, _ -> onTapPost(post, false) }
                    )

                    // Only while RELOAD_PEOPLE is set is the new adapter filled and attached and
                    // the list scrolled to RELOAD_PEOPLE_SAYING.
                    if (RELOAD_PEOPLE) {


                    adapter.swapData(others)
                    viewOfLayout.findViewById<RecyclerView>(R.id.rv_other_posts).layoutManager =
                        LinearLayoutManager(
                            viewOfLayout.context,
                            RecyclerView.HORIZONTAL,
                            false
                        )

                    viewOfLayout.findViewById<RecyclerView>(R.id.rv_other_posts).adapter = adapter
                    viewOfLayout.findViewById<RecyclerView>(R.id.rv_other_posts)
                        .scrollToPosition(RELOAD_PEOPLE_SAYING)
                    viewOfLayout.findViewById<RecyclerView>(R.id.rv_other_posts).visibility =
                        View.VISIBLE
                    viewOfLayout.findViewById<RelativeLayout>(R.id.rlOtherPost).visibility =
                        View.VISIBLE

                    // Cleared so that later calls skip rebuilding the list.
                    RELOAD_PEOPLE = false
                } else {
                    // Here the list keeps the adapter and data it already holds and is only
                    // scrolled to POST_TO_SELF and shown again.
                    viewOfLayout.findViewById<RecyclerView>(R.id.rv_other_posts)
                        .scrollToPosition(POST_TO_SELF)
                    viewOfLayout.findViewById<RecyclerView>(R.id.rv_other_posts).visibility =
                        View.VISIBLE
                    viewOfLayout.findViewById<RelativeLayout>(R.id.rlOtherPost).visibility =
                        View.VISIBLE


                }




                })
                { System.out.println(it.message.toString())

                }
        )

    }


    fun gotoUsername(username: String?) {
            // A null username does nothing.
            val name = username ?: return
            val isMe = Auth.isMe(requireContext(), name)

            // The user's own account goes to the profile screen, personal or not; anyone else goes
            // to the user screen; other values are ignored.
            when (isMe) {
                Identity.NOT_ME -> navigateSafely(
                    findNavController(),
                    PostFragmentDirections.postToUser(name)
                )
                Identity.IS_ME -> navigateSafely(
                    findNavController(),
                    PostFragmentDirections.postToProfile(false)
                )
                Identity.IS_ME_PERSONAL -> navigateSafely(
                    findNavController(),
                    PostFragmentDirections.postToProfile(true)
                )
                else -> { }
            }
        }

    override fun onTapList(list: LemiList, post: Post) {
        val listId = list._id
        navigateSafely(findNavController(), PostFragmentDirections.postToList(
            listId,
            null,
            false,
            dim = null,
            collId = null
        ))
    }

    override fun onTapPost(post: Post, scrollInList: Boolean) {
        // Without a token no navigation happens.
        val token = Auth.getToken(context) ?: return
        val relatedCollectionId = post.relatedCollection._id
        if (scrollInList) {
            // The list screen scrolls to the given card by its id
            navigateSafely(findNavController(), PostFragmentDirections.postToList(
                relatedCollectionId, post.relatedCard._id, false, dim = null, collId = null))
        } else {
            // The collection is fetched again so the post screen gets the full list and card, not
            // the partial copies held on the post.
            calls.add(
                ApiManager.getCollection(token, relatedCollectionId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ cc ->
                        val relatedCollection: LemiList = cc
                        // The post is changed in place before it is passed on to the next screen.
                        post.relatedCollection = relatedCollection
                        // Returns without navigating when the fetched collection has no card list.
                        val targetCard = relatedCollection.cards?.first { it._id == post.relatedCard._id } ?: return@subscribe
                        post.relatedCard = targetCard
                        FindsAnalytics.logEvent("view_post_feed_tab")
                        navigateSafely(findNavController(), PostFragmentDirections.postToPost(post, null, post.relatedCollection))
                    }, ::onTapPostLambda108)
            )
        }
    }
}
