/*
 * Lets the user write or edit a post about one place (a Card) inside one of their lists (a
 * LemiList). onCreateView reads the navigation arguments and sets the header, step art and buttons
 * for the post genre and the mode (new post, add new, edit post, no list yet). It then fills in
 * the place either from the Card it was given or from a server fetch in getCard. Saving runs as a
 * chain of API calls on a background scheduler with results on the main thread: optionally the
 * photo order first, then the list's cards and writeup, then the card's photo order, then
 * optionally a post to the feed and a move to another list, before it navigates away. The chain
 * and the tap guards share the fields isUpload, changeList and isListPendingToBeMoved, the Card's
 * userPhotosById map, and the top-level selection variables imported from the util package.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.adapters.DetailsPhotosGridAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.Card
import travel.lemi.models.Genre
import travel.lemi.models.LemiList
import travel.lemi.models.ListPrivacy
import travel.lemi.models.Picture
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.mDestListID
import travel.lemi.util.mSourceListID
import travel.lemi.util.SELECT_LIST
import travel.lemi.util.SELECT_NAME
import travel.lemi.util.Temple
import travel.lemi.util.TwoButtonAlert
import travel.lemi.util.isConnected
import travel.lemi.util.navigateSafely
import travel.lemi.util.selectList
import travel.lemi.util.selectPost
import travel.lemi.viewmodels.LemiPhotoViewModel
import travel.lemi.viewmodels.LemiResponse

/**
 * State lives in mutable fields rather than the view, because click handlers and async callbacks
 * read lemi, card and postGenre long after onCreateView, and the sheets can replace them in
 * between.
 */
class CreatePostDetailsFragment : PhotoUploadFragment() {
    private val TAG = "CreatePostDetails"
    /**
     * Tag under which each confirmation and overlay dialog in this fragment is shown on
     * childFragmentManager.
     */
    val FRAGMENT_DIALOG = "fragment_dialog"
    /**
     * When the card comes without an id argument, this flag alone decides whether btn_edit is
     * visible.
     */
    private var isEditList = false
    /**
     * Edit mode swaps the save/post bar for btn_update and pre-fills the writeup from the list's
     * writeupsById.
     */
    private var isEditPost = false
    /**
     * Passed on by the non-changeList branch of updateList: when true the chain ends through the
     * onComplete callback, otherwise updateCollectionUserPhotos opens the list screen itself.
     */
    private var navigateUp = false
    /**
     * Add-new mode keeps the step art and the "which place" prompt visible and uses the add-new
     * drawables.
     */
    private var isAddNew = false
    /**
     * Read by btn_update to choose the argument it passes to updateUserPhotos.
     */
    private var published = false
    /**
     * Set only in the edit-post branch of onCreateView, from published and the list's privacy.
     */
    private var shouldPostAfterSave = false
    private lateinit var detailsPhotosGridAdapter: DetailsPhotosGridAdapter

    /**
     * Target list; null means no list has been picked yet, so only btn_next is offered and the
     * save chain does nothing because save needs both lemi and card.
     */
    var lemi: LemiList? = null
    /**
     * Set when a different list is picked; the next updateList then takes the writeup-only branch
     * and clears it, and the flag is restored if that call fails so a retry takes the same branch.
     */
    var changeList = false
    /**
     * Compared case-sensitively with the Genre values; save treats anything other than the
     * wishlist or memory value, null included, as a recommendation.
     */
    var postGenre: String? = null
    /**
     * The Card object is edited in place (writeup, photo map), and handlers and callbacks read it
     * by field, so it must remain the same instance while a save runs.
     */
    var card:Card ? = null
    /**
     * Inflated root; every view lookup goes through it, so it must be assigned before any handler
     * or callback runs, as with any lateinit property.
     */
    lateinit var viewOfLayout: View
    /**
     * Guard read by the genre, list, photo-add and photo-tap handlers; onResume and onSaveFailed
     * reset it to false.
     */
    var isUpload = false
    /**
     * Assigned only in the two list-pick callbacks and only when card is non-null; save reads its
     * _id for a log line once a move is pending.
     */
    lateinit var mPostCardID:Card
    /**
     * Once true, save calls movePostToDifferentList after updateList reports completion, using
     * mSourceListID and mDestListID.
     */
    var isListPendingToBeMoved = false
    /**
     * Steps run in a fixed order because later blocks overwrite what earlier ones set. Arguments
     * are read first, then the genre header, then the privacy button labels, then mode visibility,
     * then listeners, then the card's data, and last the picture waiting in the shared view model.
     * For example, the memory block makes tvAddPhoto visible, and the add-new block later hides it
     * again.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        viewOfLayout = inflater.inflate(R.layout.fragment_create_post_details, container, false)

        // With no arguments, fromBundle still receives an empty Bundle instead of null.
        val args = arguments ?: Bundle()
        val id = CreatePostDetailsFragmentArgs.fromBundle(args).id
        lemi = CreatePostDetailsFragmentArgs.fromBundle(args).list
        isEditPost = CreatePostDetailsFragmentArgs.fromBundle(args).isEditPost
        // The card is kept when it is already set, so changes made earlier to the same Card object
        // (writeup, appended photos) survive when the view is recreated on return from another
        // screen.
        if (card == null) {
            card = CreatePostDetailsFragmentArgs.fromBundle(args).card
        }
        postGenre = CreatePostDetailsFragmentArgs.fromBundle(args).postGenre
        isEditList = CreatePostDetailsFragmentArgs.fromBundle(args).isEditList
        published = CreatePostDetailsFragmentArgs.fromBundle(args).isPublished
        navigateUp = CreatePostDetailsFragmentArgs.fromBundle(args).navigateUp
        isAddNew = CreatePostDetailsFragmentArgs.fromBundle(args).isAddNew
        // A non-empty genre on the list wins over the argument. For example, argument
        // "recommendation" with a wishlist list gives the wishlist header.
        if(lemi?.postGenre != null && (lemi != null && lemi?.postGenre != null &&lemi?.postGenre?.length != 0)){
            postGenre = lemi?.postGenre
        }
        // equals with ignoreCase false is case-sensitive, and a null postGenre matches neither
        // genre, so the layout defaults stay in place.
        if (postGenre.equals(Genre.WISHLIST.value,false)) {
            viewOfLayout.findViewById<ImageView>(R.id.imgBackground)
                .setBackgroundResource(R.drawable.ic_header_bg_wishlist)
            viewOfLayout.findViewById<ImageView>(R.id.img_steps).setImageResource(R.drawable.ic_step_details_wishlist_empty)
            viewOfLayout.findViewById<TextView>(R.id.tv_which_place).text =
                getString(R.string.which_place_do_nyou_visit_details)
            viewOfLayout.findViewById<TextView>(R.id.tv_which_place).setTextColor(ContextCompat.getColor(requireContext(), R.color.blue1000))
            viewOfLayout.findViewById<ImageView>(R.id.imgGenre)
                .setBackgroundResource(R.drawable.ic_memory_select)
        }
        // The memory genre has no step indicator or "which place" prompt; the add-photo hint takes
        // their place.
        if (postGenre.equals(Genre.MEMORY.value,false)){
            viewOfLayout.findViewById<ImageView>(R.id.imgBackground)
                .setBackgroundResource(R.drawable.ic_post_memory)
            viewOfLayout.findViewById<ImageView>(R.id.imgGenre)
                .setBackgroundResource(R.drawable.ic_right)
            viewOfLayout.findViewById<ImageView>(R.id.img_steps).visibility= View.GONE
            viewOfLayout.findViewById<TextView>(R.id.tv_which_place).visibility= View.GONE
            viewOfLayout.findViewById<TextView>(R.id.tvAddPhoto).visibility= View.VISIBLE
        }

        // A null list also counts as not IsMe, so it gets the "save as draft" label. A private
        // IsMe list has only a plain save and no post button.
        if(lemi?.privacy!=ListPrivacy.IsMe){
            viewOfLayout.findViewById<Button>(R.id.saveDraftButton).text = getString(R.string.save_as_draft)
        }else{
            viewOfLayout.findViewById<Button>(R.id.saveDraftButton).text = getString(R.string.save)
            viewOfLayout.findViewById<Button>(R.id.postButton).visibility= View.GONE
        }

        // EDIT POST
        if (lemi == null){
            // Without a list the bottom save/post bar is hidden and btn_next leads on to choosing
            // or creating a list.
            viewOfLayout.findViewById<LinearLayout>(R.id.ll_editPost).visibility = View.GONE
            viewOfLayout.findViewById<Button>(R.id.btn_update).visibility = View.GONE
            viewOfLayout.findViewById<Button>(R.id.btn_next).visibility = View.VISIBLE
            viewOfLayout.findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
        }else{
            // With a list the save/post bar replaces btn_next; edit mode below overrides this
            // again.
            viewOfLayout.findViewById<LinearLayout>(R.id.ll_editPost).visibility = View.GONE
            viewOfLayout.findViewById<Button>(R.id.btn_update).visibility = View.GONE
            viewOfLayout.findViewById<Button>(R.id.btn_next).visibility = View.GONE
            viewOfLayout.findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
        }
        // Must run after the list-based visibility above, because edit mode replaces both bars
        // with btn_update and hides the back row.
        if (isEditPost) {
            viewOfLayout.findViewById<LinearLayout>(R.id.ll_editPost).visibility = View.VISIBLE
            viewOfLayout.findViewById<Button>(R.id.btn_update).visibility = View.VISIBLE
            viewOfLayout.findViewById<Button>(R.id.btn_next).visibility = View.GONE
            viewOfLayout.findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
            viewOfLayout.findViewById<ImageView>(R.id.img_steps).visibility = View.GONE
            viewOfLayout.findViewById<TextView>(R.id.tv_which_place).visibility = View.GONE
            viewOfLayout.findViewById<TextView>(R.id.tvAddPhoto).visibility = View.VISIBLE
            viewOfLayout.findViewById<LinearLayout>(R.id.llBack).visibility = View.GONE

            // The list thumbnail is loaded only when a list is present, so lemi!! cannot fail
            // here.
            if (lemi != null) {
                val imgList = viewOfLayout.findViewById<ImageView>(R.id.img)
                Temple.loadTinyList(imgList, lemi!!, requireContext())
            }
            // True only for an unpublished post in a list whose privacy is not IsMe.
            shouldPostAfterSave = !published && lemi?.privacy != ListPrivacy.IsMe

            // Three-way color choice: wishlist blue, memory pink, any other genre green.
            if (postGenre.equals(Genre.WISHLIST.value,false)){
                viewOfLayout.findViewById<TextView>(R.id.tvAddPhoto).setTextColor(ContextCompat.getColor(requireContext(), R.color.blue1000))
            }else if(postGenre.equals(Genre.MEMORY.value,false)){
                viewOfLayout.findViewById<TextView>(R.id.tvAddPhoto).setTextColor(ContextCompat.getColor(requireContext(), R.color.pink1000))
            }else{
                viewOfLayout.findViewById<TextView>(R.id.tvAddPhoto).setTextColor(ContextCompat.getColor(requireContext(), R.color.green1000))
            }
        } else if (isAddNew) {
            // Add-new mode brings back the step art and prompt. Memory falls into the else branch
            // and gets the recommendation drawables.
            viewOfLayout.findViewById<ImageView>(R.id.img_steps).visibility = View.VISIBLE
            viewOfLayout.findViewById<TextView>(R.id.tv_which_place).visibility = View.VISIBLE
            viewOfLayout.findViewById<TextView>(R.id.tvAddPhoto).visibility = View.GONE
            if (postGenre.equals(Genre.WISHLIST.value,false)) {
                viewOfLayout.findViewById<ImageView>(R.id.img_steps).setImageResource(R.drawable.ic_add_new_wishlist_details)
                viewOfLayout.findViewById<TextView>(R.id.tv_which_place).text =
                    getString(R.string.which_place_do_nyou_wishlisting)
                viewOfLayout.findViewById<TextView>(R.id.tv_which_place).setTextColor(ContextCompat.getColor(requireContext(), R.color.blue1000))
            }else{
                viewOfLayout.findViewById<ImageView>(R.id.img_steps).setImageResource(R.drawable.ic_add_new_recommend_details)
                viewOfLayout.findViewById<TextView>(R.id.tv_which_place).text =
                    getString(R.string.which_place_are_nyou_recommending)
                viewOfLayout.findViewById<TextView>(R.id.tv_which_place).setTextColor(ContextCompat.getColor(requireContext(), R.color.green1000))
            }
        }

        // Same three-way split that save uses to map postGenre to a Genre, so the label matches
        // what will be saved.
        if (postGenre.equals(Genre.WISHLIST.value,false)){
            viewOfLayout.findViewById<TextView>(R.id.tv_postName).text =  getString(R.string.wishlist)
        }else if(postGenre.equals(Genre.MEMORY.value,false)){
            viewOfLayout.findViewById<TextView>(R.id.tv_postName).text =  getString(R.string.memory)
        }else{
            viewOfLayout.findViewById<TextView>(R.id.tv_postName).text =  getString(R.string.recommendation)
        }
        // A null list leaves the list name empty.
        viewOfLayout.findViewById<TextView>(R.id.tvListName).text = lemi?.title
        // The sheet gets the current genre and three callbacks, in the order wishlist, memory,
        // recommendation. Each callback redraws the header and then assigns postGenre, so the next
        // save uses the new genre.
        viewOfLayout.findViewById<RelativeLayout>(R.id.rl_Posttype).setOnClickListener {
            // Ignored while a save is running, so the genre cannot change under the save chain.
            if (isUpload) return@setOnClickListener
            val photosActionSheetFragment = PostTypeSheetFragment.newInstance(postGenre.toString(),
                {
                    // Wishlist choice: with no list it shows the add-new wishlist art. With a list
                    // it shows either the edit-mode tint or the details step art.
                    viewOfLayout.findViewById<TextView>(R.id.tv_postName).text=getString(R.string.wishlist)
                    if (lemi == null){
                        viewOfLayout.findViewById<ImageView>(R.id.imgBackground).setBackgroundResource(R.drawable.ic_header_bg_wishlist)
                        viewOfLayout.findViewById<ImageView>(R.id.img_steps).setImageResource(R.drawable.ic_add_new_wishlist_details)
                        viewOfLayout.findViewById<TextView>(R.id.tv_which_place).text =
                            getString(R.string.which_place_do_nyou_wishlisting)
                        viewOfLayout.findViewById<ImageView>(R.id.imgGenre).setBackgroundResource(R.drawable.ic_memory_select)
                        viewOfLayout.findViewById<TextView>(R.id.tv_which_place).setTextColor(ContextCompat.getColor(requireContext(), R.color.blue1000))
                    }else{
                        viewOfLayout.findViewById<ImageView>(R.id.imgGenre).setBackgroundResource(R.drawable.ic_right)
                        viewOfLayout.findViewById<ImageView>(R.id.imgBackground).setBackgroundResource(R.drawable.ic_header_bg_wishlist)
                        if (isEditPost){
                            viewOfLayout.findViewById<ImageView>(R.id.imgBackground).setBackgroundResource(R.drawable.ic_post_memory)
                            viewOfLayout.findViewById<TextView>(R.id.tvAddPhoto).setTextColor(ContextCompat.getColor(requireContext(), R.color.blue1000))
                        }else {
                            viewOfLayout.findViewById<ImageView>(R.id.img_steps).setImageResource(R.drawable.ic_step_details_wishlist_empty)
                            viewOfLayout.findViewById<TextView>(R.id.tv_which_place).text =
                                getString(R.string.which_place_do_nyou_visit_details)
                            viewOfLayout.findViewById<TextView>(R.id.tv_which_place).setTextColor(ContextCompat.getColor(requireContext(), R.color.blue1000))
                        }
                    }
                    postGenre=Genre.WISHLIST.value
                    selectPost = true
                },
                {
                    // Memory choice: it hides the step art and prompt and shows the pink add-photo
                    // hint, except in edit mode where only the tint changes.
                    viewOfLayout.findViewById<TextView>(R.id.tv_postName).text=getString(R.string.memory)
                    if (lemi == null){
                        viewOfLayout.findViewById<ImageView>(R.id.imgBackground).setBackgroundResource(R.drawable.ic_post_memory)
                        viewOfLayout.findViewById<ImageView>(R.id.img_steps).visibility = View.GONE
                        viewOfLayout.findViewById<TextView>(R.id.tv_which_place).visibility = View.GONE
                        viewOfLayout.findViewById<TextView>(R.id.tvAddPhoto).visibility = View.VISIBLE
                        viewOfLayout.findViewById<ImageView>(R.id.imgGenre).setBackgroundResource(R.drawable.ic_right)
                        viewOfLayout.findViewById<TextView>(R.id.tvAddPhoto).setTextColor(ContextCompat.getColor(requireContext(), R.color.pink1000))
                    }else{
                        viewOfLayout.findViewById<ImageView>(R.id.imgGenre).setBackgroundResource(R.drawable.ic_right)
                        viewOfLayout.findViewById<ImageView>(R.id.imgBackground).setBackgroundResource(R.drawable.ic_post_memory)
                        if (isEditPost){
                            viewOfLayout.findViewById<TextView>(R.id.tvAddPhoto).setTextColor(ContextCompat.getColor(requireContext(), R.color.pink1000))
                        }else {
                            viewOfLayout.findViewById<ImageView>(R.id.img_steps).visibility = View.GONE
                            viewOfLayout.findViewById<TextView>(R.id.tv_which_place).visibility = View.GONE
                            viewOfLayout.findViewById<TextView>(R.id.tvAddPhoto).visibility = View.VISIBLE
                        }
                    }
                    postGenre=Genre.MEMORY.value
                    selectPost = true
                },
                {
                    // Recommendation choice: it first shows the step art and prompt for every
                    // case, then hides them again for an existing list outside edit mode.
                    viewOfLayout.findViewById<TextView>(R.id.tv_postName).text=getString(R.string.recommendation)
                    viewOfLayout.findViewById<ImageView>(R.id.img_steps).visibility= View.VISIBLE
                    viewOfLayout.findViewById<TextView>(R.id.tv_which_place).visibility= View.VISIBLE
                    viewOfLayout.findViewById<ImageView>(R.id.imgGenre).setBackgroundResource(R.drawable.ic_right)
                    viewOfLayout.findViewById<ImageView>(R.id.imgBackground).setBackgroundResource(R.drawable.ic_header_bg_recommend)
                    if (lemi == null){
                        viewOfLayout.findViewById<ImageView>(R.id.img_steps).setImageResource(R.drawable.ic_add_new_recommend_details)
                        viewOfLayout.findViewById<TextView>(R.id.tv_which_place).text =
                            getString(R.string.which_place_are_nyou_recommending)
                        viewOfLayout.findViewById<TextView>(R.id.tvAddPhoto).visibility = View.GONE
                        viewOfLayout.findViewById<TextView>(R.id.tv_which_place).setTextColor(ContextCompat.getColor(requireContext(), R.color.green1000))
                    }else{
                        viewOfLayout.findViewById<ImageView>(R.id.imgGenre).setBackgroundResource(R.drawable.ic_right)
                        viewOfLayout.findViewById<ImageView>(R.id.imgBackground).setBackgroundResource(R.drawable.ic_header_bg_recommend)
                        if (isEditPost){
                            viewOfLayout.findViewById<TextView>(R.id.tvAddPhoto).setTextColor(ContextCompat.getColor(requireContext(), R.color.green1000))
                        }else {
                            viewOfLayout.findViewById<ImageView>(R.id.img_steps).visibility = View.GONE
                            viewOfLayout.findViewById<TextView>(R.id.tv_which_place).visibility = View.GONE
                            viewOfLayout.findViewById<TextView>(R.id.tvAddPhoto).visibility = View.VISIBLE
                        }
                    }
                    postGenre=Genre.RECOMMENDATION.value
                    selectPost = true
                })
            photosActionSheetFragment.show(requireActivity().supportFragmentManager, photosActionSheetFragment.tag)
        }

        // Blocked while saving. The shared selection variables are cleared first, because onResume
        // reopens this sheet whenever SELECT_NAME is non-empty.
        viewOfLayout.findViewById<RelativeLayout>(R.id.rl_list).setOnClickListener {
            if (isUpload) return@setOnClickListener
            SELECT_NAME = ""
            SELECT_LIST = -1
            // Order matters: the source id is read from the current lemi before lemi is replaced.
            // With list A open and list B picked, this gives source A and destination B. If lemi
            // was null, the source becomes the text "null".
            val createListSheetFragment = CreateListSheetFragment.newInstance(card?._id.toString()) { recommendedList ->
                mSourceListID = lemi?._id.toString()
                // From here on, save, updateList and the photo calls all address the newly picked
                // list.
                lemi = recommendedList
                if (recommendedList.title != null){
                    viewOfLayout.findViewById<TextView>(R.id.tvListName).text=recommendedList.title
                    lemi?.title = recommendedList.title
                }
                mDestListID = recommendedList._id
                if(card!=null)
                    mPostCardID = card!!
                // Both flags are set together: changeList makes updateList skip changeListCards,
                // and the pending move runs after the writeup is saved.
                isListPendingToBeMoved = true
                changeList = true
            }
            createListSheetFragment.show(requireActivity().supportFragmentManager, createListSheetFragment.tag)
        }
        // btn_update is visible only in edit mode. The photo order is saved first, and
        // updateUserPhotos then calls save.
        viewOfLayout.findViewById<Button>(R.id.btn_update).setOnClickListener {
            // uploading comes from the base class; the post cannot be updated while a photo is
            // still uploading.
            if ( uploading) {
                showPhotoUploadingError()
                return@setOnClickListener
            }
            // isUpload blocks the other taps until onResume resets it or a save step fails.
            isUpload = true
            selectList = true
            selectPost = false
            if (!published) {
                updateUserPhotos(false)
            }else{
                updateUserPhotos(shouldPostAfterSave)
            }
        }
        // Deletion always goes through a confirmation dialog first.
        viewOfLayout.findViewById<TextView>(R.id.tvDelete).setOnClickListener {
            showDeleteConfirmation()
        }


        // Photos appear as a single horizontal strip.
        val layoutManagerGrid = LinearLayoutManager(viewOfLayout.context, LinearLayoutManager.HORIZONTAL, false)
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_image).layoutManager = layoutManagerGrid

        // Tapping a photo opens the photo editor for the whole card. Taps are ignored while saving
        // or when no card is loaded.
        detailsPhotosGridAdapter = DetailsPhotosGridAdapter {
            if (isUpload) return@DetailsPhotosGridAdapter
            val c = card
            if (c != null) {
                findNavController().navigateSafely(CreatePostDetailsFragmentDirections.createPostDetailsToEditPhoto(c))
            }

        }
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_image).adapter = detailsPhotosGridAdapter


        // With a card id, the place is fetched and getCard fills in the view when the reply
        // arrives. Otherwise the Card from the arguments is shown right away.
        if (id != null) {
            getCard(id)
            viewOfLayout.findViewById<Button>(R.id.btn_edit).visibility = View.GONE
        }
        else {
            // btn_edit is shown only in edit-list mode and never when the card had to be fetched.
            viewOfLayout.findViewById<Button>(R.id.btn_edit).visibility=if(isEditList){
                View.VISIBLE
            }else{
                View.GONE
            }
            // When the place has a picture, it becomes the 1080x400 header under the imgAlpha
            // overlay, and the prompt text turns white. The run branch below uses the genre
            // artwork instead.
            card?.pictures?.firstOrNull()?.let { picture ->
                Temple.loadPicture(requireContext(), viewOfLayout.findViewById(R.id.imgBackground), picture, 1080, 400)
                viewOfLayout.findViewById<FrameLayout>(R.id.imgAlpha).visibility = View.VISIBLE
                if (postGenre.equals(Genre.WISHLIST.value,false)) {
                    viewOfLayout.findViewById<ImageView>(R.id.img_steps).setImageResource(R.drawable.ic_step_details_wishlist)
                    viewOfLayout.findViewById<TextView>(R.id.tv_which_place).text =
                        getString(R.string.which_place_do_nyou_visit_details)
                    viewOfLayout.findViewById<TextView>(R.id.tv_which_place).setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
                    viewOfLayout.findViewById<EditText>(R.id.writeup).hint =
                        getString(R.string.what_do_you_want_to_bookmark, card?.name)
                }else{
                    viewOfLayout.findViewById<ImageView>(R.id.img_steps).setImageResource(R.drawable.ic_step_details)
                    viewOfLayout.findViewById<TextView>(R.id.tv_which_place).setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
                    viewOfLayout.findViewById<EditText>(R.id.writeup).hint = getString(R.string.what_do_you_love_about, card?.name)
                }

                // Edit mode takes the saved writeup from the list, looked up by card id. A
                // non-empty card_writeup below replaces it.
                if(isEditPost){
                    viewOfLayout.findViewById<ImageView>(R.id.img_steps).visibility = View.GONE
                    viewOfLayout.findViewById<TextView>(R.id.tv_which_place).visibility = View.GONE
                    viewOfLayout.findViewById<TextView>(R.id.tvAddPhoto).visibility = View.GONE
                    val writeup = lemi?.writeupsById?.get(card?._id)
                    viewOfLayout.findViewById<EditText>(R.id.writeup).setText(writeup)
                }
                else if (isAddNew) {
                    viewOfLayout.findViewById<ImageView>(R.id.img_steps).visibility = View.VISIBLE
                    viewOfLayout.findViewById<TextView>(R.id.tv_which_place).visibility = View.VISIBLE
                    viewOfLayout.findViewById<TextView>(R.id.tvAddPhoto).visibility = View.GONE
                    if (postGenre.equals(Genre.WISHLIST.value,false)) {
                        viewOfLayout.findViewById<ImageView>(R.id.img_steps).setImageResource(R.drawable.ic_add_new_wishlist_details_images)
                        viewOfLayout.findViewById<TextView>(R.id.tv_which_place).text =
                            getString(R.string.which_place_do_nyou_wishlisting)
                        viewOfLayout.findViewById<TextView>(R.id.tv_which_place).setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
                    }else{
                        viewOfLayout.findViewById<ImageView>(R.id.img_steps).setImageResource(R.drawable.ic_add_new_recommend_details_image)
                        viewOfLayout.findViewById<TextView>(R.id.tv_which_place).text =
                            getString(R.string.which_place_are_nyou_recommending)
                        viewOfLayout.findViewById<TextView>(R.id.tv_which_place).setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
                    }
                }
            } ?: run {
                // No picture: the genre header art is used. Only wishlist changes the background
                // here; the other genres keep what the earlier blocks set.
                if (postGenre.equals(Genre.WISHLIST.value,false)) {
                    viewOfLayout.findViewById<ImageView>(R.id.imgBackground)
                        .setBackgroundResource(R.drawable.ic_header_bg_wishlist)
                    viewOfLayout.findViewById<ImageView>(R.id.img_steps).setImageResource(R.drawable.ic_step_details_wishlist_empty)
                    viewOfLayout.findViewById<TextView>(R.id.tv_which_place).text =
                        getString(R.string.which_place_do_nyou_visit_details)
                    viewOfLayout.findViewById<TextView>(R.id.tv_which_place).setTextColor(ContextCompat.getColor(requireContext(), R.color.blue1000))
                    viewOfLayout.findViewById<EditText>(R.id.writeup).hint =
                        getString(R.string.what_do_you_want_to_bookmark, card?.name)
                }else{
                    viewOfLayout.findViewById<EditText>(R.id.writeup).hint = getString(R.string.what_do_you_love_about, card?.name)
                }
                if(isEditPost){
                    viewOfLayout.findViewById<ImageView>(R.id.img_steps).visibility = View.GONE
                    viewOfLayout.findViewById<TextView>(R.id.tv_which_place).visibility = View.GONE
                    viewOfLayout.findViewById<TextView>(R.id.tvAddPhoto).visibility = View.VISIBLE
                    val writeup = lemi?.writeupsById?.get(card?._id)
                    viewOfLayout.findViewById<EditText>(R.id.writeup).setText(writeup)
                }
                else if (isAddNew) {
                    viewOfLayout.findViewById<ImageView>(R.id.img_steps).visibility = View.VISIBLE
                    viewOfLayout.findViewById<TextView>(R.id.tv_which_place).visibility = View.VISIBLE
                    viewOfLayout.findViewById<TextView>(R.id.tvAddPhoto).visibility = View.GONE
                    if (postGenre.equals(Genre.WISHLIST.value,false)) {
                        viewOfLayout.findViewById<ImageView>(R.id.img_steps).setImageResource(R.drawable.ic_add_new_wishlist_details)
                        viewOfLayout.findViewById<TextView>(R.id.tv_which_place).text =
                            getString(R.string.which_place_do_nyou_wishlisting)
                        viewOfLayout.findViewById<TextView>(R.id.tv_which_place).setTextColor(ContextCompat.getColor(requireContext(), R.color.blue1000))
                    }else{
                        viewOfLayout.findViewById<ImageView>(R.id.img_steps).setImageResource(R.drawable.ic_add_new_recommend_details)
                        viewOfLayout.findViewById<TextView>(R.id.tv_which_place).text =
                            getString(R.string.which_place_are_nyou_recommending)
                        viewOfLayout.findViewById<TextView>(R.id.tv_which_place).setTextColor(ContextCompat.getColor(requireContext(), R.color.green1000))
                    }
                }
            }
            // Hidden here because no fetch is pending on this path.
            viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
            // Runs after the edit-mode pre-fill, so text carried on the Card (for example, set by
            // btn_edit before leaving) takes priority over the list's stored writeup.
            if (!TextUtils.isEmpty(card?.card_writeup)) {
                viewOfLayout.findViewById<EditText>(R.id.writeup).setText(card?.card_writeup.toString())
            }
            viewOfLayout.findViewById<TextView>(R.id.tv_name).text = card?.name
            val address = card?.address
            val website = card?.website

            // Fallback order: street address, then the website inside the online_website string,
            // then the plain "online" text.
            if (!address.isNullOrEmpty()) {
                viewOfLayout.findViewById<TextView>(R.id.address).text = address
            } else if (!website.isNullOrEmpty()) {
                viewOfLayout.findViewById<TextView>(R.id.address).text = context?.getString(R.string.online_website, card?.website)
            } else {
                viewOfLayout.findViewById<TextView>(R.id.address).text = context?.getString(R.string.online)
            }
            val c = card


            // Seeds the card's photo map from the list's map the first time, copying the entries
            // into a new ArrayList so later puts on the card do not touch the list's map. If the
            // card's map itself is null, the put does nothing.
            if (lemi != null) {
                if (c?.userPhotosById?.get(card?._id) == null) {
                    val pictures = lemi?.userPhotosById?.get(card?._id) ?: emptyList()
                    val userPictures = ArrayList<Picture>()
                    userPictures.addAll(pictures)
                    c?.userPhotosById?.put(card?._id.toString(), userPictures)
                }
            }

            // The photo lists are kept newest first (appendNewPicture adds at the front), so
            // reversing shows them oldest first. For example, stored [C, B, A] is shown as A, B,
            // C.
            c?.userPhotosById?.get(card?._id)?.let {
                detailsPhotosGridAdapter.swapData(it.reversed())
            }
        }

        // Both buttons are disabled at once to stop a double submit. The duplicate check matches
        // card names, not ids, so a different place with the same name also counts as already in
        // the list.
        viewOfLayout.findViewById<Button>(R.id.postButton).setOnClickListener {
            viewOfLayout.findViewById<Button>(R.id.saveDraftButton).isEnabled=false
            viewOfLayout.findViewById<Button>(R.id.postButton).isEnabled=false
            var isAlreadyPost = lemi?.cards?.firstOrNull { it.name == card?.name}
            Log.e("alreadyPost",""+isAlreadyPost)
            // Only a card that is not yet in the list is saved and posted. Otherwise the buttons
            // are re-enabled and the overlay explains the clash.
            if (isAlreadyPost ==null) {
                save(true)
            }else{
                viewOfLayout.findViewById<Button>(R.id.saveDraftButton).isEnabled=true
                viewOfLayout.findViewById<Button>(R.id.postButton).isEnabled=true
                PlaceAlreadyOverlayFragment.newInstance(card?.name.toString(), lemi?.title.toString()) {
                }.show(childFragmentManager, FRAGMENT_DIALOG)
            }
        }
        // Same duplicate check as the post button, but save(false) stops after the list is updated
        // and does not post to the feed.
        viewOfLayout.findViewById<Button>(R.id.saveDraftButton).setOnClickListener{
            viewOfLayout.findViewById<Button>(R.id.saveDraftButton).isEnabled=false
            viewOfLayout.findViewById<Button>(R.id.postButton).isEnabled=false
            var isAlreadyPost = lemi?.cards?.firstOrNull { it.name == card?.name}
            Log.e("alreadyPost",""+isAlreadyPost)
            if (isAlreadyPost == null) {
                save(false)
            }else{
                viewOfLayout.findViewById<Button>(R.id.saveDraftButton).isEnabled=true
                viewOfLayout.findViewById<Button>(R.id.postButton).isEnabled=true
                PlaceAlreadyOverlayFragment.newInstance(card?.name.toString(), lemi?.title.toString()) {
                }.show(childFragmentManager, FRAGMENT_DIALOG)
            }
        }
        // Leaves without saving anything.
        viewOfLayout.findViewById<LinearLayout>(R.id.llBack).setOnClickListener {
            this.findNavController().popBackStack()
        }
        // The typed text is copied onto the Card before navigating, so it is shown again by the
        // card_writeup step when this view is rebuilt.
        viewOfLayout.findViewById<Button>(R.id.btn_edit).setOnClickListener {
            var writeup = viewOfLayout.findViewById<EditText>(R.id.writeup).text.toString()
            card ?.card_writeup = writeup
            card?.let { c ->
                findNavController().navigateSafely(
                    CreatePostDetailsFragmentDirections.createPostDetailsToEditDetails(c)
                )
            }
        }

        // Without a list, the writeup, card and genre are handed to the list-creation screen
        // instead of being saved here. The selection variables are reset first.
        viewOfLayout.findViewById<Button>(R.id.btn_next).setOnClickListener {
            if (uploading) {
                showPhotoUploadingError()
                return@setOnClickListener
            }
            var writeup = viewOfLayout.findViewById<EditText>(R.id.writeup).text.toString()
            SELECT_LIST = -1
            SELECT_NAME = ""
            card?.let { c ->
                findNavController().navigateSafely(CreatePostDetailsFragmentDirections.createPostDetailsToCreateListFragment(writeup,c,postGenre))
            }
        }

        // All three photo sources (camera, gallery, OpenPhotosAction) set multiple-image picking
        // before they start.
        viewOfLayout.findViewById<ImageView>(R.id.img_add).setOnClickListener {
            if (isUpload) return@setOnClickListener
            if (uploading) {
                showPhotoUploadingError()
                return@setOnClickListener
            }
            val photosActionSheetFragment = PhotosActionSheetFragment.newInstance(
                {
                    imagePickingState = PickImage.MULTIPLE
                    dispatchTakePictureIntent()
                },
                {
                    imagePickingState = PickImage.MULTIPLE
                    dispatchGalleryIntent()
                }, {
                    imagePickingState = PickImage.MULTIPLE
                    OpenPhotosAction(this@CreatePostDetailsFragment)()
                })

            photosActionSheetFragment.show(requireActivity().supportFragmentManager, photosActionSheetFragment.tag)
        }

        // A picture left in the activity-scoped view model by another screen is taken in now. A
        // ready Picture is appended directly, a Google picture goes through cropPhoto first, and a
        // Picture wins when both are set.
        val newGooglePicture = selectPhotoViewModel.googlePicture.value
        val newPicture = selectPhotoViewModel.picture.value
        if (newPicture != null) {
            appendNewPicture(newPicture)
        } else if (newGooglePicture != null) {
            cropPhoto(newGooglePicture.bitmap, newGooglePicture.credit)
        }
        // Cleared right away so that a later rebuild of this view does not append the same picture
        // twice.
        selectPhotoViewModel.clear()

        // A follow-up request left by another screen reopens the camera or the gallery once; it is
        // reset to NONE right after so it does not fire again.
        when (selectPhotoViewModel.response) {
            LemiResponse.TAKE_PHOTO ->  dispatchTakePictureIntent()
            LemiResponse.BROWSE_PHOTOS -> {
                imagePickingState = PickImage.MULTIPLE
                dispatchGalleryIntent()
            }
            else -> {}
        }
        selectPhotoViewModel.response = LemiResponse.NONE
        return viewOfLayout
    }

    /**
     * Returning to this screen reopens the tap handlers by clearing isUpload. When SELECT_NAME is
     * non-empty, the list sheet opens again.
     */
    override fun onResume() {
        isUpload = false
        if (SELECT_NAME.length > 0){
            val createListSheetFragment = CreateListSheetFragment.newInstance(card?._id.toString()) { list ->
                viewOfLayout.findViewById<TextView>(R.id.tvListName).text=list.title
                // Unlike the rl_list callback, this one keeps lemi and changes only its title, so
                // mSourceListID is the current list and the save chain still addresses that list's
                // id.
                lemi?.title = list.title
                mSourceListID = lemi?._id.toString()
                mDestListID = list._id
                if(card!=null)
                    mPostCardID = card!!
                isListPendingToBeMoved = true
                changeList = true
            }
            createListSheetFragment.show(requireActivity().supportFragmentManager, createListSheetFragment.tag)
        }
        // The base onResume runs only after the flag reset and the sheet check above.
        super.onResume()
    }

    override val cropRatio: Size
        get() = Size(0, 0)

    /**
     * Scoped to the activity so that photo-picking screens in the same activity share one
     * instance. It is created on first access, which needs the fragment to be attached.
     */
    private val selectPhotoViewModel: LemiPhotoViewModel by lazy {
        ViewModelProvider(requireActivity()).get(LemiPhotoViewModel::class.java)
    }

    /**
     * Delete confirms first; the cancel action does nothing.
     */
    private fun showDeleteConfirmation() {
        val title = getString(R.string.delete_post_confirmation_title)
        val body = getString(R.string.delete_post_confirmation_message)
        val okText = getString(R.string.delete)
        val okFunction = { deleteCard() }
        val cancelText = getString(R.string.cancel)
        TwoButtonAlert.newInstance(title, body, okText, okFunction, cancelText) {
            // Do nothing
        }.show(childFragmentManager, FRAGMENT_DIALOG)
    }

    /**
     * Returns silently without a token or a list. On success it goes to the list screen with the
     * list id and the deleted card's id; on failure the spinner is hidden and the error is handed
     * to ExceptionUtil.
     */
    private fun deleteCard() {
        val token = Auth.getToken(context) ?: return
        val l = lemi ?: return

        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE

        calls.add(ApiManager.deleteCard(token, l._id, card?._id.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( {
                    viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                    Log.i(TAG, "Card deleted")
                    findNavController().navigateSafely(CreatePostDetailsFragmentDirections.createPostDetailsToList(l._id, card?._id, false,null,null))
                },{
                    viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                    ExceptionUtil.handleError(it)
                })
        )
    }

    /**
     * Sends the list's stored photo ids for this card as one comma-joined string. For example, ids
     * "a" and "b" become "a,b", and an empty map entry sends "". Only after the server accepts it
     * does save run, with andThenPost passed through.
     */
    private fun updateUserPhotos(andThenPost: Boolean = false) {
        val token = Auth.getToken(context) ?: return
        val l = lemi ?: return
        val pIds = l.userPhotosById?.get(card?._id) ?: emptyList()
        val pictureIds: List<String?> = pIds.map {
            it._id
        }
        // The offline check comes after the token and list checks, so a missing token exits
        // without a message.
        if (!isConnected(requireContext())) {
            val errMsg = resources.getString(R.string.error_no_internet)
            Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show()
            return
        }
        calls.add(ApiManager.changeListUserPhotos(token, l._id , card?._id.toString(), pictureIds.joinToString(","))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( {
                    save(andThenPost)
                },{
                    println(it.message)
                    showGenericError(it)
                }))

    }

    /**
     * Entry point of the save chain: offline check, genre mapping, spinner, writeup read at tap
     * time, then updateList. Nothing is sent unless both lemi and card are set.
     */
    private fun save(isPublished:Boolean){
        // Offline is the only early exit that re-enables the two buttons.
        if (!isConnected(requireContext())) {
            val errMsg = resources.getString(R.string.error_no_internet)
            Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show()
            viewOfLayout.findViewById<Button>(R.id.saveDraftButton).isEnabled=true
            viewOfLayout.findViewById<Button>(R.id.postButton).isEnabled=true
            return
        }
        val token = Auth.getToken(context) ?: return
        var genre: Genre? = null
        // Maps the string to an enum. For example, "memory" gives MEMORY, while null or an unknown
        // value gives RECOMMENDATION.
        if (postGenre.equals(Genre.WISHLIST.value,false)) {
            genre = Genre.WISHLIST
        }else if (postGenre.equals(Genre.MEMORY.value,false)) {
            genre = Genre.MEMORY
        }else{
            genre = Genre.RECOMMENDATION
        }
        if (genre == null) return
        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE
        // The writeup is read now, not when the button was created, so the latest typed text is
        // saved.
        val writeup = viewOfLayout.findViewById<EditText>(R.id.writeup).text.toString()
        lemi?.let { l ->
            card?.let { c ->
                updateList(token, genre, writeup, l, c, isPublished) { directions ->
                    if (isListPendingToBeMoved) {
                        // The callback runs only when updateCollectionUserPhotos ends through
                        // onComplete, which happens when the post is not sent to the feed and
                        // navigateUp is true. Other endings navigate on their own, so no move
                        // happens on them.
                        Log.e("hello mSourceListID","" + mSourceListID)
                        Log.e("hello mDestListID","" + mDestListID)
                        Log.e("hello mPostCardID._id","" + mPostCardID._id)
                        // The move is started after the writeup is saved. Navigation waits for the
                        // move result, whether it succeeded or failed.
                        movePostToDifferentList(token, mSourceListID,mDestListID,c._id) {
                            viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                            findNavController().navigateUp()
                        }
                    }else{
                        // No pending move: leave right away.
                        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                        findNavController().navigateUp()
                    }
                }
            }
        }
    }

    /**
     * Asks the server to move the card from one list to another and reports back through
     * onProcessComplete.
     */
    private fun movePostToDifferentList(
        token: String,
        sourceListID: String,
        destListID: String,
        cardID: String?,
        onProcessComplete: (Boolean) -> Unit = {}
    ) {
        // A null card id is sent as an empty string.
        calls.add(ApiManager.movePostToDifferentList(token,sourceListID,destListID,cardID ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( {
                // The server's success flag only picks the toast text. The callback still gets
                // true for any reply that arrives.
                if (it.success){
                    toast("Post successfully moved to different list")
                    Log.d(TAG, "Post successfully moved to different list")
                }else{
                    toast("Unable to move to different list")
                    Log.d(TAG, "Unable to move to different list")
                }
                onProcessComplete(true)
            },{
                val errMsg = it?.localizedMessage ?: "Unable to move to different list"
                toast(errMsg)
                Log.d(TAG, errMsg)
                // The callback gets false only on a transport or parse error, after the error text
                // is shown.
                onProcessComplete(false)
            }))

    }

    /**
     * Short toast, used for the move results.
     */
    private fun toast(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Shared failure path of the save chain. It hides the spinner, re-enables both buttons and
     * clears isUpload so the user can try again.
     */
    private fun onSaveFailed(error: Throwable) {
        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
        viewOfLayout.findViewById<Button>(R.id.saveDraftButton).isEnabled=true
        viewOfLayout.findViewById<Button>(R.id.postButton).isEnabled=true
        isUpload = false
        showGenericError(error)
    }

    /**
     * Two paths. After a list change, only the writeup is sent, and the chain later ends through
     * onComplete. Otherwise the list's card ids are sent first, and the writeup follows only if
     * that succeeds.
     */
    private fun updateList(token: String,
                           genre: Genre,
                           writeup: String,
                           list: LemiList,
                           card: Card,
                           andThenPost: Boolean,
                           onComplete: (NavDirections?) -> Unit
    ) {
        // A list with no cards gives an empty id list.
        val cardIds = list.cards?.map { it._id } ?: emptyList()
        // The card is added only if it is missing. For example, [a, b] with card c gives "a,b,c",
        // while [a, b] with card b stays "a,b".
        val newCardIds = if (cardIds.contains(card._id)) cardIds else cardIds + card._id
        if (changeList) {
            // Cleared before the call so a second tap takes the normal branch; the failure handler
            // sets it back.
            changeList = false
            calls.add(ApiManager.changeWriteup(token, list._id, card._id, writeup, genre.value)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ newList ->
                        updateCollectionUserPhotos(andThenPost,token, newList, card, genre, writeup, true, onComplete)
                    }, {
                        changeList = true
                        onSaveFailed(it)
                    }))
        } else {
            // The two calls are nested so the writeup is never saved to a list that rejected the
            // card ids.
            calls.add(ApiManager.changeListCards(token, list._id, newCardIds.joinToString(","))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        calls.add(ApiManager.changeWriteup(token, list._id, card._id, writeup, genre.value)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ newList ->
                                    updateCollectionUserPhotos(andThenPost,token, newList, card, genre, writeup, navigateUp, onComplete)
                                }, {
                                    // Either failing call ends in onSaveFailed.
                                    onSaveFailed(it)
                                }))
                    }, {
                        onSaveFailed(it)
                    }))
        }


    }

    /**
     * Saves the card's own photo order and then finishes the chain. It ends by calling onComplete,
     * by navigating to the list, or by posting to the feed.
     */
    private fun updateCollectionUserPhotos(
        andThenPost: Boolean = false,
        token: String?,
        list: LemiList,
        card: Card?,
        genre: Genre,
        writeup: String,
        navigateUp: Boolean,
        onComplete: (NavDirections?) -> Unit
    ) {
        // A null card ends the chain with nothing sent.
        card ?: return
        val authToken = Auth.getToken(context) ?: return
        // Reads photo ids from the card's map, which holds the photos appended on this screen, not
        // from the list's map used by updateUserPhotos.
        val pIds = card.userPhotosById?.get(card._id) ?: emptyList()
        val pictureIds: List<String?> = pIds.map {
            it._id
        }
        if (!isConnected(requireContext())) {
            val errMsg = resources.getString(R.string.error_no_internet)
            Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show()
            return
        }
        // The list id is taken from the lemi field, not from the list returned by changeWriteup.
        val cardId = card._id ?: return
        val listId = lemi?._id ?: return
        calls.add(ApiManager.changeListUserPhotos(authToken, listId, cardId, pictureIds.joinToString(","))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( {
                    // Without posting: with navigateUp true, the caller's onComplete decides what
                    // comes next (a move or navigateUp); otherwise the list screen opens directly
                    // with the list and card ids.
                    if (!andThenPost) {
                        if (navigateUp) {
                            onComplete(null)
                        } else {
                            findNavController().navigateSafely(
                                CreatePostDetailsFragmentDirections.createPostDetailsToList(
                                list._id,
                                card._id,
                                false,
                                null,
                                null
                            ))
                        }
                    } else {
                        // Posting is the last network step in the chain.
                        postToFeed(authToken, list, card, genre, writeup, onComplete, andThenPost)
                    }
                },{
                    println(it.message)
                    onSaveFailed(it)
                }))
    }

    /**
     * Publishes the card to the feed after it is saved in the list. An analytics event is logged
     * before the request is sent.
     */
    private fun postToFeed(token: String,
                           list: LemiList,
                           card: Card,
                           genre: Genre,
                           writeup: String,
                           onComplete: (NavDirections?) -> Unit,
                           andThenPost: Boolean = false) {
        FindsAnalytics.logEvent("post_place")
        // genre.value and the writeup are sent along with the list and card ids.
        calls.add(ApiManager.postToFeed(token, list._id, card._id, genre.value, writeup, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( {
                    // When andThenPost is true, bottom navigation item 1 is selected and the feed
                    // opens. The cast requires the host activity to be MainActivity and throws
                    // otherwise. When andThenPost is false, the list screen opens instead.
                    if (!andThenPost) {
                        findNavController().navigateSafely(CreatePostDetailsFragmentDirections.createPostDetailsToList(list._id, card._id, false, null, null))
                    } else {
                        (activity as MainActivity).selectBottomNavigation(1)
                        findNavController().navigateSafely(CreatePostDetailsFragmentDirections.createPostDetailsToFeed(true))
                    }
                    viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                },{
                    // Any failure here re-enables the buttons, clears isUpload and shows the
                    // "place already" overlay, whatever the error was.
                    viewOfLayout.findViewById<Button>(R.id.saveDraftButton).isEnabled=true
                    viewOfLayout.findViewById<Button>(R.id.postButton).isEnabled=true
                    isUpload = false
                    viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                    PlaceAlreadyOverlayFragment.newInstance(card.name.toString(), list.title) {
                    }.show(childFragmentManager, FRAGMENT_DIALOG)

                }))
    }

    /**
     * Fetches the place by id and fills in the header, writeup, name, address and photo strip when
     * the reply arrives.
     */
    private fun getCard(cardId: String) {
        if (!isConnected(requireContext())) {
            val errMsg = resources.getString(R.string.error_no_internet)
            Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show()
            return
        }
        // The offline check comes first here, so a missing token exits without a message.
        val token = Auth.getToken(requireContext()) ?: return
        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE
        calls.add(ApiManager.getCard(token, cardId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( { c ->
                    if (card == null){
                        // A card already held in memory is kept, so its unsaved edits win over the
                        // fetched copy. The name and address below still come from the fetched
                        // copy c.
                        card=c
                    }
                    Log.e("writeup--",""+card?.card_writeup)
                    if (!TextUtils.isEmpty(card?.card_writeup)) {
                        viewOfLayout.findViewById<EditText>(R.id.writeup).setText(card?.card_writeup.toString())
                    }
                    // Same header choice as in onCreateView, except that edit mode is not checked
                    // here; when an id is given, the fetched picture or the genre art decides the
                    // header.
                    card?.pictures?.firstOrNull()?.let { picture ->
                        Temple.loadPicture(requireContext(), viewOfLayout.findViewById(R.id.imgBackground), picture, 1080, 400)
                        viewOfLayout.findViewById<FrameLayout>(R.id.imgAlpha).visibility = View.VISIBLE
                        if (postGenre.equals(Genre.WISHLIST.value,false)) {
                            viewOfLayout.findViewById<ImageView>(R.id.img_steps).setImageResource(R.drawable.ic_step_details_wishlist)
                            viewOfLayout.findViewById<TextView>(R.id.tv_which_place).text =
                                getString(R.string.which_place_do_nyou_visit_details)
                            viewOfLayout.findViewById<TextView>(R.id.tv_which_place).setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
                            viewOfLayout.findViewById<EditText>(R.id.writeup).hint =
                                getString(R.string.what_do_you_want_to_bookmark, c.name)
                        }else{
                            viewOfLayout.findViewById<ImageView>(R.id.img_steps).setImageResource(R.drawable.ic_step_details)
                            viewOfLayout.findViewById<TextView>(R.id.tv_which_place).setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
                            viewOfLayout.findViewById<EditText>(R.id.writeup).hint = getString(R.string.what_do_you_love_about, c.name)
                        }
                        if (isAddNew) {
                            viewOfLayout.findViewById<ImageView>(R.id.img_steps).visibility = View.VISIBLE
                            viewOfLayout.findViewById<TextView>(R.id.tv_which_place).visibility = View.VISIBLE
                            viewOfLayout.findViewById<TextView>(R.id.tvAddPhoto).visibility = View.GONE
                            if (postGenre.equals(Genre.WISHLIST.value,false)) {
                                viewOfLayout.findViewById<ImageView>(R.id.img_steps).setImageResource(R.drawable.ic_add_new_wishlist_details_images)
                                viewOfLayout.findViewById<TextView>(R.id.tv_which_place).text =
                                    getString(R.string.which_place_do_nyou_wishlisting)
                                viewOfLayout.findViewById<TextView>(R.id.tv_which_place).setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
                            }else{
                                viewOfLayout.findViewById<ImageView>(R.id.img_steps).setImageResource(R.drawable.ic_add_new_recommend_details_image)
                                viewOfLayout.findViewById<TextView>(R.id.tv_which_place).text =
                                    getString(R.string.which_place_are_nyou_recommending)
                                viewOfLayout.findViewById<TextView>(R.id.tv_which_place).setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
                            }
                        }
                    } ?: run {
                        // No picture on the card: the genre artwork is used.
                        if (postGenre.equals(Genre.WISHLIST.value,false)) {
                            viewOfLayout.findViewById<ImageView>(R.id.imgBackground)
                                .setBackgroundResource(R.drawable.ic_header_bg_wishlist)
                            viewOfLayout.findViewById<ImageView>(R.id.img_steps).setImageResource(R.drawable.ic_step_details_wishlist_empty)
                            viewOfLayout.findViewById<TextView>(R.id.tv_which_place).text =
                                getString(R.string.which_place_do_nyou_visit_details)
                            viewOfLayout.findViewById<TextView>(R.id.tv_which_place).setTextColor(ContextCompat.getColor(requireContext(), R.color.blue1000))
                            viewOfLayout.findViewById<EditText>(R.id.writeup).hint =
                                getString(R.string.what_do_you_want_to_bookmark, c.name)
                        }else{
                            viewOfLayout.findViewById<EditText>(R.id.writeup).hint = getString(R.string.what_do_you_love_about, c.name)
                        }
                        if (isAddNew) {
                            viewOfLayout.findViewById<ImageView>(R.id.img_steps).visibility = View.VISIBLE
                            viewOfLayout.findViewById<TextView>(R.id.tv_which_place).visibility = View.VISIBLE
                            viewOfLayout.findViewById<TextView>(R.id.tvAddPhoto).visibility = View.GONE
                            if (postGenre.equals(Genre.WISHLIST.value,false)) {
                                viewOfLayout.findViewById<ImageView>(R.id.img_steps).setImageResource(R.drawable.ic_add_new_wishlist_details)
                                viewOfLayout.findViewById<TextView>(R.id.tv_which_place).text =
                                    getString(R.string.which_place_do_nyou_wishlisting)
                                viewOfLayout.findViewById<TextView>(R.id.tv_which_place).setTextColor(ContextCompat.getColor(requireContext(), R.color.blue1000))
                            }else{
                                viewOfLayout.findViewById<ImageView>(R.id.img_steps).setImageResource(R.drawable.ic_add_new_recommend_details)
                                viewOfLayout.findViewById<TextView>(R.id.tv_which_place).text =
                                    getString(R.string.which_place_are_nyou_recommending)
                                viewOfLayout.findViewById<TextView>(R.id.tv_which_place).setTextColor(ContextCompat.getColor(requireContext(), R.color.green1000))
                            }

                        }
                    }
                    // Name and address always come from the server copy, with the same fallback
                    // order as in onCreateView.
                    viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                    viewOfLayout.findViewById<TextView>(R.id.tv_name).text = c.name
                    val address = c.address
                    val website = c.website

                    if (!address.isNullOrEmpty()) {
                        viewOfLayout.findViewById<TextView>(R.id.address).text = c.address
                    } else if (!website.isNullOrEmpty()) {
                        viewOfLayout.findViewById<TextView>(R.id.address).text = context?.getString(R.string.online_website, c.website)
                    } else {
                        viewOfLayout.findViewById<TextView>(R.id.address).text = context?.getString(R.string.online)
                    }
                    // Photos come from the kept card's map and are shown oldest first.
                    card?.userPhotosById?.get(card?._id)?.let {
                        detailsPhotosGridAdapter.swapData(it.reversed())
                    }
                },{
                    // On error only the spinner is hidden; the view keeps its defaults.
                    viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                    showGenericError(it)
                }

                ))
    }

    /**
     * Shown when a save, update or photo action is tapped while an upload is still running.
     */
    private fun showPhotoUploadingError() {
        val errMsg = getString(R.string.still_uploading)
        Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show()
    }

    /**
     * Received files are ignored; this screen reacts only to picture ids and finished uploads.
     */
    override fun onFileReceived(file: File) { }

    /**
     * A picture appears in the strip as soon as its id is known, before the full upload finishes.
     */
    override fun onReceiveImageId(picture: Picture) {
        appendNewPicture(picture)
    }

    /**
     * The picture argument is not used; the strip is redrawn from the card's stored list, which
     * already holds the picture from onReceiveImageId.
     */
    override fun onFullImageUploaded(picture: Picture) {
        card?.let { c ->
            c.userPhotosById?.get(card?._id)?.let {
                detailsPhotosGridAdapter.swapData(it.reversed())
            }
        }
    }

    /**
     * Adds a picture to the front of the card's photo list and redraws the strip. With no card it
     * does nothing.
     */
    private fun appendNewPicture(picture: Picture) {
        card ?: return
        val pictures = card?.userPhotosById?.get(card?._id) ?: emptyList()
        // New list with the new picture first. For example, stored [B, A] plus C gives [C, B, A],
        // shown as A, B, C.
        val newGoogles = ArrayList<Picture>().apply {
            add(picture)
            addAll(pictures)
        }
        // If the card has no photo map, this put is skipped, yet the strip below still shows the
        // new list.
        card?.userPhotosById?.put(card?._id.toString(), newGoogles)
        detailsPhotosGridAdapter.swapData(newGoogles.reversed())
    }

}
