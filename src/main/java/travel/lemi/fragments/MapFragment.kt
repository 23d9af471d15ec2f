/*
 * Shows posts as clustered map pins above a horizontal, page-snapping list of cards, and keeps the
 * two in step. When the camera settles, the fragment asks the API for posts inside the visible
 * bounds and for the nearest city. It then filters the posts by audience, genre and category,
 * groups them by card id into list pages, and rebuilds the cluster items from the same filtered
 * list. Tapping a pin or snapping to a card stores the selection in the activity-scoped
 * MapCityViewModel, swaps the pin icons and pans the camera. Views and the adapter are set up in
 * onCreateView, but the cluster manager only exists after setUpClusterer runs at the end of
 * onMapReady, so calls on it are null-safe.
 */
package travel.lemi.fragments

import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.algo.Algorithm
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_map.view.*
import travel.lemi.App
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.activities.MainActivityListener
import travel.lemi.adapters.MapBottomCardsAdapter
import travel.lemi.adapters.MapItemDelegate
import travel.lemi.api.ApiManager
import travel.lemi.api.ApiResultModels
import travel.lemi.api.Auth
import travel.lemi.api.Identity
import travel.lemi.models.Genre
import travel.lemi.models.GeoLocation
import travel.lemi.models.MyItem
import travel.lemi.models.Post
import travel.lemi.models.User
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.OnSnapPositionChangeListener
import travel.lemi.util.SnapOnScrollListener
import travel.lemi.util.TwoButtonAlert
import travel.lemi.util.getLocationButtonFromSupportMapFragment
import travel.lemi.util.navigateSafely
import travel.lemi.util.openBrowser
import travel.lemi.util.openDialer
import travel.lemi.util.sendEmail
import travel.lemi.viewmodels.MapCityViewModel

/**
 * One object serves as the map-ready callback, the card adapter's delegate and the snap listener,
 * so all map and list events come back here.
 */
class MapFragment : Fragment(), OnMapReadyCallback, MapItemDelegate, OnSnapPositionChangeListener {


  /**
   * Runs once the list settles on a page. It resizes the snapped card and the list, then selects
   * the cluster item whose post equals the page's first post. Finally it reclusters so the
   * renderer can split open any cluster that now holds the selected post.
   */
  override fun onSnapPositionChange(position: Int) {

    Log.d("theH", "Default height for paramss ${viewOfLayout.rv.layoutParams.height}")
    Log.d("theH", "Position is $position")

    // findViewByPosition returns null for a page that is not laid out; the card resize is then
    // skipped, but the list height still changes.
    var layoutManager = viewOfLayout.rv.layoutManager
    var viewAtPosition = layoutManager?.findViewByPosition(position)
    var cardviewAtPosition = viewAtPosition?.findViewById<CardView>(R.id.map_card)


      // newHeightForExpandedCard holds whatever height changeRecyclerHeight last applied, so an
      // expanded page keeps the current list height. The else branch resets the card and the list
      // to itemHeight, which also overwrites that stored value.
      if (mAdapter.expandedPosition == position){
        changeRecyclerHeight(newHeightForExpandedCard)
        val p = cardviewAtPosition?.layoutParams
        p?.height = newHeightForExpandedCard
        cardviewAtPosition?.layoutParams = p
    }else{
        val p = cardviewAtPosition?.layoutParams
        p?.height = resources.getDimension(R.dimen.itemHeight).toInt()
        cardviewAtPosition?.layoutParams = p
        changeRecyclerHeight(resources.getDimension(R.dimen.itemHeight).toInt())
    }




    // Pages come from groupBy and are never empty. Only posts with a location become cluster
    // items, so ma is null for a page without one, and tappedPost(null) then clears the selection
    // without panning.
    var sharedPosts = mAdapter.posts[position]
    var cluster = clusterManagerAlgorithm.items
    var ma = cluster.firstOrNull({
      it.post.equals(sharedPosts.get(0))
    })
    FindsAnalytics.logEvent("swipe_post_map")
    tappedPost(ma)
    // recluster creates new MyItem instances. The renderer matches the selection by card and user
    // id, not by item identity, so the highlight carries over.
    recluster()
  }

  /**
   * Set before navigating to search. The next onMapReady then re-renders the current posts instead
   * of moving the camera, and enableMyLocation does nothing; onMapReady resets it afterwards.
   */
  private var hasTappedCard = false

  //Selected variables
  private var mPosts = emptyList<Post>()
  /**
   * Subset of mPosts that passes the filters; it feeds the adapter pages, the cluster items and
   * the empty-state checks.
   */
  private var mFilteredPosts = emptyList<Post>()

  //Filters
  internal var mAudienceFilters = emptyList<String>()
  internal var mGenreFilters = emptyList<String>()
  internal var mCategoryFilters = emptyList<String>()


  //Map variables
  private lateinit var mMap: GoogleMap
  private var mLayoutManager: LinearLayoutManager? = null
  private var mClusterManager: ClusterManager<MyItem>? = null
  private var mRenderer: DefaultClusterRenderer<MyItem>? = null
  private var mLocation: Location? = null
  private var mIsExpanded = false
  /**
   * Camera zoom recorded at each idle; shouldRenderAsCluster never clusters above 15. It is 0
   * until the first idle.
   */
  private var mZoom = 0f

  //Location button
  private lateinit var locationButton: ImageView

  /**
   * Taken from the navigation arguments; when true, the first onMapReady clears the view model. It
   * is set to false after the first onMapReady.
   */
  private var nearMe = true
  private lateinit var hongkong: CameraUpdate
  /**
   * Descriptors cached by drawable name, including the "_active" suffix, so each resource is
   * decoded only once.
   */
  private var sharedBitmaps = mutableMapOf<String, BitmapDescriptor>()
  /**
   * Holds every Rx subscription of this fragment; onDestroy clears it, which disposes them.
   */
  private val calls = CompositeDisposable()

  //Helper models
  private var following: List<User> = emptyList()
  /**
   * When true, the next camera idle fetches posts. fetchPosts sets it back to false, so later pans
   * only reveal the "search this area" button. onMapReady and the recenter button arm it again.
   */
  private var shouldFetchPostsOnNextIdle = true
  /**
   * Scoped to the activity, so the selected city, selected item and saved camera survive
   * navigating away and back.
   */
  private val modelMap by lazy {
    ViewModelProvider(requireActivity()).get(MapCityViewModel::class.java)
  }

  /**
   * Assigned in setUpClusterer; onSnapPositionChange reads its items to find the pin for a page.
   */
  private lateinit var clusterManagerAlgorithm: Algorithm<MyItem>

  /**
   * Set by onTapPost; renderPostsByCurrentFilters scrolls back to the page that contains it.
   */
  private var selectedPost: Post? = null

  //FOR RECYCLERVIEW
  private lateinit var mAdapter: MapBottomCardsAdapter

  private lateinit var viewOfLayout: View

  companion object {
    /**
     * The selected pin gets the higher z-index so it is drawn above neighbouring pins.
     */
    private const val HIGH_ZINDEX = 10F
    private const val LOW_ZINDEX = 1F
    private const val TAG = "MapFragment"
  }

  /**
   * Makes two requests in a chain: first the post's collection, then that collection's meta for
   * save counts. From these it builds a fresh Post, with genre defaulting to RECOMMENDATION and
   * saves to 0, then opens the post screen.
   */
  override fun onTapPost(post: Post, scrollInList: Boolean) {
    selectedPost = post
    // Without a token nothing is fetched and no navigation happens.
    val token = Auth.getToken(context) ?: return
    //Fetch collection for e. saves

    calls.add(ApiManager.getCollection(token, post.relatedCollection._id)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe({ col ->
          post.relatedCollection = col
          // Picks, in the fetched collection, the card that has the tapped post's card id.
          val relatedCard = col.cards?.first { it._id == post.relatedCard._id }
          //Fetch meta to get saves
          if (relatedCard != null) {
            calls.add(ApiManager.getCollectionMeta(token, col._id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe({ meta ->
                      val myPost = Post(relatedCard._id,
                              col.user, col,
                              relatedCard, col.writeupsById?.get(relatedCard._id),
                              null, (col.genresById?.get(relatedCard._id) ?: Genre.RECOMMENDATION),
                              null, null, null,
                              col.userPhotosById?.get(relatedCard._id),
                              null,
                              null, null,
                              (meta.saves_by_card_id[relatedCard._id] ?: 0),
                              0,
                              0,
                              null,
                              false, false, null,
                              null,
                              null,
                              col.linkMetasById?.get(relatedCard._id))


                      FindsAnalytics.logEvent("view_post_map_tab")
                      val mz = mMap.cameraPosition
                      // Saved camera position; onMapReady moves back to it once when it returns
                      // with a selected city, then clears it.
                      modelMap.setMapState(mz)

                      navigateSafely(findNavController(), MapFragmentDirections.mapToPost(
                              myPost,
                              relatedCard, myPost.relatedCollection, false, true, false))

                    },
                            { error ->
                              Toast.makeText(context, "There was a problem fetching details for the post",
                                      Toast.LENGTH_SHORT).show()
                              Log.e(TAG, error.message ?: "Unknown error")
                            }))
          }
        },
            { error ->
              Log.e(TAG, error.message ?: "Unknown error")
            }))
  }

  override fun onTapUser(user: User) {

  }

  override fun onTapUserName(username: String) {
    // Routes the name to a user page, or to the own profile with the personal flag for
    // IS_ME_PERSONAL; any other result does nothing.
    var identity = Auth.isMe(App.context, username)
    when (identity) {
      Identity.NOT_ME -> {
        navigateSafely(findNavController(), MapFragmentDirections.mapToUser(username))
      }
      Identity.IS_ME -> {
        navigateSafely(findNavController(), MapFragmentDirections.mapToProfile(false))
      }
      Identity.IS_ME_PERSONAL -> {
        navigateSafely(findNavController(), MapFragmentDirections.mapToProfile(true))
      }

      else -> {
        // Do nothing
      }
    }
  }

  override fun onTapLink(link: String) {
    // Only links starting with "https://" open in the in-app web view; others offer an external
    // browser instead.
    if (link.startsWith("https://", ignoreCase = true)) {
      findNavController().navigate(MapFragmentDirections.mapToWeb(link))
    } else {
      var options = TwoButtonAlert.newInstance("", getString(R.string.cannot_open_link),
          getString(R.string.cancel), {}, getString(R.string.external_browser), {
        openBrowser(activity, link)
      })
      options.show(requireActivity().supportFragmentManager, "")
    }
  }

  override fun onTapEmail(emailAddress: String) {
    sendEmail(context, emailAddress)
  }

  override fun onTapMobile(phoneNumber: String) {
    openDialer(context, phoneNumber)
  }

  /**
   * Pans to the point after 300 ms on a Handler, keeping the current zoom; a null point does
   * nothing.
   */
  private fun zoomToLatLng(latlng: LatLng?) {
    if (latlng == null) {
      return
    }
    val handler = Handler()
    handler.postDelayed({ mMap.animateCamera(CameraUpdateFactory.newLatLng(latlng)) }, 300)
  }


  /**
   * The icon key is the post's pinName for the current user and following list, with "_active"
   * added for the selected pin; for example, pinName "x" becomes "x_active". The key is looked up
   * first in sharedBitmaps, then as a drawable name. It returns null without a signed-in user or
   * when getIdentifier finds no drawable (it returns 0).
   */
  fun bitmapDescriptorForItem(item: MyItem, active: Boolean): BitmapDescriptor? {
    val u = Auth.user(context) ?: return null
    val pinName = item.post.pinName(u, following)
    val key = if (active) pinName + "_active" else pinName
    var bitmapDescriptor = sharedBitmaps[key]
    if (bitmapDescriptor != null) {
      return bitmapDescriptor
    }
    val id = resources.getIdentifier(key, "drawable", context?.packageName)
    if (id > 0) { //Bitmap descriptor does exist for that key
      bitmapDescriptor = BitmapDescriptorFactory.fromResource(id)
      sharedBitmaps[key] = bitmapDescriptor
      return bitmapDescriptor
    }
    return null
  }

  /**
   * Builds the origin as "lat,lng" from mLocation. The GeoJSON-style [lng, lat] destination is
   * reversed to match, so [10.5, 20.25] becomes "20.25,10.5". If there is no location or no token,
   * nothing is requested and callback is never called.
   */
  override fun calculateRoute(position: Int, dest: GeoLocation, callback: ((String) -> Unit)) {

    // Results are cached by adapter position, not by destination; the cache is emptied when the
    // pages are rebuilt or the following list reloads.
    var resultsFromCache = cache[position]
    var origin = ""
    if (resultsFromCache == null) {
      var loc = mLocation
      if (loc != null) {
        origin = "${loc.latitude},${loc.longitude}"
        val strings = dest.coordinates
        val destString = strings.reversed().joinToString(",")
        val token = Auth.getToken(context) ?: return
        calls.add(ApiManager.getDistance(token, origin, destString)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ results ->
                  cache[position] = results
                  handleDistanceResult(results, callback)
                }, { error ->
                  Log.e(TAG, error.message ?: "Unknown error")
                }))


      }
    } else {
      handleDistanceResult(resultsFromCache, callback)
    }

  }

  /**
   * Keyed by adapter page, not by destination, so it must be emptied whenever the pages change, as
   * renderPostsByCurrentFilters does.
   */
  private var cache = mutableMapOf<Int, ApiResultModels.DirectionResults>()
  /**
   * Uses the first leg of the first route, with its distance in metres. 850 gives "850 m", while
   * 1000 or more uses the API's text. With no route, the distance falls to 0 and the result is "0
   * m".
   */
  private fun handleDistanceResult(results: ApiResultModels.DirectionResults, callback: (String) -> Unit) {
    var distance = results.routes.firstOrNull()?.legs?.firstOrNull()?.distance?.value ?: 0
    var resultString = ""
    if (distance < 1000) {
      resultString = "$distance m"
    } else {
      resultString = results.routes.firstOrNull()?.legs?.firstOrNull()?.distance?.text ?: ""
    }
    callback(resultString)
  }

  /**
   * Copies the activity's current map filters, sets the list up as a horizontal snapping pager,
   * wires the buttons and asks for the map asynchronously. viewOfLayout and mAdapter must exist
   * before onMapReady uses them.
   */
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    Log.d("MapFragment", "Welcome to onCreateView. isInitialized is ${this::viewOfLayout.isInitialized} and nearMe is $nearMe and selectedItem is ${modelMap.selectedItem.value}")

    viewOfLayout = inflater.inflate(travel.lemi.R.layout.fragment_map, container, false)

    if (!MapFragmentArgs.fromBundle(requireArguments()).nearMe) {
      nearMe = false
    }
    viewOfLayout.search_this_area_button.setOnClickListener {
      fetchPosts()
      viewOfLayout.search_this_area_button.visibility = View.GONE
    }

    FindsAnalytics.logEvent("view_map_tab")

    val filterAudience = (activity as MainActivity).mapFilters.audienceFilter.value
    val filterType = (activity as MainActivity).mapFilters.postTypesFilter.value
    val filterCategories = (activity as MainActivity).mapFilters.categoriesFilter.value
    if (filterAudience != null) {
      mAudienceFilters = filterAudience
    }
    if (filterType != null) {
      mGenreFilters = filterType
    }
    if (filterCategories != null) {
      mCategoryFilters = filterCategories
    }

    mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    viewOfLayout.rv.layoutManager = mLayoutManager
    viewOfLayout.rv.setHasFixedSize(true)
    viewOfLayout.rv.setItemViewCacheSize(10)
    val snapHelper = PagerSnapHelper()
    snapHelper.attachToRecyclerView(viewOfLayout.rv)
    // NOTIFY_ON_SCROLL_STATE_IDLE reports the snapped page only once scrolling stops, not on every
    // frame.
    val mScrollListener = SnapOnScrollListener(snapHelper, SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL_STATE_IDLE, this@MapFragment)
    viewOfLayout.rv.addOnScrollListener(mScrollListener)

    viewOfLayout.rv.enableHorizontalScroll(true)

    // The adapter reports height changes and expand toggles. Horizontal scrolling is turned off
    // while a card is expanded, so the pager cannot swipe away from it.
    mAdapter = MapBottomCardsAdapter(this@MapFragment, { newHeight ->
      changeRecyclerHeight(newHeight)
    }, { isExpanded ->
           mIsExpanded = isExpanded
           viewOfLayout.rv.enableHorizontalScroll(!isExpanded)

    })

    viewOfLayout.rv.adapter = mAdapter

    val selectedCity = modelMap.selected.value
    (activity as? MainActivityListener)?.updateCity(selectedCity?.nameOr(getString(R.string.all_cities)) ?: "")


    // Both stay hidden until the first render decides which of the two to show.
    viewOfLayout.card_none.visibility = View.GONE
    viewOfLayout.rv.visibility = View.GONE
    viewOfLayout.btn_zoom.setOnClickListener {
      //Get location of center, zoom out
      var currentcenter = mMap.cameraPosition.target
      // Zooms out two levels around the current centre; a cluster tap does the reverse, zooming in
      // two.
      val updateFactory = CameraUpdateFactory.newLatLngZoom(currentcenter, mMap.cameraPosition.zoom - 2)
      mMap.animateCamera(updateFactory)
    }

    viewOfLayout.btn_add.setOnClickListener {
      hasTappedCard = true
      navigateSafely(findNavController(), travel.lemi.R.id.searchFragment)
    }

    viewOfLayout.filter_button.setOnClickListener {
      // The dialog's callback replaces the filters, updates the badge and re-filters the posts
      // already loaded, without fetching again.
      var fragment = FilterFragment.newInstance(mAudienceFilters, mGenreFilters, mCategoryFilters) { genres, posts, categories ->
        mAudienceFilters = categories
        mGenreFilters = posts
        mCategoryFilters = genres
        updateFilterCount()
        renderPostsByCurrentFilters()
      }
      fragment.show(requireActivity().supportFragmentManager, fragment.tag)
    }

    // Arms a fetch for the next idle and clicks the hidden built-in my-location button, which is
    // only stored when a location was known at map setup. If the activity has no location, a toast
    // is shown.
    viewOfLayout.recenter.setOnClickListener {
      shouldFetchPostsOnNextIdle = true
      if (this::locationButton.isInitialized) {
        locationButton.performClick()
        viewOfLayout.search_this_area_button.visibility = View.GONE
      }


      if ((activity as MainActivity).mLocation == null) {
        Toast.makeText(context, getString(R.string.cannot_get_current_location), Toast.LENGTH_LONG).show()
      }
    }

    val mapFragment = childFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment


    if (mapFragment != null) {
      // Keeps the SupportMapFragment instance across configuration changes.
      mapFragment.retainInstance = true
      mapFragment.getMapAsync(this)
    } else {
      Log.w("MapFragment", "Cant start map")
    }

    // Without a signed-in user, following stays empty and the view is returned early.
    val u = Auth.user(context) ?: return viewOfLayout
    mAdapter.swapFriends(following)

    getFollowing(u)

    return viewOfLayout
  }

  private fun getFollowing(u: User) {
    // On success it stores the following list for pin names and audience types, refreshes the
    // adapter and badge, and empties the route cache. Pins already on the map keep their icons
    // until the next render.
    calls.add(ApiManager.getFollowing(Auth.getToken(context)!!, u._id)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ results ->
        following = results
        mAdapter.swapFriends(following)
        updateFilterCount()
        cache.clear()

      }, { error ->
        ExceptionUtil.handleError(error)
        println(error.message)
      }))
    }

  /**
   * For example, two audience filters, one category and no genres show "3"; a total of 0 hides the
   * badge.
   */
  internal fun updateFilterCount() {
    val count = mAudienceFilters.size + mCategoryFilters.size + mGenreFilters.size

    viewOfLayout.filter_count_label.text = count.toString()

    viewOfLayout.filter_count_label.visibility = if (count > 0) {
      View.VISIBLE
    } else {
      View.GONE
    }
  }

  /**
   * Builds a cluster manager on mMap with a distance-based, non-hierarchical algorithm and
   * installs the pin and cluster click handlers and the custom renderer. It runs at the end of
   * each onMapReady, replacing any previous manager.
   */
  private fun setUpClusterer() {
    val c = context

    mClusterManager = ClusterManager(c, mMap)
    clusterManagerAlgorithm = NonHierarchicalDistanceBasedAlgorithm()
    mClusterManager?.setAlgorithm(clusterManagerAlgorithm)

    mClusterManager?.setOnClusterItemClickListener {
      mIsExpanded = false
      viewOfLayout.rv.enableHorizontalScroll(true)
      changeRecyclerHeight(resources.getDimension(R.dimen.itemHeight).toInt())


      var clusterPost = it.post
      var position = -1
      // Scans every page; if the post appears more than once, the last matching page wins, and -1
      // means no page holds it.
      mAdapter.posts.forEachIndexed { index, element ->
        element.forEach { mP ->
          if (clusterPost._id.equals(mP._id)) {
            position = index
          }


        }
      }


      if (position >= 0) {
        viewOfLayout.rv.scrollToPosition(position)
      }
      FindsAnalytics.logEvent("tap_pin")
      tappedPost(it)
      // Returning true consumes the click, so the map's default marker behaviour does not also
      // run.
      true
    }

    mClusterManager?.setOnClusterClickListener {
      val updateFactory = CameraUpdateFactory.newLatLngZoom(it.position, mMap.cameraPosition.zoom + 2)
      mMap.animateCamera(updateFactory)
      true
    }


    // Use a custom renderer to control the maximum zoom for cluster items.
    mRenderer = object : DefaultClusterRenderer<MyItem>(c, mMap, mClusterManager) {

      // A pin counts as selected only when both its card id and its post's user id match the
      // selected item. Two posts with the same card id by different users therefore render
      // differently.
      protected override fun onBeforeClusterItemRendered(item: MyItem?, markerOptions: MarkerOptions?) {

        if (item == null) {
          return
        }
        val cardId = item.post.relatedCard._id

        var selectedId = modelMap.selectedItem.value?.post?.relatedCard?._id
        var userId = item.post.user?._id;
        var selectedUserId = modelMap.selectedItem.value?.post?.user?._id

        val isActive = (cardId == selectedId && userId == selectedUserId)
        val descriptor = this@MapFragment.bitmapDescriptorForItem(item, isActive)
        markerOptions?.icon(descriptor)?.zIndex(if (isActive) HIGH_ZINDEX else LOW_ZINDEX)
      }

      // A cluster that contains the selected post is drawn as separate pins so that post stays
      // visible, and above zoom 15 nothing clusters. Otherwise the default rule decides.
      override fun shouldRenderAsCluster(cluster: Cluster<MyItem>?): Boolean {
        //Check if cluster contains the current post, in which case it is not rendered as a cluster
        val doesClusterContainCurrent = cluster?.items?.any { u ->
          u.post == modelMap.selectedItem.value?.post
         } ?: false

        if (doesClusterContainCurrent) {
          return false
        }

        //Start clustering if zoom is less than 15
        if (mZoom > 15) {
          return false
        }
        return super.shouldRenderAsCluster(cluster)
      }

      // Every cluster size uses the same colour; black is used if the fragment has no context.
      override fun getColor(clusterSize: Int): Int {
        return ContextCompat.getColor(context ?: return Color.BLACK, R.color.greenTransparent)
      }

    }
    // Turns off marker animations; the renderer is installed only after this.
    mRenderer!!.setAnimation(false)
    mClusterManager?.setRenderer(mRenderer)
  }

  /**
   * Resets the previously selected marker to the normal icon and low z-index, stores the new item,
   * highlights it and pans to it. getMarker returns null for items that are hidden inside a
   * cluster; their icons then come from onBeforeClusterItemRendered when drawn.
   */
  private fun tappedPost(myitem: MyItem?) {
    val clusterItem = modelMap.selectedItem.value
    //Update existing item if there is one
    if (clusterItem != null) {
      val marker = mRenderer?.getMarker(clusterItem)
      marker?.setIcon(bitmapDescriptorForItem(clusterItem, false))
      marker?.zIndex = LOW_ZINDEX
    }

    modelMap.selectedItem.value = myitem
    //Update current item if there is one
    if (myitem != null) {
      val marker1 = mRenderer?.getMarker(myitem)
      marker1?.setIcon(bitmapDescriptorForItem(myitem, true))
      marker1?.zIndex = HIGH_ZINDEX
    }

    zoomToLatLng(myitem?.getPosition())
  }

  private fun enableMyLocation() {
    // The zoom navigation argument, defaulting to 12 when absent.
    val zoom = MapFragmentArgs.fromBundle(requireArguments()).zoom
    val zooml = zoom?.toFloat() ?: 12F

    // Acts only when not returning from search and the activity knows a location. It turns on the
    // my-location layer, hides the built-in button behind the custom recenter button (shown only
    // if that button was found) and animates to the device location.
    if (!hasTappedCard) {
    activity?.let {

      (it as MainActivity).mLocation?.let {
        mMap.isMyLocationEnabled = true
        val frag = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        val myLocationButton = frag.getLocationButtonFromSupportMapFragment()
        viewOfLayout.recenter.visibility = if (myLocationButton == null) View.GONE else View.VISIBLE
        if (myLocationButton != null) {
          locationButton = myLocationButton
          myLocationButton.visibility = View.GONE
        }

        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(it.latitude, it.longitude), zooml))
      }
    }
  }
}

/**
 * The camera is chosen in this order. Returning from search only re-renders. A latLng argument
 * (minimap) animates to the selected city after a city search, or else moves to that point. A
 * selected city restores the saved camera or the city centre. nearMe uses the device location, and
 * otherwise the fixed hongkong update is used.
 */
override fun onMapReady(googleMap: GoogleMap) {
  Log.d("MapFragment", "Now the map is ready again")
  mMap = googleMap

  hongkong = CameraUpdateFactory.newLatLngZoom(LatLng(22.3964, 114.1095), 12F)

  // Called here for every map-ready, and again in the nearMe branch below.
  enableMyLocation()

  // Point the map's listeners at the listeners implemented by the cluster manager.
  mMap.setOnMarkerClickListener {
    mClusterManager?.onMarkerClick(it)
    true
  }


  if (!hasTappedCard) {
    if (nearMe) {
      // The view model is cleared before its selected city is read below.
      modelMap.clear()
    }


    val citySelected = modelMap.selected
    val zResult1 = citySelected.value


    val latLng = MapFragmentArgs.fromBundle(requireArguments()).latLng
    val zoom = MapFragmentArgs.fromBundle(requireArguments()).zoom
    val z = zoom?.toFloat() ?: 12F
    // Makes the first idle after this positioning fetch posts for the new view.
    shouldFetchPostsOnNextIdle = true
    if (latLng != null) { //From minimap

      if ((activity as MainActivity).hasTappedCitySearch) {
        Log.d("MapFragment", "From city search")
        if (zResult1 != null) {
          val ltlng = LatLng(zResult1.latitude, zResult1.longitude)
           mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ltlng, zResult1.zoom?.toFloat() ?: z))
          (activity as MainActivity).hasTappedCitySearch = false
        }
      } else {
        Log.d("MapFragment", "From city minimap")
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, z))

      }

    } else if (zResult1 != null) {
      Log.d("MapFragment", "What?")
      // Saved by onTapPost before opening a post; it is used once and then set to null.
      val mapState = modelMap.mapState.value
      if (mapState != null) {
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mapState))
        modelMap.mapState.value = null
      } else {
        val ltlng = LatLng(zResult1.latitude, zResult1.longitude)
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ltlng, zResult1.zoom?.toFloat() ?: z))

      }
    } else if (nearMe) {

      Log.d("MapFragment", "Near me minimap")
      enableMyLocation()


    } else {

      mMap.moveCamera(hongkong)


    }
  } else {
    renderPostsByCurrentFilters()
  }

  // Both flags apply only to this map-ready and are reset for the next one.
  nearMe = false
  hasTappedCard = false
  // On each idle, it either fetches or shows the button, lets the cluster manager recluster for
  // the new view, then records the zoom for shouldRenderAsCluster.
  mMap.setOnCameraIdleListener(GoogleMap.OnCameraIdleListener {
    if (shouldFetchPostsOnNextIdle) {
      fetchPosts()
    } else {
      viewOfLayout.search_this_area_button.visibility = View.VISIBLE
    }
    mClusterManager?.onCameraIdle()
    mZoom = mMap.cameraPosition.zoom
  })

  // Runs after the idle listener is set, so mClusterManager is null during any camera change made
  // above.
  setUpClusterer()
}

/**
 * Disarms the idle fetch, then sends two independent requests: the nearest city to the camera
 * centre, which updates the title, and the posts inside the visible bounds. Their results may
 * arrive in either order.
 */
private fun fetchPosts() {
  shouldFetchPostsOnNextIdle = false
  //Get from api with new dimensions
  val token = Auth.getToken(context) ?: return
  val latLngBounds = mMap.projection.visibleRegion.latLngBounds
  val latLng = mMap.cameraPosition.target

  // A centre of exactly 0,0 skips the city lookup and sets the title directly.
  if (latLng.latitude == 0.0 && latLng.longitude == 0.0) {
    (activity as? MainActivityListener)?.updateCity("Hong Kong")
  } else {
    // This call takes longitude before latitude, together with the current zoom.
    calls.add(ApiManager.getNearestCities(latLng.longitude, latLng.latitude, mMap.cameraPosition.zoom)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ nearbyCities ->

              val sortedCities = nearbyCities
              val city = sortedCities.firstOrNull()
              if (city != null) {

                modelMap.select(city)
                (activity as? MainActivityListener)?.updateCity(city.nameOr(getString(R.string.all_cities)))
              }

            }, { error ->
              Toast.makeText(context, "There was a problem fetching posts for the map",
                      Toast.LENGTH_SHORT).show()
            }))
  }
  //Get posts from bounds
  calls.add(ApiManager.getPostsForMap(token, 250, latLngBounds.southwest.longitude, latLngBounds.northeast.longitude, latLngBounds.southwest.latitude, latLngBounds.northeast.latitude)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe({ results ->
            mPosts = results
            // Posts without a genre are treated as WISHLIST, so genre filters can match them.
            for (i in 0 until mPosts.size) {
              if (mPosts.get(i).genre == null) {
                mPosts.get(i).genre = Genre.WISHLIST
              }
            }
            renderPostsByCurrentFilters()

          }, { error ->
            ExceptionUtil.handleError(error)
            println(error.message)
          })
  )
}

/**
 * Removes all map markers, filters mPosts into mFilteredPosts and turns them into adapter pages.
 * It restores the selected post's page, updates the empty state and the recenter anchor, then
 * rebuilds the cluster items.
 */
internal fun renderPostsByCurrentFilters() {
  val u = Auth.user(context) ?: return
  mMap.clear()
  mFilteredPosts = mPosts.filter {
    val matchesAudience = it.type(u, following)
    // An empty audience list passes every post; otherwise the post's type for this user and
    // following list must appear in it.
    val containsAudience = mAudienceFilters.isEmpty() || mAudienceFilters.contains(matchesAudience)
    val containsGenre = mGenreFilters.isEmpty() || it.hasGenre(mGenreFilters)
    val containsCategories = mCategoryFilters.isEmpty() || it.hasCategory(mCategoryFilters)
    containsAudience && containsGenre && containsCategories
  }

  Log.d(TAG, "${mFilteredPosts.size}/${mPosts.size}")
  // groupBy keeps first-seen order: posts with card ids A, B, A become pages [[A1, A2], [B]].
  val grouped = mFilteredPosts.groupBy { it.relatedCard._id }

  // Page positions change with the new pages, so distances cached by position would be wrong.
  cache.clear()
  mAdapter.swapPosts((grouped.values.toList()))

  if (selectedPost != null) {
    //The post does not change

    var position = -1
    mAdapter.posts.forEachIndexed { index, element ->
      element.forEach { p ->
        if ((selectedPost?._id).equals(p._id)) {
          position = index
        }


      }
    }

    if (position >= 0) {
      viewOfLayout.rv.scrollToPosition(position)
    }

    // Reapplies the last stored list height and tells the adapter to keep its card expanded after
    // the swap.
    if (mIsExpanded){
      changeRecyclerHeight(newHeightForExpandedCard)
      mAdapter.hasExpanded(true)
    }


  }

  viewOfLayout.card_none.visibility = if (mFilteredPosts.isEmpty()) {
    View.VISIBLE
  } else {
    View.GONE
  }

  // The subtitle tells apart an area with no posts from one where the filters hid them all.
  viewOfLayout.nocards_subtitle.text = getString(if (mPosts.isEmpty()) R.string.no_places_here_desc else R.string.no_places_here_desc_filters)

  //Show recyclerview scroll
  viewOfLayout.rv.visibility = if (mFilteredPosts.isEmpty()) {
    View.GONE
  } else {
    View.VISIBLE
  }

  updateLocationButtonConstraint()
  // Add cluster items (markers) to the cluster manager.
  mClusterManager?.clearItems()

  for (it in mFilteredPosts) {
    val loc = it.location
    if (loc != null) {
      // Coordinates are [lng, lat], so index 1 is the latitude.
      val latLng = LatLng(loc.coordinates[1], loc.coordinates[0])
      val item = MyItem(latLng, it)
      mClusterManager?.addItem(item)

      // If nothing is selected, the first located post becomes selected before clustering, so the
      // renderer draws it highlighted; the camera does not move.
      if (modelMap.selectedItem.value == null) {
        modelMap.selectedItem.value = item
      }

    }
  }

  mClusterManager?.cluster()
}



  /**
   * Every height passed here, collapsed ones included, is stored as newHeightForExpandedCard. The
   * list gets a new copy of its ConstraintLayout params so the change triggers a layout.
   */
  internal fun changeRecyclerHeight(newHeight: Int){
    newHeightForExpandedCard = newHeight
    Log.d("theH", "New height of recycler is $newHeight")
    val params = (viewOfLayout.rv.layoutParams as ConstraintLayout.LayoutParams).apply {
      height = newHeight
    }
    viewOfLayout.rv.layoutParams = ConstraintLayout.LayoutParams(params)

  }

/**
 * -1 until the first height change, which is the value of MATCH_PARENT.
 */
private var newHeightForExpandedCard = -1

  /**
   * The recenter button is anchored to the top of whichever is shown: the card list, or the empty
   * card when no posts pass the filters.
   */
  private fun updateLocationButtonConstraint() {
    //Update the bottom constraint depending on the presence of the recyclerview
    val location = viewOfLayout.recenter.layoutParams as ConstraintLayout.LayoutParams


    location.bottomToTop =  if (mFilteredPosts.isEmpty()) viewOfLayout.card_none.id else viewOfLayout.rv.id


    viewOfLayout.recenter.requestLayout()
  }

/**
 * Rebuilds the cluster items from mFilteredPosts without clearing the map, touching the adapter or
 * picking a default selection.
 */
private fun recluster(){
  mClusterManager?.clearItems()
  for (it in mFilteredPosts) {
    val loc = it.location
    if (loc != null) {
      val latLng = LatLng(loc.coordinates[1], loc.coordinates[0])
      val item = MyItem(latLng, it)
      mClusterManager?.addItem(item)
    }
  }

  mClusterManager?.cluster()
}


  override fun onDestroy() {
    // CompositeDisposable.clear disposes pending requests so their callbacks do not touch views
    // after destruction.
    calls.clear()
    super.onDestroy()
  }
}
