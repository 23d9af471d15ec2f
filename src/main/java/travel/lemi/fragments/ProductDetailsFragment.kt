/*
 * Shows one product: it reads a product id from the navigation arguments, fetches the product
 * details on an IO thread and fills the layout on the main thread with photos, seller info,
 * description, price, stock state and related products. Both API subscriptions go into one
 * CompositeDisposable that is cleared in onDestroyView, so responses that arrive after the view is
 * gone never reach it. The details response also sets the share link that the share sheet
 * callbacks read later and the user that the profile taps use. The shop button fetches a handover
 * URL and opens it on a web screen, and the deep link callbacks have empty bodies.
 */
package travel.lemi.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.stfalcon.imageviewer.StfalconImageViewer

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import travel.lemi.R
import travel.lemi.activities.LinkType
import travel.lemi.adapters.ProductsListAdapter
import travel.lemi.adapters.ProductsViewPagerAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.api.Identity
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.models.Picture
import travel.lemi.models.Post
import travel.lemi.models.User
import travel.lemi.util.DeepLinkListener
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.PlaceholderTheme
import travel.lemi.util.Temple
import travel.lemi.util.copyToClipboard
import travel.lemi.util.findDimension
import travel.lemi.util.isEllipsized
import travel.lemi.util.navigateSafely
import travel.lemi.util.setImageViewForProfileTheme

class ProductDetailsFragment : Fragment(), DeepLinkListener {
    /**
     * Assigned in onCreateView and read by every listener and subscriber below, so none of them
     * may run before the view is inflated. Reading this lateinit property earlier throws.
     */
    private lateinit var viewOfLayout: View
    /**
     * Holds the details and handover requests. clear() disposes them but leaves the container
     * usable, so a recreated view can add new requests to it.
     */
    private val calls = CompositeDisposable()
    /**
     * Set only by a successful details response and null until then, so profile taps before the
     * load finishes do nothing.
     */
    private var user: User? = null
    /**
     * Holds the product's share link once details arrive. The share sheet callbacks read it when
     * tapped, not when the sheet is built, so they always see the current value.
     */
    var shareUrl = ""
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        viewOfLayout = inflater.inflate(R.layout.fragment_products_details, container, false)
        return viewOfLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing arguments bundle is replaced by an empty one, so fromBundle always gets a
        // non-null argument. id is nullable, and both the details load and the shop button skip
        // their requests when it is null.
        val id = ProductDetailsFragmentArgs.fromBundle(arguments ?: Bundle()).id
        viewOfLayout.findViewById<ImageButton>(R.id.btnProductsBack).setOnClickListener {
            findNavController().popBackStack()
        }
        viewOfLayout.findViewById<Button>(R.id.btn_read_more_desc).setOnClickListener {
            // Lifting the line limit shows the full description, and the buttons then swap so only
            // "read less" stays visible.
            viewOfLayout.findViewById<TextView>(R.id.tv_ProductDesc).maxLines = Int.MAX_VALUE
            viewOfLayout.findViewById<Button>(R.id.btn_read_less_desc).visibility = View.VISIBLE
            viewOfLayout.findViewById<Button>(R.id.btn_read_more_desc).visibility = View.GONE
        }

        viewOfLayout.findViewById<Button>(R.id.btn_read_less_desc).setOnClickListener {
            // Collapses back to 8 lines. The scroll below brings the description's top into view,
            // since the position reached while reading the long text can lie past the shortened
            // block.
            viewOfLayout.findViewById<TextView>(R.id.tv_ProductDesc).maxLines = 8
            viewOfLayout.findViewById<Button>(R.id.btn_read_more_desc).visibility = View.VISIBLE
            viewOfLayout.findViewById<Button>(R.id.btn_read_less_desc).visibility = View.GONE
            viewOfLayout.findViewById<NestedScrollView>(R.id.nsv).scrollTo(
                0,
                viewOfLayout.findViewById<TextView>(R.id.tv_ProductDesc).top
            )
        }

        viewOfLayout.findViewById<Button>(R.id.btnShoponWeb).setOnClickListener {
            // Requests a handover URL for this product; the success path navigates to the web
            // screen.
            id?.let { it1 -> getHandoverDetails(it1) }
        }

        // Starts the details load after the back and read-more listeners are in place.
        id?.let { getProductsDetails(it) }
        viewOfLayout.findViewById<ImageButton>(R.id.btnShareProducts).setOnClickListener {

            FindsAnalytics.logEvent("share_product")

            // Show share options bottom sheet
            val shareSheet = ShareActionSheetFragment.newInstance(
                onCopyLink = {
                    context?.let {
                        // Copies whatever shareUrl holds at tap time, then confirms with a toast.
                        // Nothing runs if the fragment has no context.
                        copyToClipboard(it, shareUrl)
                        Toast.makeText(it, getString(R.string.link_copied), Toast.LENGTH_LONG).show()
                    }
                },
                onShare = {
                    activity?.let {
                        // Opens the system chooser with the link as plain text; this is skipped
                        // when the fragment has no activity.
                        ShareCompat.IntentBuilder(it)
                            .setType("text/plain")
                            .setChooserTitle(getString(R.string.share_profile))
                            .setText(shareUrl)
                            .startChooser()
                    }
                }
            )
            // The sheet is shown through the activity's fragment manager, so nothing is shown if
            // the fragment is detached.
            activity?.supportFragmentManager?.let { shareSheet.show(it, shareSheet.tag) } }
    }

    override fun onDestroyView() {
        // Disposes any in-flight request before the view goes away, so its callbacks never touch
        // views of a destroyed layout.
        calls.clear()
        super.onDestroyView()
    }

    private fun getProductsDetails(id: String) {
        // Without a token the load ends silently: the spinner is never shown and the content stays
        // hidden.
        val token = Auth.getToken(requireContext()) ?: return

        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE

        calls.add(
            ApiManager.getProductsDetails(token, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    val product = result.product

                    FindsAnalytics.logEvent("view_product", mapOf("id" to id, "name" to product.name))

                    viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                    viewOfLayout.findViewById<NestedScrollView>(R.id.nsv).visibility = View.VISIBLE
                    // The footer is visible only when the response says the product can be
                    // purchased.
                    viewOfLayout.findViewById<RelativeLayout>(R.id.rlfooter).visibility = if (result.can_purchase) {
                        View.VISIBLE
                    } else View.GONE

                    // Stored before the photo branch because the no-photo fallback reads the
                    // user's profile theme.
                    user = result.user

                    // A null and an empty photo list both take the single-image fallback.
                    if (!result.product.photos.isNullOrEmpty()) {
                        viewOfLayout.findViewById<ImageView>(R.id.photosProducts).visibility = View.GONE
                        viewOfLayout.findViewById<ViewPager>(R.id.productsPager).visibility = View.VISIBLE
                        viewOfLayout.findViewById<CardView>(R.id.products_count).visibility = View.VISIBLE

                        // The photo dimension class picks the pager's aspect ratio: "square" gives
                        // "H,1:1", "portrait" gives "V,4:5", and any other value gives "H,4:3".
                        // For example, with a "portrait" result the pager gets "V,4:5".
                        val dimension = findDimension(result.product.photos!!)

                        val layoutParams = viewOfLayout.findViewById<ViewPager>(R.id.productsPager).layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.dimensionRatio = when (dimension) {
                            "square" -> "H,1:1"
                            "portrait" -> "V,4:5"
                            else -> "H,4:3"
                        }

                        setupPhotos(viewOfLayout, result.product.photos!!, context, dimension)
                    } else {
                        viewOfLayout.findViewById<ImageView>(R.id.photosProducts).visibility = View.VISIBLE
                        viewOfLayout.findViewById<ViewPager>(R.id.productsPager).visibility = View.GONE
                        viewOfLayout.findViewById<CardView>(R.id.products_count).visibility = View.GONE

                        val layoutParams2 = viewOfLayout.findViewById<ImageView>(R.id.photosProducts)
                            .layoutParams as ConstraintLayout.LayoutParams
                        // A plain float ratio is width over height, so the fallback image is 1.5
                        // times as wide as it is tall. The params are reassigned on the next line
                        // so the change takes effect.
                        layoutParams2.dimensionRatio = "1.5"
                        viewOfLayout.findViewById<ImageView>(R.id.photosProducts).layoutParams = layoutParams2
                        // Fills the fallback image from the user's profile theme. The user may be
                        // null here, in which case a null theme is passed.
                        setImageViewForProfileTheme(
                            viewOfLayout.findViewById(R.id.photosProducts),
                            user?.profile_theme,
                            0
                        )
                    }

                    viewOfLayout.findViewById<TextView>(R.id.tv_about_this_name).text = user?.name
                    viewOfLayout.findViewById<TextView>(R.id.tv_about_this_username).text = user?.usernameat()
                    viewOfLayout.findViewById<TextView>(R.id.tv_about_this_bio).text = user?.bio
                    // The bio view is hidden when the bio is null or empty.
                    viewOfLayout.findViewById<TextView>(R.id.tv_about_this_bio).visibility =
                        if (!user?.bio.isNullOrEmpty()) View.VISIBLE else View.GONE
                    // With a picture, the avatar loads and the initials placeholder hides. Without
                    // one, the avatar becomes INVISIBLE, so it keeps its space, and the initials
                    // placeholder takes its styling from the profile theme.
                    if (user?.picture != null) {
                        user?.picture?.let {
                            Temple.loadAvatar(
                                viewOfLayout.findViewById(R.id.iv_about_avatar),
                                it,
                                requireContext(),
                                140
                            )
                        }
                        viewOfLayout.findViewById<ImageView>(R.id.iv_about_avatar).visibility = View.VISIBLE
                        viewOfLayout.findViewById<TextView>(R.id.tv_about_placeholder).visibility = View.GONE
                    } else {
                        viewOfLayout.findViewById<ImageView>(R.id.iv_about_avatar).visibility = View.INVISIBLE
                        viewOfLayout.findViewById<TextView>(R.id.tv_about_placeholder).visibility = View.VISIBLE
                        viewOfLayout.findViewById<TextView>(R.id.tv_about_placeholder).text =
                            PlaceholderTheme.initialsFromName(user?.name)
                        context?.let {
                            PlaceholderTheme.setPlaceholderTheme(
                                it,
                                viewOfLayout.findViewById(R.id.tv_about_placeholder),
                                user?.profile_theme
                            )
                        }
                    }


                    viewOfLayout.findViewById<TextView>(R.id.tv_ProductsName).text =
                        product.nameAndLocalizedNameForContext(context)

                    // All five seller views open the same profile route through gotoProfile.
                    viewOfLayout.findViewById<Button>(R.id.btn_about_us).setOnClickListener { gotoProfile() }
                    viewOfLayout.findViewById<TextView>(R.id.tv_about_this_name).setOnClickListener { gotoProfile() }
                    viewOfLayout.findViewById<TextView>(R.id.tv_about_this_username).setOnClickListener { gotoProfile() }
                    viewOfLayout.findViewById<ImageView>(R.id.iv_about_avatar).setOnClickListener { gotoProfile() }
                    viewOfLayout.findViewById<TextView>(R.id.tv_about_placeholder).setOnClickListener { gotoProfile() }
                    shareUrl = product.share_url.toString()
                    viewOfLayout.findViewById<TextView>(R.id.tv_category).text = product.category
                    viewOfLayout.findViewById<TextView>(R.id.tv_ProductDesc).text = product.description
                    // The read-more button appears only when the description is ellipsized at its
                    // current line limit, and read-less always starts hidden.
                    viewOfLayout.findViewById<Button>(R.id.btn_read_more_desc).visibility = if (viewOfLayout.findViewById<TextView>(R.id.tv_ProductDesc).isEllipsized) View.VISIBLE else View.GONE
                    viewOfLayout.findViewById<Button>(R.id.btn_read_less_desc).visibility = View.GONE
                    viewOfLayout.findViewById<TextView>(R.id.tv_Other).text = result.related_header
                    // The price view is hidden when the formatted price range is an empty string.
                    viewOfLayout.findViewById<TextView>(R.id.tv_ProductPrice).visibility = if (product.priceRangeFormatted != "") View.VISIBLE else View.GONE
                    product.priceRangeFormatted?.let {
                        viewOfLayout.findViewById<TextView>(R.id.tv_ProductPrice).text = it
                    }

                    // Only an explicit false shows the out-of-stock image; true and null both hide
                    // it.
                    viewOfLayout.findViewById<ImageView>(R.id.img_ourstock).visibility = if(product.inStock == false) View.VISIBLE else View.GONE

                    if (result.related_products.isNotEmpty()) {
                        // Tapping a related product navigates from this screen to another details
                        // screen for that product's id. Each tap stacks a new details screen on
                        // the back stack.
                        val adapter = ProductsListAdapter(1) { productId, _ ->
                            findNavController().navigateSafely(
                                ProductDetailsFragmentDirections.productDetailsToProductDetails(
                                    productId
                                )
                            )
                        }
                        adapter.swapData(result.related_products, user!!)
                        viewOfLayout.findViewById<RecyclerView>(R.id.rv_related_products).layoutManager =
                            LinearLayoutManager(viewOfLayout.context, LinearLayoutManager.VERTICAL, false)
                        viewOfLayout.findViewById<RecyclerView>(R.id.rv_related_products).adapter = adapter
                        viewOfLayout.findViewById<CardView>(R.id.card_relatedProducts).visibility = View.VISIBLE
                    } else {
                        viewOfLayout.findViewById<CardView>(R.id.card_relatedProducts).visibility = View.GONE
                    }
                }, {
                    // On failure the message is printed, a connection toast is shown and the
                    // spinner is hidden. The scroll view stays hidden, so the screen shows no
                    // content.
                    println(it.message)
                    Toast.makeText(context, getString(R.string.sorry_problem_connecting), Toast.LENGTH_LONG).show()
                    viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                })
        )
    }

    private fun gotoProfile() {
        // Does nothing if there is no user or username. Otherwise the Identity result picks the
        // destination: NOT_ME opens the user screen, IS_ME opens the profile with false, and
        // IS_ME_PERSONAL opens it with true. Any other value does nothing.
        user?.username?.let { username ->
            when (Auth.isMe(requireContext(), username)) {
                Identity.NOT_ME -> {
                    findNavController().navigateSafely(
                        ProductDetailsFragmentDirections.productDetailsToUser(
                            username
                        )
                    )
                }
                Identity.IS_ME -> {
                    findNavController().navigateSafely(
                        ProductDetailsFragmentDirections.productDetailsToProfile(
                            false
                        )
                    )
                }
                Identity.IS_ME_PERSONAL -> {
                    findNavController().navigateSafely(
                        ProductDetailsFragmentDirections.productDetailsToProfile(
                            true
                        )
                    )
                }
                else -> {}
            }
        }
    }

    private fun setupPhotos(
        view: View,
        productspictures: List<Picture>,
        context: Context?,
        dimension: String?
    ) {
        // The pager adapter's tap callback opens the full-screen viewer at the tapped photo. A
        // null dimension is passed on as "default".
        view.findViewById<ViewPager>(R.id.productsPager).adapter = ProductsViewPagerAdapter(
            context,
            productspictures,
            { position, _ -> onTapPhotos(position, productspictures) },
            dimension ?: "default",
            false
        )
        // Overrides the VISIBLE set by the caller, so the counter card shows only when there is
        // more than one photo.
        view.findViewById<CardView>(R.id.products_count).visibility = if (productspictures.size > 1) View.VISIBLE else View.GONE
        // The counter starts at "1" of the total. Each selected page sets the number shown to
        // position plus one, so selecting position 2 of 5 photos shows "3" and "5".
        view.findViewById<TextView>(R.id.tvPhotoSize).text =
            getString(R.string.totalSize, "1", productspictures.size.toString())
        view.findViewById<ViewPager>(R.id.productsPager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    Log.e("position", "" + position)
                    view.findViewById<TextView>(R.id.tvPhotoSize).text = getString(
                        R.string.totalSize,
                        (position + 1).toString(),
                        productspictures.size.toString()
                    )
                }
                override fun onPageScrollStateChanged(p0: Int) {
                }
            }
            )

        // The caller only calls this method with a non-empty list, so on that path the pager ends
        // up visible.
        view.findViewById<ViewPager>(R.id.productsPager).visibility =
            if (productspictures.isEmpty()) View.GONE else View.VISIBLE
    }

    fun onTapPhotos(startPosition: Int, photos: List<Picture>) {
        // The viewer starts at the tapped index and draws each image through loadPosterImage.
        StfalconImageViewer.Builder(requireContext(), photos, ::loadPosterImage)
            .withStartPosition(startPosition)
            .show()
    }

    private fun loadPosterImage(imageView: ImageView, image: Picture?) {
        // An image loads only when both its width and its height are non-null. Otherwise the
        // ImageView is left as it is.
        image?.width?.let { width ->
            image.height?.let { height ->
                Temple.loadPicture(
                    imageView.context,
                    imageView,
                    image,
                    width,
                    height,
                    0,
                    ContextCompat.getDrawable(imageView.context, R.drawable.placeholder),
                    false,
                    ContextCompat.getColor(imageView.context, R.color.space1000),
                    false
                )
            }
        }
    }

    private fun getHandoverDetails(id: String) {
        // Without a token the tap does nothing and no spinner is shown.
        val token = Auth.getToken(requireContext())
        if (token == null) {
            return
        }
        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE

        calls.add(
            ApiManager.getHandoverDetails(token, "product", id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                        // The handover response's url becomes the argument for the web
                        // destination.
                        findNavController().navigateSafely(
                            ProductDetailsFragmentDirections.productDetailsToWeb(
                                result.url
                            )
                        )
                }, {
                    println(it.message)
                    Toast.makeText(context, getString(R.string.sorry_problem_connecting), Toast.LENGTH_LONG).show()
                    viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                })
        )
    }
    /**
     * This screen ignores every DeepLinkListener callback; each override has an empty body.
     */
    override fun onLinkTypePost(post: Post, type: LinkType, lemiList: LemiList) {
    }

    override fun onLinkTypeProducts(id: String, userid: String, type: LinkType) {
    }

    override fun onLinkTypeUsername(username: String) {
    }
    override fun onLinkTypeUnknown(type: LinkType, url: String) {
    }
    override fun onLinkTypeList(
        type: LinkType,
        listForComment: LemiList,
        gotoComment: Boolean,
        listName: String?
    ) {
    }

    override fun onLinkTypeCard(card: Card, type: LinkType) {
    }

    override fun onNullException() {}

    companion object {
        private const val FRAGMENT_DIALOG = "dialog_alert"
    }
}
