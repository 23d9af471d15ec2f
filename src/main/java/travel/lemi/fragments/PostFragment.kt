package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.stfalcon.imageviewer.StfalconImageViewer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import travel.lemi.R
import travel.lemi.activities.LinkType
import travel.lemi.activities.MainActivity
import travel.lemi.adapters.FeedItemDelegate
import travel.lemi.adapters.OfferUserListAdapter
import travel.lemi.adapters.RichPreviewAdapter
import travel.lemi.api.ApiManager
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.models.ListMeta
import travel.lemi.models.Picture
import travel.lemi.models.Post
import travel.lemi.util.DeepLinkListener
import travel.lemi.util.DeepLinkUtil
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.RELOAD_OFFERS
import travel.lemi.util.RELOAD_PEOPLE
import travel.lemi.util.RELOAD_PEOPLE_SAYING
import travel.lemi.util.Temple
import travel.lemi.util.navigateSafely
import travel.lemi.util.openBrowser
import travel.lemi.util.openDialer
import travel.lemi.util.sendEmail
import travel.lemi.util.slideBottom
import travel.lemi.views.FollowButton

class PostFragment : Fragment(), FeedItemDelegate, DeepLinkListener {

    companion object {
        private const val FRAGMENT_DIALOG = "fragment_dialog"
        private const val TAG = "PostFragment"
    }

    private var authorUsername: String? = null
    private var hasAddButton: Boolean = false
    private var cameFromMap : Boolean = false
    private var cardOnlyMode : Boolean = false
    private var isCustomCard : Boolean = false
    private var isMe: Boolean = false

    var mCard: Card? = null
    var mList: LemiList? = null
    private var mMeta: ListMeta? = null
    private var mOtherPostsAdapter: RichPreviewAdapter? = null
    var mPost: Post? = null
    private var offerUserListAdapter: OfferUserListAdapter? = null
    private var richLinkAdapter: RichPreviewAdapter? = null

    private lateinit var viewOfLayout: View

    private val calls = CompositeDisposable()
    private lateinit var deepLinkUtil: DeepLinkUtil

    /**
     * Deep Link Listener Implementation
     */
    override fun onLinkTypeUnknown(type: LinkType, url: String) {
        // The match is anywhere in the string, not only the scheme. Matching links open in the
        // in-app web view, and all others go to an external browser.
        if (url.contains("https")) {
            findNavController().navigate(PostFragmentDirections.postToWeb(url))
        } else {
            openBrowser(activity, url)
        }
    }

    override fun onLinkTypeUsername(username: String) {
        gotoUsername(username = username)
    }

    override  fun onLinkTypePost(post: Post, type: LinkType, lemiList: LemiList) {
        findNavController().navigateSafely(PostFragmentDirections.postToPost(post, null))
    }

    override fun onLinkTypeCard(card: Card, type: LinkType) {
        findNavController().navigateSafely(PostFragmentDirections.postToPost(null, card, null, false))
    }

    override fun onLinkTypeList(
        type: LinkType,
        listForComment: LemiList,
        comments: Boolean,
        s: String?
    ) {
        // Without a list identifier the tap is ignored.
        if (s != null) {
            findNavController().navigateSafely(PostFragmentDirections.postToList(s, null, false, null, null))
        }
    }

    override fun onNullException() {
        Toast.makeText(requireContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show()
    }

    override fun onTapFollowButton() {
        (activity as MainActivity).setDidTapFollowUser(true)
    }

    override fun onTapEmail(emailAddress: String) {
        sendEmail(context, emailAddress)
    }

    override fun onTapMobile(phoneNumber: String) {
        openDialer(context, phoneNumber)
    }

    override fun onTapTranslate(text: String, target: String, isChecked: Boolean, post: Post, callback: (translatedText: String?) -> Unit) {
        // The translated text is stored on the post. Unchecking shows the original writeup again
        // but leaves translatedWriteup set. Both paths re-run processWriteUp on the text now
        // shown.
        if (isChecked) {
            // translate
            viewOfLayout.findViewById<ImageView>(R.id.imgtranslate).setBackgroundResource(R.drawable.ic_translate_teal_500)
            // The request is held in calls so it is tracked with the fragment's other
            // subscriptions.
            calls.add(ApiManager.translate(text, target)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        // success
                        viewOfLayout.findViewById<TextView>(R.id.writeup).text = result.result
                        post.translatedWriteup = result.result
                        viewOfLayout.findViewById<Button>(R.id.btn_improve_translations).visibility = View.VISIBLE
                        // reprocess the translated write-up
                        processWriteUp(post)
                    }, {
                        // error
                        ExceptionUtil.handleError(it)
                    })
            )
        } else {
            // set back the untranslated text
            viewOfLayout.findViewById<Button>(R.id.btn_improve_translations).visibility = View.GONE
            viewOfLayout.findViewById<TextView>(R.id.writeup).text = post.writeup
            viewOfLayout.findViewById<ImageView>(R.id.imgtranslate).setBackgroundResource(R.drawable.ic_translate_space_800)
            processWriteUp(post)
        }
    }

    override fun onTapTranslationImprovement(originalText: String, translatedText: String) {
        findNavController().navigateSafely(PostFragmentDirections.postToTranslationImprovement(originalText, translatedText))
    }

    /**
     * Photo
     */

    override fun onTapPhotos(startPosition: Int, photos: List<Picture>) {
        // startPosition is an index into photos and selects the first image shown.
        StfalconImageViewer.Builder<Picture>(requireContext(), photos) { view, image ->
            loadPosterImage(view, image)
        }.withStartPosition(startPosition).show()
    }

    private fun loadPosterImage(v: ImageView, picture: Picture) {
        val context = v.context
        // 1080 × 810 is a 4:3 frame, scaled with fitCenter so the whole picture stays visible.
        val height = 810
        val width = 1080
        Temple.loadPicture(context, v, picture, width, height, placeholder = ContextCompat.getDrawable(v.context, R.drawable.placeholder), circleCrop = false, fitCenter = true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setHasOptionsMenu(true)
        // The inflated view is kept across view re-creation, such as returning from another
        // destination. Arguments are read, reload flags reset, and chips added only on first
        // inflation, so chips are not duplicated and the earlier state is kept.
        return if (this::viewOfLayout.isInitialized) {
            // Reuse the already inflated view
            viewOfLayout
        } else
        {
            // Indicate reload will be needed
            RELOAD_OFFERS = 0
            RELOAD_PEOPLE_SAYING = 0
            RELOAD_PEOPLE = true

            viewOfLayout = inflater.inflate(R.layout.fragment_post, container, false)

            deepLinkUtil = DeepLinkUtil(requireContext(), this)

            /**
             * Read the post or card from the arguments
             */
            val args = arguments ?: Bundle()
            mPost = PostFragmentArgs.fromBundle(args).post
            // With no post in the arguments the screen shows only a card. If the card argument is
            // also null, mCard stays null and no chips are added.
            cardOnlyMode = mPost == null
            hasAddButton = PostFragmentArgs.fromBundle(args).hasAddButton
            cameFromMap = PostFragmentArgs.fromBundle(args).cameFromMap
            isCustomCard = PostFragmentArgs.fromBundle(args).isCustomCard

            if(cardOnlyMode) {
                val card = PostFragmentArgs.fromBundle(args).card
                if (card != null) {
                    // A null card argument leaves any existing mCard in place.
                    mCard = card
                }
                // Save, bookmark, map, progress and translate controls belong to a post, so they
                // are hidden for a lone card.
                viewOfLayout.findViewById<Button>(R.id.saveButton).visibility = View.GONE
                viewOfLayout.findViewById<Button>(R.id.moreButton).visibility = View.GONE

                viewOfLayout.findViewById<FollowButton>(R.id.bookmark_post).visibility = View.GONE
                viewOfLayout.findViewById<ImageButton>(R.id.btnMapPostTopRight).visibility = View.GONE
                viewOfLayout.findViewById<RelativeLayout>(R.id.bottom_save).visibility = View.GONE
                viewOfLayout.findViewById<ProgressBar>(R.id.postProgressBar).visibility = View.GONE
                viewOfLayout.findViewById<LinearLayout>(R.id.ll_translate).visibility = View.GONE
            } else {
                // In post mode the list and card come from the post itself and may be null.
                mList = mPost?.relatedCollection
                mCard = mPost?.relatedCard
            }

            /**
             * Chip: details
             */

            mCard?.category?.let { dom(it.name.toString(), it._id.toString(), R.layout.item_chip_blue_post, false) }
            mCard?.categorySecondary?.let { dom(it.name.toString(), it._id.toString(), R.layout.item_chip_blue_post, false) }
            mCard?.category3?.let { dom(it.name.toString(), it._id.toString(), R.layout.item_chip_blue_post, false) }
            mCard?.category4?.let { dom(it.name.toString(), it._id.toString(), R.layout.item_chip_blue_post, false) }
            mCard?.category5?.let { dom(it.name.toString(), it._id.toString(), R.layout.item_chip_blue_post, false) }


            viewOfLayout.findViewById<NestedScrollView>(R.id.nsv).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                val signYChange = scrollY - oldScrollY > 0
                // Acts only when the toolbar's visibility disagrees with the scroll direction:
                // visible while scrolling down, or hidden while scrolling up. A zero change counts
                // as upward, so a 0 → 0 event on a hidden toolbar still slides it.
                if ((viewOfLayout.findViewById<LinearLayout>(R.id.bottom_toolbar).visibility == View.VISIBLE) == signYChange) slideBottom(!signYChange, viewOfLayout.findViewById(R.id.bottom_toolbar))
            })

            return viewOfLayout
        }
    }

}
