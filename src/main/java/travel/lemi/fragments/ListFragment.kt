package travel.lemi.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.stfalcon.imageviewer.StfalconImageViewer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import travel.lemi.App
import travel.lemi.R
import travel.lemi.activities.LinkType
import travel.lemi.adapters.PostsAdapter
import travel.lemi.adapters.PostsMapItemDelegate
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.api.Identity
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.models.ListMeta
import travel.lemi.models.ListSettingsMode
import travel.lemi.models.Mode
import travel.lemi.models.Picture
import travel.lemi.models.Post
import travel.lemi.util.DeepLinkListener
import travel.lemi.util.DeepLinkUtil
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.Shareable
import travel.lemi.util.Temple
import travel.lemi.util.copyToClipboard
import travel.lemi.util.navigateSafely
import travel.lemi.util.openBrowser
import travel.lemi.util.openDialer
import travel.lemi.util.sendEmail
import travel.lemi.viewmodels.ListFragmentViewModel

/**
 * One list with its places (PostsAdapter): loads the list and its meta, and leads to the list's
 * settings, map, reorder, intro, cover, comments and places.
 */
class ListFragment : PhotoUploadFragment(), PostsMapItemDelegate, DeepLinkListener {

    var mList: LemiList? = null
    // The cards in the server's order, restored by ResetCardsAction after a sort.
    var mCard: List<Card>? = null
    var mMeta: ListMeta? = null
    var mAdapter: PostsAdapter? = null
    lateinit var viewOfLayout: View

    private val coverModel: ListFragmentViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ListFragmentViewModel::class.java)
    }

    private val deepLinkUtil by lazy { DeepLinkUtil(requireContext(), this) }

    override val cropRatio: Size get() = Size(3, 2)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewOfLayout = inflater.inflate(R.layout.fragment_list, container, false)
        viewOfLayout.findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
        return viewOfLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A picture picked on the Unsplash screen comes back through the shared model.
        coverModel.bitmap.observe(viewLifecycleOwner) {
            it ?: return@observe
            coverModel.clear()
            cropPhoto(it.bitmap, it.credit)
        }
        getList()
    }

    private fun getList() {
        val token = Auth.getToken(context) ?: return
        val listId = ListFragmentArgs.fromBundle(requireArguments()).listId
        calls.add(ApiManager.getCollection(token, listId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                if (!list.isAccessible(requireContext())) {
                    Toast.makeText(context, getString(R.string.list_not_accessible), Toast.LENGTH_LONG).show()
                    findNavController().navigateUp()
                    return@subscribe
                }
                renderList(list)
                getMeta(token, list)
            }, { ExceptionUtil.handleError(it) }))
    }

    private fun getMeta(token: String, list: LemiList) {
        calls.add(ApiManager.getCollectionMeta(token, list._id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ meta ->
                mMeta = meta
                mAdapter?.swapMeta(meta)
            }, { ExceptionUtil.handleError(it) }))
    }

    private fun renderList(list: LemiList) {
        mList = list
        mCard = list.cards
        if (mAdapter == null) mAdapter = createAdapter(list)
        viewOfLayout.findViewById<RecyclerView>(R.id.rv).adapter = mAdapter
        mAdapter?.swapList(list)
    }

    private fun createAdapter(list: LemiList) = PostsAdapter(
        this,
        context,
        CreatePostAction(list, this),
        CreatePostDetailsAction(list, this),
        { card -> CreatePostDetailsAction(list, this).invoke(card, false, 0) },
        { position, photos -> onTapPhotos(position, photos) },
        { card, liked -> likeCard(list, card, liked) },
        { card -> navigateSafely(findNavController(), ListFragmentDirections.listToComments(list.title, list._id, card._id)) },
        { card -> showSaveActionSheetForCard(list, card) },
        ShareCardAction(list, this),
        { card -> card.bookingUrl?.let { navigateSafely(findNavController(), ListFragmentDirections.listToBooking(it)) } },
        { mList?.let { navigateSafely(findNavController(), ListFragmentDirections.listToEditListIntro(it)) } },
        { l, card -> ReportActionSheetFragment.newInstance(ReportSpamForCardAction(this, l, card), ReportInappropriateForCardAction(this, l, card)).show(childFragmentManager, "report") },
        { l -> navigateSafely(findNavController(), ListFragmentDirections.listToCollaborators(l)) },
        { mMeta?.let { meta -> mList?.let { navigateSafely(findNavController(), ListFragmentDirections.listToListMap(it, meta, null)) } } },
        { mList?.let { navigateSafely(findNavController(), ListFragmentDirections.listToReorder(it)) } },
        { findNavController().navigateUp() },
        SortCardsByDistanceAction(list, this),
        SortCardsByNameAction(list, this),
        ResetCardsAction(list, this),
        { mList?.let { navigateSafely(findNavController(), ListFragmentDirections.listsToListSettings(ListSettingsMode.EDIT, it)) } },
        { mList?.let { navigateSafely(findNavController(), ListFragmentDirections.listToAddToList(it)) } },
        { mList?.let { navigateSafely(findNavController(), ListFragmentDirections.listToCollaborators(it)) } },
        { _, username -> openUser(username) },
        { link -> navigateSafely(findNavController(), ListFragmentDirections.listToWeb(link)) },
        { link -> deepLinkUtil.callDeepLink(link) },
        { },
        { liked, _ -> like(list, liked) },
        { l -> navigateSafely(findNavController(), ListFragmentDirections.listToComments(l.title, l._id, null)) },
        { l, bookmarked -> follow(l, bookmarked) },
        { l -> shareList(l) },
        { PhotosActionSheetFragment.newInstance(DispatchTakePictureAction(this), OpenGalleryAction(this), OpenUnsplashAction(this)).show(childFragmentManager, "cover") },
        { l -> copyToClipboard(requireContext(), Shareable.list(l, true)) },
        { l -> shareList(l) },
        { id -> navigateSafely(findNavController(), ListFragmentDirections.listToSelf(id, null)) },
        list.mineOrCollaborator(requireContext()),
        { email -> sendEmail(context, email) },
        { mobile -> openDialer(context, mobile) },
        { text, target, isChecked, card, callback -> onTapTranslate(text, target, isChecked, card, callback) },
        { translation, language -> navigateSafely(findNavController(), ListFragmentDirections.listToTranslationImprovement(translation, language)) }
    )

    private fun openUser(username: String) {
        when (Auth.isMe(App.context, username)) {
            Identity.NOT_ME -> navigateSafely(findNavController(), ListFragmentDirections.listToUser(username))
            Identity.IS_ME -> navigateSafely(findNavController(), ListFragmentDirections.listToprofile(false))
            Identity.IS_ME_PERSONAL -> navigateSafely(findNavController(), ListFragmentDirections.listToprofile(true))
            else -> {}
        }
    }

    override fun onLinkTypeList(type: LinkType, listForComment: LemiList, comments: Boolean, id: String?) {
        id?.let { navigateSafely(findNavController(), ListFragmentDirections.listToSelf(it, null)) }
    }

    override fun onLinkTypePost(post: Post, type: LinkType, lemiList: LemiList) {
        navigateSafely(findNavController(), ListFragmentDirections.listToPost(post))
    }

    override fun onLinkTypeCard(card: Card, type: LinkType) {
        navigateSafely(findNavController(), ListFragmentDirections.listToPost(card = card))
    }

    override fun onLinkTypeUsername(username: String) = openUser(username)

    override fun onLinkTypeUnknown(type: LinkType, url: String) {
        if (url.contains("https")) navigateSafely(findNavController(), ListFragmentDirections.listToWeb(url)) else openBrowser(activity, url)
    }

    override fun onLinkTypeProducts(id: String, userid: String, type: LinkType) {}

    override fun onNullException() {
        Toast.makeText(requireContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show()
    }

    fun onTapPhotos(startPosition: Int, photos: List<Picture>) {
        StfalconImageViewer.Builder(requireContext(), photos) { view, image ->
            Temple.loadPicture(view.context, view, image, 1080, 810, placeholder = ContextCompat.getDrawable(view.context, R.drawable.placeholder), centerCrop = false)
        }.withStartPosition(startPosition).show()
    }

    // Checked translates the text; unchecked hands back the card's own write-up.
    fun onTapTranslate(text: String, target: String, isChecked: Boolean, card: Card, callback: (String) -> Unit) {
        if (isChecked) {
            calls.add(ApiManager.translate(text, target)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    card.translatedWriteup = it.result
                    callback(it.result)
                }, { ExceptionUtil.handleError(it) }))
        } else {
            card.translatedWriteup = null
            callback(mList?.writeupFor(card._id) ?: text)
        }
    }

    // The row shows likes from the meta, so the meta is updated first; the server's count follows.
    private fun likeCard(list: LemiList, card: Card, liked: Boolean) {
        val token = Auth.getToken(context) ?: return
        mMeta?.let { meta ->
            meta.card_likes = if (liked) meta.card_likes.orEmpty() + card._id else meta.card_likes.orEmpty() - card._id
            meta.num_likes_by_card_id[card._id] = Math.max(0, (meta.num_likes_by_card_id[card._id] ?: 0) + if (liked) 1 else -1)
        }
        calls.add(ApiManager.likePost(token, list._id, card._id, if (liked) 1 else 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ mMeta?.num_likes_by_card_id?.set(card._id, it.num_likes) }, { ExceptionUtil.handleError(it) }))
    }

    private fun showSaveActionSheetForCard(list: LemiList, card: Card) {
        val saved: (LemiList) -> Unit = {
            Toast.makeText(context, getString(R.string.saved_in, it.title), Toast.LENGTH_LONG).show()
            getMe()
        }
        val sheet = AddOverlayFragment.newInstance(list, card, 2, false, null, saved,
            ListFragmentShowSaveActionSheetForCardSheet2(list, this, card),
            { navigateSafely(findNavController(), ListFragmentDirections.listsToListSettings(ListSettingsMode.CREATE_AND_ADD_CARD, cardID = card._id)) },
            saved, sourceLink = Shareable.post(list, list.user, card, false))
        sheet.show(requireActivity().supportFragmentManager, sheet.tag)
    }

    private fun like(list: LemiList, liked: Boolean) {
        val token = Auth.getToken(context) ?: return
        calls.add(ApiManager.likeList(token, list._id, if (liked) 1 else 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, { ExceptionUtil.handleError(it) }))
    }

    // Follows (bookmarks) the list or stops following it.
    private fun follow(list: LemiList, bookmarked: Boolean) {
        val token = Auth.getToken(context) ?: return
        calls.add(ApiManager.followList(token, list._id, if (bookmarked) 1 else 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ mMeta?.bookmarked = bookmarked }, { ExceptionUtil.handleError(it) }))
    }

    private fun shareList(list: LemiList) {
        activity?.let {
            ShareCompat.IntentBuilder(it).setType("text/plain").setText(Shareable.list(list, true)).startChooser()
        }
    }

    fun report(reason: String) {
        mList?.let { report(it, reason) }
    }

    fun report(list: LemiList, reason: String) {
        val token = Auth.getToken(context) ?: return
        calls.add(ApiManager.report(token, list._id, reason)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Toast.makeText(context, getString(R.string.report_submitted), Toast.LENGTH_LONG).show()
            }, { ExceptionUtil.handleError(it) }))
    }

    // Copies the list into a new list of the user's own and opens it.
    fun CreatCopy() {
        val token = Auth.getToken(context) ?: return
        val list = mList ?: return
        calls.add(ApiManager.getClone(token, list._id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ copy ->
                navigateSafely(findNavController(), ListFragmentDirections.listToSelf(copy._id, null))
            }, { ExceptionUtil.handleError(it) }))
    }

    // Refreshes the signed-in user (their lists) from the server.
    fun getMe() {
        val token = Auth.getToken(context) ?: return
        calls.add(ApiManager.getMe(token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ user -> Auth.updateUserBasedOnUniversal(requireContext(), user) }, { ExceptionUtil.handleError(it) }))
    }

    override fun onFileReceived(file: File) {}

    override fun onReceiveImageId(picture: Picture) {}

    // The uploaded picture becomes the list's cover.
    override fun onFullImageUploaded(picture: Picture) {
        val token = Auth.getToken(context) ?: return
        val list = mList ?: return
        calls.add(ApiManager.changeListCover(token, list._id, picture._id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ renderList(it) }, { ExceptionUtil.handleError(it) }))
    }

    override fun calculateRoute(position: Int, origin: String?, dest: String, mode: Mode, callback: (String) -> Unit) {
        val token = Auth.getToken(context) ?: return
        val from = origin ?: return
        calls.add(ApiManager.getDirections(token, from, dest, mode.getGooglemode())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                result.routes.firstOrNull()?.legs?.firstOrNull()?.let { callback(it.duration.text) }
            }, { ExceptionUtil.handleError(it) }))
    }

    override fun openGoogleMapsDirections(dest: String, mode: Mode, optionalOrigin: String?) {
        val origin = if (optionalOrigin != null) "origin=$optionalOrigin&" else ""
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/?api=1&${origin}destination=$dest&travelmode=${mode.getGooglemode()}")))
    }
}
