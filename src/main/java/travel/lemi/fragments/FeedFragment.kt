/*
 * Shows a paged feed of posts filtered by a city and by an Everyone/Following scope, and turns
 * every action from the feed rows into navigation or an API request. The city comes from the
 * activity-scoped ListCityViewModel and the scope from the activity's discoverViewModel. Changes
 * to either reach getFeedData, which builds an InfiniteViewModel, submits its paged list to
 * FeedAdapter and lets updateViews switch between the list and the empty panel. The flags
 * selectTab, selectPost, selectList, COMMENTS_TAB and sortedPostPosition are shared at file level
 * with other screens. In onCreateView they decide whether the cached layout is handed back,
 * reloaded or rebuilt. Every RxJava request runs on the io scheduler, is delivered on the main
 * thread and is held in one CompositeDisposable that is cleared in onDestroy.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.stfalcon.imageviewer.StfalconImageViewer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import travel.lemi.App
import travel.lemi.R
import travel.lemi.activities.LinkType
import travel.lemi.activities.MainActivity
import travel.lemi.activities.MainActivityListener
import travel.lemi.adapters.FeedAdapter
import travel.lemi.adapters.FeedItemDelegate
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.api.Identity
import travel.lemi.models.Card
import travel.lemi.models.Genre
import travel.lemi.models.Invite
import travel.lemi.models.LemiList
import travel.lemi.models.ListMeta
import travel.lemi.models.ListSettingsMode
import travel.lemi.models.Picture
import travel.lemi.models.Post
import travel.lemi.models.Scope
import travel.lemi.models.Suggested
import travel.lemi.models.User
import travel.lemi.util.DeepLinkListener
import travel.lemi.util.DeepLinkUtil
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.Shareable
import travel.lemi.util.Temple
import travel.lemi.util.TwoButtonAlert
import travel.lemi.util.COMMENTS_TAB
import travel.lemi.util.copyToClipboard
import travel.lemi.util.decorateSpinner
import travel.lemi.util.emailIntent
import travel.lemi.util.isConnected
import travel.lemi.util.navigateSafely
import travel.lemi.util.openBrowser
import travel.lemi.util.openDialer
import travel.lemi.util.selectList
import travel.lemi.util.selectPost
import travel.lemi.util.selectTab
import travel.lemi.util.sendEmail
import travel.lemi.util.smsIntent
import travel.lemi.util.sortedPostPosition
import travel.lemi.viewmodels.InfiniteViewModel
import travel.lemi.viewmodels.ListCityViewModel

/**
 * Acts as the adapter's FeedItemDelegate, as the scope spinner's selection listener and as the
 * DeepLinkListener for its own DeepLinkUtil, so row taps, spinner picks and resolved deep links
 * all end up in this class.
 */
class FeedFragment : Fragment(), FeedItemDelegate, AdapterView.OnItemSelectedListener,
    DeepLinkListener {

  /**
   * Created only when onCreateView inflates a new layout. A cached layout keeps the instance from
   * the earlier inflation. Because this fragment is passed in as the listener, resolved links come
   * back through the onLinkType callbacks below.
   */
  private lateinit var deepLinkUtil: DeepLinkUtil

  override fun onLinkTypeUnknown(type: LinkType, url: String) {
    // Similar to onTapLink, except that links without "https" open in the external browser
    // without asking.
    if (url.contains("https")) {
      findNavController().navigate(FeedFragmentDirections.feedToWeb(url))
    } else {
      openBrowser(activity, url)
    }
  }

  override fun onLinkTypeProducts(id: String, userid: String, type: LinkType) {
  }
  override fun onLinkTypeUsername(username: String) {
    gotoUsername(username)
  }


  /**
   * Auth.isMe sorts the username into three cases. NOT_ME opens that user's screen. IS_ME opens
   * the own profile with false, and IS_ME_PERSONAL opens it with true. Any other result leaves the
   * screen unchanged.
   */
  private fun gotoUsername(username: String) {
    when (Auth.isMe(context, username)) {
      Identity.NOT_ME -> findNavController().navigateSafely(FeedFragmentDirections.feedToUser(username))
      Identity.IS_ME -> findNavController().navigateSafely(FeedFragmentDirections.feedToProfile(false))
      Identity.IS_ME_PERSONAL -> findNavController().navigateSafely(FeedFragmentDirections.feedToProfile(true))
      else -> {
      }
    }
  }

  /**
   * Only the post is passed on. The link type and the list are not used here.
   */
  override fun onLinkTypePost(post: Post, type: LinkType, lemiList: LemiList) {
    findNavController().navigateSafely(FeedFragmentDirections.feedToPost(post, null))
  }

  override fun onLinkTypeCard(card: Card, type: LinkType) {
    findNavController().navigateSafely(FeedFragmentDirections.feedToPost(null, card, null, false))
  }

  /**
   * The list id arrives as s. When s is null, nothing is opened.
   */
  override fun onLinkTypeList(
      type: LinkType,
      listForComment: LemiList,
      comments: Boolean,
      s: String?
  ) {
    s?.let { findNavController().navigateSafely(FeedFragmentDirections.feedToList(s, null, false, null, null)) }
  }

  override fun onNullException() {
    Toast.makeText(requireContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show()
  }

  override fun onTapSeeAllSuggested() {
    findNavController().navigateSafely(FeedFragmentDirections.feedToSearch("people"))
  }

  /**
   * Only the first phone number or, when there are no phones, the first email is used. An invite
   * with neither does nothing.
   */
  override fun onTapInviteUser(invite: Invite) {
    if (invite.phones.isNotEmpty()) {
      smsIntent(requireActivity(), invite.phones[0], "Invite to Lemi")
    } else if (invite.emails.isNotEmpty()) {
      emailIntent(requireActivity(), invite.emails[0], "Invite to Lemi")
    }
  }

  override fun onTapViewProfile(userId: String, username: String) {
    gotoUsername(username)
  }

  override fun onTapCoupon(couponId: String) {
    findNavController().navigateSafely(FeedFragmentDirections.feedToCoupon(couponId, null))
  }

  override fun onTapProduct(productId: String) {
    findNavController().navigateSafely(FeedFragmentDirections.feedToProductDetails(productId))
  }

  /**
   * Without a token no request is made. On success the feed is not reloaded here, and errors only
   * go to ExceptionUtil.
   */
  override fun onSuggestedCancel(suggested: Suggested) {
    val token = Auth.getToken(context) ?: return
    calls.add(
        ApiManager.removeSuggested(token, suggested._id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ _ ->
            }, { error -> ExceptionUtil.handleError(error) })
    )
  }

  /**
   * onCreateView reads this activity flag. While it is true, the cached layout is not reused and
   * the screen is rebuilt. The full setup then clears the flag.
   */
  override fun onTapFollowButton(){
    (activity as MainActivity).didTapFollowUser = true
  }

  override fun onTapEmail(emailAddress: String) {
    sendEmail(context, emailAddress)
  }

  override fun onTapMobile(phoneNumber: String) {
    openDialer(context, phoneNumber)
  }

  /**
   * When checked, the translation is fetched and stored on the post, so a rebound row shows it
   * again, and the callback gets the result. When unchecked, the stored translation is cleared and
   * the callback gets the original writeup. On failure only a toast appears, and the callback is
   * not called.
   */
  override fun onTapTranslate(
      text: String,
      target: String,
      isChecked: Boolean,
      post: Post,
      callback: (String?) -> Unit
  ) {
    if (isChecked) {
      calls.add(ApiManager.translate(text, target)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe({ apiResult ->
            post.translatedWriteup = apiResult.result
            callback(apiResult.result)
          }, { _ ->
            showError("Translation failed")
          }))
    } else {
      post.translatedWriteup = null
      callback(post.writeup)
    }
  }
  override fun onTapTranslationImprovement(originalText: String, translatedText: String) {
    // wasTapped makes the next swipe refresh or scope emission skip reloading, so returning from
    // the improvement screen keeps the feed as it was.
    wasTapped = true
    findNavController().navigateSafely(FeedFragmentDirections.feedToTranslationImprovement(originalText,translatedText))
  }


  override fun onShareCard(post: Post) {
    // Setting selectPost lets onCreateView return the cached layout when this tab comes back after
    // sharing.
    selectPost = true
    val user = post.user
    // Posts without a user are not shared at all.
    if (user != null) {
      val url = Shareable.post(post.relatedCollection, user, post.relatedCard, true)
      val isMine = post.relatedCollection.mine(requireContext())
      FindsAnalytics.logEvent(if (isMine) "share_post_mine" else "share_post_others")
      // The text differs for own and others' posts, but both embed the card name and the share
      // URL.
      val msg = if (isMine)
        getString(R.string.view_my_post_about, post.relatedCard.name, url)
      else
        getString(R.string.someone_has_posted_about, user.usernameat(), post.relatedCard.name, url)
      // The first action copies the message and confirms with a toast. The second opens the system
      // share chooser with the same text.
      val fragment = ShareActionSheetFragment.newInstance(
          false,
          {
            context?.let {
              copyToClipboard(it, msg)
              Toast.makeText(it, getString(R.string.link_copied), Toast.LENGTH_LONG).show()
            }
          },
          {
            activity?.let {
              ShareCompat.IntentBuilder(it)
                  .setType("text/plain")
                  .setChooserTitle(getString(R.string.share_post))
                  .setText(msg)
                  .startChooser()
            }
          }
      )
      activity?.let {
        it.supportFragmentManager.let {
          fragment.show(it, fragment.tag)
        }
      }
    }
  }

  override fun onTapPhotos(startPosition: Int, photos: List<Picture>) {
    // Opens a full-screen gallery at startPosition. Each image is loaded through loadPosterImage.
    StfalconImageViewer.Builder(requireContext(), photos) { view, image ->
        loadPosterImage(view, image)
    }.withStartPosition(startPosition).show()
  }

  private fun loadPosterImage(imageView: ImageView, picture: Picture) {
    // Uses the project's Temple loader with the placeholder drawable shown until the picture
    // arrives.
    Temple.loadPicture(
        imageView.context, imageView, picture, 1080, 810, 0,
        ContextCompat.getDrawable(imageView.context, R.drawable.placeholder), false, 0, true
    )
  }

  // THANKS POPUP RELATED CODE

  private var thanksPopupStatus = FeedFragmentPopupStatus.NONE

  /**
   * Fetches the current user to read the gem count. The thanks overlay is shown only when gems is
   * non-null, and its dismiss callback closes it. The token is read through App.context, so no
   * fragment context is needed for that step.
   */
  private fun getNumberOfGemsAndDisplayPopup() {
    val token = Auth.getToken(App.context) ?: return
    calls.add(ApiManager.getMe(token)
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe({ result ->
          result.gems?.let{
            val fragment = ThanksForSharingOverlayFragment.newInstance(
                it, {}, { popup -> popup.dismiss() }
            )
            fragment.show(childFragmentManager, FRAGMENT_DIALOG)
          }
        }, { err ->
          ExceptionUtil.handleError(err)
        })
    )
  }

  /**
   * The last paged list delivered by the feed observer. The COMMENTS_TAB paths resubmit it instead
   * of loading again.
   */
  var postData: PagedList<Post>? = null
  private lateinit var viewOfLayout: ViewGroup
  /**
   * Works with selectList as a guard in getFeedData. The first load while selectList is true sets
   * this flag, and later calls return early until selectList is cleared 3 s afterwards.
   */
  var oneTime = false
  private var mSpinner: Spinner? = null
  /**
   * Set when a tap leaves the feed. The swipe-refresh listener or the scope observer consumes it
   * once and skips that reload.
   */
  private var wasTapped = false

  /**
   * Chosen through the spinner or the shared scope LiveData. getFeedData maps Following to feed
   * type 1 and every other scope to 0.
   */
  private var mScope: Scope = Scope.Everyone

  /**
   * Holds every pending request. It is cleared in onDestroy, which also disposes them.
   */
  private val calls = CompositeDisposable()

  /**
   * Scoped to the activity, so the selected city is shared with every fragment that takes this
   * ViewModel from the same activity.
   */
  private val model: ListCityViewModel by lazy {
    ViewModelProvider(requireActivity()).get(ListCityViewModel::class.java)
  }

  private lateinit var swipeContainer: SwipeRefreshLayout
  /**
   * Reset to true on every onCreateView, so a load that never finished cannot keep post taps
   * blocked.
   */
  var canTapPost = true
  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {

    canTapPost = true
    // The layout is kept in a field and outlives view recreation. When the tab was not reselected
    // and no follow was tapped, the cached view is returned as is, and all the setup below is
    // skipped, so no new adapter or observers are attached (the scope observer, bound to the
    // fragment, stays).
    if (!selectTab) {
      if (this::viewOfLayout.isInitialized && !(activity as MainActivity).didTapFollowUser) {

        // A View can have only one parent. The cached layout is detached from the current
        // container before it is returned, so the framework can attach it again.
        if (view != null) (view?.parent as ViewGroup?)?.removeView(viewOfLayout)
        // With COMMENTS_TAB set, getFeedData does not load. It only stops the spinner and clears
        // COMMENTS_TAB.
        if (COMMENTS_TAB) getFeedData(false)
        return viewOfLayout
      }

    } else {
      // After a post was opened, the cached layout is reused unless the user is coming back from
      // comments. In that case setup continues, and the COMMENTS_TAB branch below resubmits
      // postData.
      if (selectPost) {
        if (this::viewOfLayout.isInitialized && !(activity as MainActivity).didTapFollowUser) {
          selectPost = false
          if (!COMMENTS_TAB) return viewOfLayout
        }
      } else {
        if (selectList) {
          // Clearing oneTime lets the selectList guard in getFeedData pass once, so this reload
          // runs and scrolls to sortedPostPosition. The code then goes on to inflate a new layout.
          if (this::viewOfLayout.isInitialized) {
            oneTime = false
            getFeedData(true)
          }
        }
      }
    }
    // Cleared here so that the next creation without a tab reselect takes the cache path above.
    selectTab = false

    // The popup status only moves from NONE to SHOW to ALREADY_SHOWN. The thanks dialog therefore
    // appears at most once per fragment instance, even when the argument stays true.
    if (FeedFragmentArgs.fromBundle(arguments ?: Bundle()).showThanksDialog &&
        thanksPopupStatus == FeedFragmentPopupStatus.NONE
    ) {
      thanksPopupStatus = FeedFragmentPopupStatus.SHOW
    }
    // Inflate the layout for this fragment
    viewOfLayout = inflater.inflate(R.layout.fragment_feed, container, false) as ViewGroup
    // Created on each rebuild with the new context and this fragment as the listener.
    deepLinkUtil = DeepLinkUtil(requireContext(), this)
    val layoutManager = LinearLayoutManager(context)
    viewOfLayout.findViewById<RecyclerView>(R.id.rv).layoutManager = layoutManager
    // With no item animator, like and data-set changes redraw rows in place without change
    // animations.
    viewOfLayout.findViewById<RecyclerView>(R.id.rv).itemAnimator = null

    FindsAnalytics.logEvent("view_discover_posts")
    // A fresh adapter for each inflated layout. Rows are bound through this fragment's delegate
    // methods.
    mAdapter = FeedAdapter(this)

    viewOfLayout.findViewById<RecyclerView>(R.id.rv).adapter = mAdapter


    // Returning from comments skips the network. The post at sortedPostPosition is marked as
    // commented and its remark count goes up locally. For example, with sortedPostPosition 3, the
    // fourth item goes from 5 to 6 remarks. The cached list is then resubmitted and scrolled to
    // that post.
    if (COMMENTS_TAB) {
      swipeContainer = viewOfLayout.findViewById(R.id.swipe_container)
      swipeContainer.isRefreshing = false
      postData?.let {
        it.forEachIndexed { i, item ->
          if (sortedPostPosition == i) {
            item.commented = true
            item.num_remarks = item.num_remarks + 1

          }
        }
      }
      mAdapter.submitList(postData)
      viewOfLayout.findViewById<RecyclerView>(R.id.rv).scrollToPosition(sortedPostPosition)
      swipeContainer.isRefreshing = false

    } else {
      swipeContainer = viewOfLayout.findViewById(R.id.swipe_container)
      // In this branch pull-to-refresh reloads the feed. After a tap it only hides the spinner and
      // clears wasTapped.
      swipeContainer.setOnRefreshListener {
        when {
          wasTapped -> {
            swipeContainer.isRefreshing = false
            wasTapped = false
          }
          else -> getFeedData(false)
        }
      }
    }

    // The city button opens the city search in "lists" mode. The pick then comes back through
    // model.selected.
    viewOfLayout.findViewById<Button>(R.id.feed_city).setOnClickListener {
      findNavController().navigateSafely(
          FeedFragmentDirections.feedToCitySearch(
              "lists"
          )
      )
    }


    if (thanksPopupStatus == FeedFragmentPopupStatus.SHOW) {
      getNumberOfGemsAndDisplayPopup()
      thanksPopupStatus = FeedFragmentPopupStatus.ALREADY_SHOWN
    }

    val root = Auth.user(requireContext())
    // With no city selected, the label shows the stored user's home city. Otherwise it follows the
    // selection.
    if (model.selected.value == null) {
      viewOfLayout.findViewById<Button>(R.id.feed_city).text = root?.home_city?.name
    } else {
      model.selected.observe(viewLifecycleOwner) { item ->
        viewOfLayout.findViewById<Button>(R.id.feed_city).text = item.name
      }
    }
    // LiveData sends the current value to a new active observer, so an existing city selection
    // also triggers the first load here. Every later city change reloads the feed.
    model.selected.observe(viewLifecycleOwner) { item ->
      viewOfLayout.findViewById<Button>(R.id.feed_city).text = item.name
      getFeedData(false)
    }

    if (!COMMENTS_TAB) {
      // Posted so that the refresh indicator is set after the layout has been attached.
      swipeContainer.post {
        swipeContainer.isRefreshing = true
      }
    }

    viewOfLayout.findViewById<SwipeRefreshLayout>(R.id.swipe_container).setColorSchemeResources(
        R.color.colorPrimary
    )

    val sp = viewOfLayout.findViewById<Spinner>(R.id.SpEveryone)
    // decorateSpinner returns the spinner that is used from here on. Its position tracks the
    // ordinal of the scope.
    val spinner = decorateSpinner(sp, requireContext())
    (activity as MainActivity).didTapFollowUser = false
    // Bound to the fragment, not to this view, so it still reloads on a scope change after a
    // later onCreateView hands back the cached layout. The one bound before is removed first.
    (activity as MainActivity).discoverViewModel.selectedFeedScope.removeObservers(this)
    (activity as MainActivity).discoverViewModel.selectedFeedScope.observe(
        this
    ) {
      // A null scope is ignored. Otherwise the label, the spinner position and mScope follow the
      // emitted scope.
      if (it != null) {
        mScope = it
        viewOfLayout.findViewById<Button>(R.id.everyone).text = it.name
        spinner.setSelection(it.ordinal)
        FindsAnalytics.logEvent("filter_posts")
        // One emission after a tap is consumed without reloading. In the comments case the cached
        // list is shown again, and COMMENTS_TAB is cleared 3 s later. In all other cases the feed
        // reloads.
        if (wasTapped) {
          wasTapped = false
        } else if (COMMENTS_TAB) {
          mAdapter.submitList(postData)
          viewOfLayout.findViewById<RecyclerView>(R.id.rv)
              .scrollToPosition(sortedPostPosition)
          swipeContainer.isRefreshing = false

          Handler().postDelayed({
            COMMENTS_TAB = false
          }, 3000)
        } else {
          getFeedData(false)
        }
      }
    }
    // Spinner picks go through onItemSelected into the shared scope LiveData, and from there to
    // the observer above.
    spinner.onItemSelectedListener = this
    mSpinner = spinner

    // The visible scope button only opens the hidden spinner's drop-down.
    viewOfLayout.findViewById<Button>(R.id.everyone).setOnClickListener {
      mSpinner?.performClick()
    }
    return viewOfLayout
  }

  /**
   * Marks tab 0 as selected in the activity. The empty-state button resets the spinner to position
   * 0, which is Everyone.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    (activity as MainActivity).setSelectedTabPosition(0)

    viewOfLayout.findViewById<Button>(R.id.btnEmptyView).setOnClickListener {
      mSpinner?.setSelection(0, true)
    }
  }

  /**
   * Fetches the collection again and updates the post with it. The list opens only if the tapped
   * card is still in that collection. If it is not, nothing happens.
   */
  override fun onTapList(list: LemiList, post: Post) {
    this.wasTapped = true
    selectPost = true
    val token = Auth.getToken(context) ?: return
    calls.add(ApiManager.getCollection(token, post.relatedCollection._id)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ collection ->
          post.relatedCollection = collection

          val card = collection.cards?.firstOrNull { it._id == post.relatedCard._id }
          card?.let {
            post.relatedCard = it
            findNavController().navigateSafely(
                FeedFragmentDirections.feedToList(collection._id, null, false, null, null)
            )
          }
        }, { error -> showError(error.message) })
    )
  }

  override fun onSaveCard(lemiList: LemiList, post: Post, card: Card) {
    // The save sheet is built for the post's collection and card, with autoTap off and the post's
    // author in the share link.
    showSaveActionSheetForCard(lemiList, card, false, post.user)
  }

  private fun showSaveActionSheetForCard(
      list: LemiList,
      card: Card,
      autoTap: Boolean,
      user: User?
  ) {
    val url: String = Shareable.post(list, user, card, false)
    // Two callbacks toast "saved in" with the chosen list's title and refresh the user. One only
    // refreshes. One opens list settings to create a new list holding this card. The last one
    // ignores its arguments.
    val fragment = AddOverlayFragment.newInstance(
        list, card, 2, autoTap, null,
        { selected ->
          Toast.makeText(
              context,
              getString(R.string.saved_in, selected.title),
              Toast.LENGTH_LONG
          ).show()
          getMe()
        },
        {
          getMe()
        },
        {
          wasTapped = true
          findNavController().navigateSafely(
              FeedFragmentDirections.feedToListSettings(
                  ListSettingsMode.CREATE_AND_ADD_CARD,
                  cardID = card._id
              )
          )
        },
        {
          Toast.makeText(
              context,
              getString(R.string.saved_in, it.title),
              Toast.LENGTH_LONG
          ).show()
          getMe()
        },
        { _, _, _, _ -> },
        sourceLink = url
    )
    // Shown on the activity's fragment manager, not on childFragmentManager.
    fragment.show(requireActivity().supportFragmentManager, fragment.tag)
  }

  override fun onResume() {
    super.onResume()
    (activity as MainActivity).selectBottomNavigation(1)
  }

  /**
   * When offline, it shows a toast and sends no request. Otherwise renderUser receives the fetched
   * user.
   */
  private fun getMe() {
    val context = requireContext()
    val isConnected = isConnected(context)
    if (!isConnected) {
      Toast.makeText(context, resources.getString(R.string.error_no_internet), Toast.LENGTH_LONG)
          .show()
      return
    }
    val token = Auth.getToken(context) ?: return
    calls.add(ApiManager.getMe(token)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ result ->
          renderUser(result)
        }, { error ->
          ExceptionUtil.handleError(error)
          showError(error.message)
        })
    )
  }

  /**
   * Auth.lists is replaced with the user's collections, or an empty list when there are none. Then
   * every row is redrawn, posted so it runs after the current layout pass.
   */
  private fun renderUser(result: User) {
    val lists = result.collections
    Auth.lists = lists ?: emptyList()
    viewOfLayout.findViewById<RecyclerView>(R.id.rv).post {
      mAdapter.notifyDataSetChanged()
    }
  }

  /**
   * Sets wasTapped and selectPost so that coming back does not reload. With scrollInList, the list
   * screen opens at this card. Otherwise the collection is loaded first and the post screen opens.
   */
  override fun onTapPost(post: Post, scrollInList: Boolean) {
    this.wasTapped = true
    selectPost = true
    val token = Auth.getToken(context)
    if (token == null) {
      return
    } else if (scrollInList) {
      findNavController().navigateSafely(
          FeedFragmentDirections.feedToList(
              post.relatedCollection._id,
              post.relatedCard._id,
              false,
              null,
              null
          )
      )
    } else {
      FindsAnalytics.logEvent("view_post_feed_tab")
      // canTapPost blocks repeated taps while the collection loads. It becomes true again once
      // the load finishes, or on the next onCreateView.
      if (canTapPost) {
        canTapPost = false
        getCollectionPost(post)
      }
    }
  }

  /**
   * Replaces the post's collection and card with fresh copies before opening the post screen.
   * COMMENTS_TAB is cleared first. canTapPost is set back to true in both the success and error
   * paths.
   */
  private fun getCollectionPost(post: Post) {
    val token = Auth.getToken(context) ?: return
    calls.add(ApiManager.getCollection(token, post.relatedCollection._id)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ collection ->
          post.relatedCollection = collection
          canTapPost = true

          val card = collection.cards?.first { it._id == post.relatedCard._id }
          card?.let {
            post.relatedCard = it
            COMMENTS_TAB = false
            findNavController().navigate(
                FeedFragmentDirections.feedToPost(post, null, post.relatedCollection, false)
            )
            canTapPost = true
          }
        }, { error ->
          canTapPost = true
          ExceptionUtil.handleError(error)
        })
    )
  }

  override fun onCheckRates(card: Card) {
    FindsAnalytics.logEvent("tap_book_button", mapOf("cardid" to card._id))
    // Logs the card id, then opens the booking screen with the card's booking URL.
    findNavController().navigateSafely(FeedFragmentDirections.feedToBooking(card.bookingUrl!!))
  }

  override fun onTapUser(user_id: String, username: String) {
    wasTapped = true
    selectPost = true
    gotoUsername(username)
  }

  override fun onTapLink(webLink: String) {
    // Links starting with "https://" open in the in-app web screen. Other links need
    // confirmation before the external browser opens.
    if (webLink.startsWith("https://", ignoreCase = true)) {
      findNavController().navigate(FeedFragmentDirections.feedToWeb(webLink))
    } else {
      val alertFragment = TwoButtonAlert.newInstance(
          "",
          getString(R.string.cannot_open_link),
          getString(R.string.cancel), {},
          getString(R.string.external_browser),
          { openBrowser(activity, webLink) }
      )
      alertFragment.show(requireActivity().supportFragmentManager, "")
    }
  }

  override fun onTapDeepLink(deepLink: String) {
    deepLinkUtil.callDeepLink(deepLink)
  }

  /**
   * With openList, it only opens the list screen. Otherwise it needs two requests: the collection,
   * to find the card with cardId, and then the collection meta, before navigateToPost runs.
   */
  private fun getCollection(
      listId: String,
      cardId: String,
      openList: Boolean = false
  ) {
    val token = Auth.getToken(context) ?: return
    Log.e("listId",""+listId)
    calls.add(ApiManager.getCollection(token, listId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ list ->
          Log.e("num_likes",""+list.num_likes)
          if (openList) {
            findNavController().navigateSafely(
                FeedFragmentDirections.feedToList(list._id, null, false, null, null)
            )
          } else {
            val card = list.cards?.first {
              it._id == cardId
            }

            calls.add(ApiManager.getCollectionMeta(token, listId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ meta ->
                  navigateToPost(card, list, meta)
                }, { error -> showError(error.message) })
            )
          }
        }, { error -> showError(error.message) })
    )
  }

  /**
   * A missing card ends here. Otherwise the card is turned into a Post, using the list and its
   * meta.
   */
  private fun navigateToPost(card: Card?, list: LemiList, meta: ListMeta) {
    if (card == null)
      return

    val post = card.toPost(list, meta)
    findNavController().navigateSafely(
        FeedFragmentDirections.feedToPost(post)
    )
  }


  /**
   * Flags the tap so the return does not reload. A card without a name is passed as an empty
   * string.
   */
  override fun onCommentCard(post: Post) {
    wasTapped = true
    selectPost = true
    findNavController().navigateSafely(
        FeedFragmentDirections.feedToComments(
            post.relatedCard.name ?: "",
            post.relatedCollection._id,
            post.relatedCard._id
        )
    )
  }

  override fun onLikeCard(post: Post, card: Card, liked: Boolean, position: Int,b:Boolean) {
    // The update is optimistic and clamped at zero. For example, unliking a post with 0 likes
    // gives max(0, -1) = 0. The count from the server later replaces it. Without a token only the
    // local change remains.
    val likeCount = Math.max(0, post.num_likes + (if (liked) 1 else -1))
    post.liked = liked
    post.num_likes = likeCount

    val token = Auth.getToken(context)
    if (token != null) {
      Log.i("FeedFragment", "${if (liked) "liking" else "unliking"} post ${card._id} in collection ${post.relatedCollection._id}")
      FindsAnalytics.logEvent("like_post")
      // The server call encodes the like as 1 and the unlike as 0.
      calls.add(ApiManager.likePost(token, post.relatedCollection._id, card._id, if (liked) 1 else 0)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe({ response ->
            post.num_likes = response.num_likes
          }, { error ->
            ExceptionUtil.handleError(error)
            println(error.message)
          })
      )
    }
  }

  /**
   * Clearing COMMENTS_TAB here means it suppresses only one load. The city label is always
   * updated, even when the selectList guard below stops the load.
   */
  private fun getFeedData(isScrollToPosition: Boolean) {

    if (COMMENTS_TAB) {
      swipeContainer.isRefreshing = false
      COMMENTS_TAB = false
      return
    }

    val city_id = model.selected.value?.id
    val city_name = model.selected.value?.nameOr(getString(R.string.all_cities))
        ?: getString(R.string.all_cities)
    (activity as? MainActivityListener)?.updateCity(city_name)
    viewOfLayout.findViewById<Button>(R.id.feed_city).text = city_name
    if (selectList && oneTime) return

    // Clears selectList 3 s after the first pass. Until then, the oneTime check above blocks
    // further loads.
    Handler().postDelayed({
      selectList = false
    }, 3000)

    oneTime = true

    // Without a token there is no load, and the refresh spinner is left unchanged.
    val token = Auth.getToken(context) ?: return
    swipeContainer.isRefreshing = true
    val root = Auth.user(requireContext())

    // A new InfiniteViewModel is built on each call. Its parameters are the token, the feed type
    // (1 for Following, 0 otherwise), the city id (null when no city is selected) and the id of
    // the stored user.
    feedViewModel = InfiniteViewModel<Post>(
        token,
        when (mScope) {
          Scope.Following -> 1
          else -> 0
        },
        Post::class.java,
        city_id,
        false, "${root?._id}"
    )
    // Each paged list stops the spinner, becomes postData for later reuse, goes to the adapter and
    // decides whether the list or the empty panel is shown.
    feedViewModel!!.articleLiveData.observe(viewLifecycleOwner) { pagedList ->
      swipeContainer.isRefreshing = false
      postData = pagedList
      mAdapter.submitList(pagedList)
      updateViews(pagedList.size > 0, isScrollToPosition)
    }
  }

  /**
   * isTrue means the list is not empty. It shows the list or the empty panel. After a scroll to
   * sortedPostPosition, that position is reset to 0, so it is used only once.
   */
  private fun updateViews(isTrue: Boolean, isScrollToPosition: Boolean) {
    viewOfLayout.findViewById<SwipeRefreshLayout>(R.id.swipe_container).visibility =
        if (isTrue) View.VISIBLE else View.GONE

    viewOfLayout.findViewById<RelativeLayout>(R.id.rlEmpty).visibility =
        if (isTrue) View.GONE else View.VISIBLE

    if (!isScrollToPosition) {
      viewOfLayout.findViewById<RecyclerView>(R.id.rv).scrollToPosition(0)
    } else {
      viewOfLayout.findViewById<RecyclerView>(R.id.rv).scrollToPosition(sortedPostPosition)
      sortedPostPosition = 0
    }

    // Hides the spinner 3 s later in any case, as a fallback.
    Handler().postDelayed({
      swipeContainer.isRefreshing = false
    }, 3000)

    // The empty-state text depends on the scope. Everyone names the selected city, or "all cities"
    // when none is selected. Following uses its own message. Other scopes leave the texts
    // unchanged.
    when (mScope) {
      Scope.Everyone -> {

        if (model.selected.value != null) {
          model.selected.value?.let {
            val s = getString(R.string.no_post_message, it.name)
            viewOfLayout.findViewById<TextView>(R.id.tvNoData).text = s
          }
        } else {
          viewOfLayout.findViewById<TextView>(R.id.tvNoData).text =
              getString(R.string.no_post_message, getString(R.string.all_cities))
        }
        viewOfLayout.findViewById<TextView>(R.id.tvNoList).text =
            getString(R.string.no_posts_here)
      }
      Scope.Following -> {
        viewOfLayout.findViewById<TextView>(R.id.tvNoData).text =
            getString(R.string.people_havent_made_public_post)
        viewOfLayout.findViewById<TextView>(R.id.tvNoList).text =
            getString(R.string.no_posts_here)
      }
      else -> {
      }
    }
  }

  override fun onTapReport(post: Post) {
    // Both report options name the card and report the collection. The third slot is null, and the
    // last option hides the post.
    val fragment = ReportActionSheetFragment.newInstance(
        { report("spam for card ${post.relatedCard.name}", post.relatedCollection) },
        { report("inappropriate for card ${post.relatedCard.name}", post.relatedCollection) },
        null,
        { hide(post._id) }
    )
    fragment.show(requireActivity().supportFragmentManager, fragment.tag)
  }

  override fun onTapEditPost(post: Post) {
    // The first action loads the collection and opens the editor. The second asks for confirmation
    // before deleting the card.
    val fragment = PostActionSheetFragment.newInstance({
      getCollection(post.relatedCollection._id, post)
    }, {
      val alertFragment = TwoButtonAlert.newInstance(
          getString(R.string.delete_post_confirmation_title),
          getString(R.string.delete_post_confirmation_message),
          getString(R.string.delete), { deleteCard(post) },
          getString(R.string.cancel), {}
      )
      alertFragment.show(childFragmentManager, FRAGMENT_DIALOG)
    })
    fragment.show(requireActivity().supportFragmentManager, fragment.tag)
  }

  /**
   * Replaces the post's collection and card with fresh ones before editing. If the card is no
   * longer in the list, the editor does not open.
   */
  private fun getCollection(listId: String, post: Post) {
    val token = Auth.getToken(context) ?: return
    calls.add(ApiManager.getCollection(token, listId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ list ->
          post.relatedCollection = list

          val card = list.cards?.firstOrNull {
            it._id == post.relatedCard._id
          }
          card?.let {
            post.relatedCard = it
            // The genre stored for the card is compared in lower case. Anything other than
            // WISHLIST or MEMORY, including a missing entry, opens as RECOMMENDATION.
            val click =  when (list.genresById?.get(post.relatedCard._id).toString().lowercase()) {
              Genre.WISHLIST.value -> Genre.WISHLIST.value
              Genre.MEMORY.value -> Genre.MEMORY.value
              else -> Genre.RECOMMENDATION.value
            }
            selectPost = true
            findNavController().navigateSafely(
                FeedFragmentDirections.feedToCreatePostDetails(
                    postGenre = click, list = list,  isEditPost = true, card = post.relatedCard)
            )
          }

        }, { error -> showError(error.message) })
    )
  }

  /**
   * Deletes the post's card from its collection and then reloads the whole feed so the row
   * disappears.
   */
  private fun deleteCard(post: Post) {
    val token = Auth.getToken(context) ?: return
    val list = post.relatedCollection
    val card = post.relatedCard
    calls.add(
        ApiManager.deleteCard(token, list._id, card._id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
              Log.i("FeedFragment", "Card deleted ${card.name}")
              getFeedData(false)
            }, { error -> ExceptionUtil.handleError(error) })
    )
  }

  /**
   * Replaced on every getFeedData call. Only the newest instance feeds the adapter.
   */
  private var feedViewModel: InfiniteViewModel<Post>? = null
  /**
   * The reason text includes the card name, and the report is filed against the collection id. The
   * result is only shown as a toast.
   */
  private fun report(reason: String, list: LemiList) {
    val token = Auth.getToken(requireContext()) ?: return
    calls.add(
        ApiManager.report(token, list._id, reason)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
              Toast.makeText(
                  requireContext(),
                  getString(R.string.report_submitted),
                  Toast.LENGTH_SHORT
              ).show()
            }, { error ->
              Toast.makeText(
                  requireContext(),
                  error.message ?: getString(R.string.report_submission_failed),
                  Toast.LENGTH_SHORT
              )
                  .show()
            })
    )
  }

  /**
   * On success, it confirms with a toast and reloads the feed so the hidden post drops out. The
   * error toast reuses the report-failure text when there is no message.
   */
  private fun hide(postId: String) {
    val token = Auth.getToken(requireContext()) ?: return
    calls.add(
        ApiManager.hide(token, postId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Toast.makeText(
                    requireContext(),
                    getString(R.string.the_post_has_been_hidden_from_the_feed),
                    Toast.LENGTH_SHORT
                ).show()
                getFeedData(false)
            }, { error ->
                Toast.makeText(
                    requireContext(),
                    error.message ?: getString(R.string.report_submission_failed),
                    Toast.LENGTH_SHORT
                )
                    .show()
            })
    )
  }

  private fun showError(message: String?) {
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
  }

  /**
   * Disposes every pending request. It also resets the shared COMMENTS_TAB flag, so the next
   * instance does not start on the comments path.
   */
  override fun onDestroy() {
    calls.clear()
    COMMENTS_TAB = false
    super.onDestroy()
  }

  /**
   * Assigned only during a full onCreateView setup, and kept across cached-layout returns.
   */
  private lateinit var mAdapter: FeedAdapter

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    inflater.inflate(R.menu.spinner, menu)

    super.onCreateOptionsMenu(menu, inflater)
  }

  /**
   * Position 0 maps to Everyone, 1 to Following, and any other position to Everyone. The scope is
   * published to the shared ViewModel, whose observer does the reload.
   */
  override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    mScope = when {
      position == 0 -> Scope.Everyone
      position == 1 -> Scope.Following
      else -> Scope.Everyone
    }
    (activity as MainActivity).discoverViewModel.selectedFeedScope(mScope)
  }

  override fun onNothingSelected(parent: AdapterView<*>?) {

  }

  companion object {
    private const val FRAGMENT_DIALOG = "dialog_alert"
    private const val TAG = "FeedFragment"
  }
}
