/*
 * Shows a two-column grid of photos for a card and passes the one the user taps back through an
 * activity-scoped view model before navigating up. The photos come from two sources: the card's
 * own pictures from the Lemi API, and Google Places photos for the card's first place ID.
 * onCreateView sets up Places, the adapter and the card argument, then calls getPhotos, which
 * starts both fetches. Each result arrives asynchronously and is pushed into the adapter
 * separately. Empty adapter reports and API errors both go through changeViewState, which switches
 * between the grid and the empty-state group.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPhotoRequest
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.PlacesClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_lemi_photos.view.*
import travel.lemi.R
import travel.lemi.adapters.LemiPhotosAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.Card
import travel.lemi.models.GooglePicture
import travel.lemi.viewmodels.LemiPhotoViewModel
import travel.lemi.viewmodels.LemiResponse

class LemiPhotosFragment : Fragment() {

    private lateinit var viewOfLayout: View
    private lateinit var mPhotosAdapter: LemiPhotosAdapter
    private lateinit var card: Card

    private lateinit var placesClient: PlacesClient
    private val calls: CompositeDisposable = CompositeDisposable()
    /**
     * Gets one entry per successful photo fetch and never shrinks. The same list is passed to
     * swapGoogleBitmaps after every addition.
     */
    private val googlePictures = ArrayList<GooglePicture>()

    /**
     * Scoped to the activity, so the selection and response are shared with other fragments of
     * that activity after this one is popped.
     */
    internal val selectPhotoViewModel: LemiPhotoViewModel by lazy {
        ViewModelProvider(requireActivity()).get(LemiPhotoViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Places must be initialized before createClient on the next line can be used.
        Places.initialize(activity?.applicationContext!!, getString(R.string.GoogleAPIKey))
        placesClient = Places.createClient(requireContext())
        viewOfLayout = inflater.inflate(R.layout.fragment_lemi_photos, container, false)
        // Both tap handlers select the picture and navigate up. The empty callback ends in
        // changeViewState, which sets the spinner to GONE whatever the line before it decided.
        mPhotosAdapter = LemiPhotosAdapter(
            onTapPicture = {
                selectPhotoViewModel.select(it)
                findNavController().navigateUp()
            },
            onTapGooglePicture = {
                selectPhotoViewModel.select(it)
                findNavController().navigateUp()
            },
            onAdapterEmpty = { showEmptyState ->
                viewOfLayout.loadingSpinner.isVisible =
                    showEmptyState && viewOfLayout.loadingSpinner.isVisible
                changeViewState(showEmptyState)
            }
        )

        // Clear any previous response
        selectPhotoViewModel.response(LemiResponse.NONE)

        // card must be set here, before getPhotos and changeViewState read it.
        val args = arguments ?: Bundle()
        card = LemiPhotosFragmentArgs.fromBundle(args).card

        // The action sheet only records the user's choice as a LemiResponse and pops this screen.
        // Taking or browsing photos is left to whatever reads the response.
        viewOfLayout.btn_add_lemi_photo.setOnClickListener {
            PhotosActionSheetFragment.newInstance(
                onTapCamera = {
                    selectPhotoViewModel.response(LemiResponse.TAKE_PHOTO)
                    pop()
                },
                onTapBrowsePhotos = {
                    selectPhotoViewModel.response(LemiResponse.BROWSE_PHOTOS)
                    pop()
                },
                enableLemi = false
            ).show(childFragmentManager, FRAGMENT_DIALOG)
        }

        viewOfLayout.rv.layoutManager = GridLayoutManager(context, 2)
        viewOfLayout.rv.adapter = mPhotosAdapter

        // Now we finally start the call to Lemi API
        getPhotos()

        return viewOfLayout
    }

    internal fun pop() {
        findNavController().navigateUp()
    }

    /**
     * Shows the spinner, then starts the Lemi API call and the Places lookup side by side. With no
     * auth token it returns before either request, so the spinner stays visible.
     */
    private fun getPhotos() {
        viewOfLayout.loadingSpinner.visibility = View.VISIBLE
        val authToken = Auth.getToken(context)
        if (authToken != null) {
            // The request runs on the io scheduler and its result is delivered on the main thread,
            // so the render methods can touch views.
            val disposable = ApiManager.getCardDetails(authToken, card._id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result -> renderPhotos(result) },
                    { error -> renderError(error) }
                )
            calls.add(disposable)
        } else
            return

        // Only the first place ID is used. A null or empty list gives the adapter an empty Google
        // list.
        val placeId = card.googlePlaceIds?.firstOrNull()

        if (placeId == null) {
            mPhotosAdapter.swapGoogleBitmaps(emptyList())
            return
        }

        // Now let's try to get some photos from Google Places API
        // First, we get the placeIds from the card: We are going to use the first one
        // Then, we call the Places API for those photos

        // Specify fields. Requests for photos must always have the PHOTO_METADATAS field.
        val fields = listOf(Place.Field.ID, Place.Field.PHOTO_METADATAS)

        // Get a Place object
        val placeRequest = FetchPlaceRequest.builder(placeId, fields).build()

        // Task success listeners added without an executor run on the main thread, so the adapter
        // can be updated directly.
        placesClient.fetchPlace(placeRequest)
            .addOnSuccessListener { response ->
                val place = response.place

                // Get the photo metadata.
                val metadata = place.photoMetadatas

                // With no metadata the adapter gets an empty list, and the forEach below is
                // skipped by the safe call.
                if (metadata == null) {
                    mPhotosAdapter.swapGoogleBitmaps(emptyList())
                }

                // Get a full-size bitmap for each photo.
                metadata?.forEach { md ->
                    val photoRequest = FetchPhotoRequest.builder(md)
                        .setMaxHeight(LEMI_PHOTO_FULL_HEIGHT)
                        .setMaxWidth(LEMI_PHOTO_FULL_WIDTH)
                        .build()
                    // Each photo is fetched on its own, bounded to 1600 by 900. Completions can
                    // arrive in any order, so the grid follows arrival order, not metadata order.
                    placesClient.fetchPhoto(photoRequest)
                        .addOnSuccessListener { fetchPhotoResponse ->
                            val bitmap = fetchPhotoResponse.bitmap
                            val attrib = md.attributions

                            // Add the bitmap to our list and render it
                            googlePictures.add(GooglePicture(bitmap, attrib))
                            // The list has just gained an element, so this expression is always
                            // false and hides the spinner.
                            viewOfLayout.loadingSpinner.isVisible =
                                googlePictures.isEmpty() && viewOfLayout.loadingSpinner.isVisible
                            mPhotosAdapter.swapGoogleBitmaps(googlePictures)
                        }
                }
            }
    }

    /**
     * Clearing disposes the pending API subscription so renderPhotos or renderError won't run
     * after destroy.
     */
    override fun onDestroy() {
        calls.clear()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "LemiPhotosFragment"
        private const val FRAGMENT_DIALOG = "dialog_alert"

        /**
         * 160 by 90 doubled gives 320 by 180, the same 16:9 shape as the full 1600 by 900 size.
         */
        const val LEMI_PHOTO_THUMB_WIDTH_2X = 160 * 2
        const val LEMI_PHOTO_THUMB_HEIGHT_2x = 90 * 2

        const val LEMI_PHOTO_FULL_WIDTH = 1600
        const val LEMI_PHOTO_FULL_HEIGHT = 900
    }

    /**
     * Null pictures count as empty. When the list is non-empty the spinner is hidden. When it is
     * empty the spinner is left alone and the adapter's empty callback takes over.
     */
    private fun renderPhotos(result: Card) {
        val pictures = result.pictures ?: emptyList()
        return if (pictures.isEmpty()) {
            mPhotosAdapter.swapLemiPictures(emptyList())
        } else {
            viewOfLayout.loadingSpinner.isVisible =
                pictures.isEmpty() && viewOfLayout.loadingSpinner.isVisible
            mPhotosAdapter.swapLemiPictures(pictures)
        }
    }

    /**
     * Any API error switches to the empty state, even if Google photos are already in the grid.
     */
    private fun renderError(error: Throwable?) {
        Log.e("LemiPhotosFragment", error?.message ?: "Unknown error")
        changeViewState(true)
    }

    /**
     * Besides toggling visibility, this fills the header from the navigation-argument card, not
     * from the API result.
     */
    private fun changeViewState(showEmptyState: Boolean) {
        // Show either empty state or full UI
        viewOfLayout.no_images_group.visibility = if (showEmptyState) {
            View.VISIBLE
        } else {
            View.GONE
        }
        viewOfLayout.rv.visibility = if (showEmptyState) {
            View.GONE
        } else {
            View.VISIBLE
        }
        viewOfLayout.loadingSpinner.visibility = View.GONE

        // Set data to views
        viewOfLayout.tv_card_name.text = card.name
        viewOfLayout.tv_card_address.text = card.address
    }
}
