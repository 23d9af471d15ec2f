/*
 * Lets the user choose one of their lists for a place card passed in the navigation arguments,
 * then saves the card into that list and, when posting, also shares it to the feed. onCreateView
 * reads the arguments, styles the header, wires the buttons, the grid and the search box, and
 * starts getUserData, which fills the grid and may preselect a list through the shared SELECT_LIST
 * and SELECT_NAME values. Tapping a list stores it in lemi and enables the buttons. A save runs a
 * strict chain of requests: updateList sends the card ids, then the writeup, then
 * updateCollectionUserPhotos sends the photo ids, and postToFeed runs last when posting. Every
 * request is held in calls, so pending ones are disposed when the view is destroyed.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Collections

import kotlinx.android.synthetic.main.fragment_create_list.view.*

import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.adapters.CollectionsGridAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.Card
import travel.lemi.models.Genre
import travel.lemi.models.LemiList
import travel.lemi.models.ListPrivacy
import travel.lemi.models.ListSettingsMode
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.SELECT_LIST
import travel.lemi.util.SELECT_NAME
import travel.lemi.util.Temple
import travel.lemi.util.isConnected
import travel.lemi.util.navigateSafely

class CreateListFragment : Fragment() {
    /**
     * The list currently chosen in the grid, set by the adapter's onTab callback; both save paths
     * read it, and no request is made while it is null.
     */
    private var lemi: LemiList? = null
    /**
     * The place being saved, taken from the navigation arguments in onCreateView.
     */
    private var card: Card? = null
    private lateinit var collectionsGridAdapter: CollectionsGridAdapter
    private lateinit var viewOfLayout: View
    /**
     * Holds every pending request so onDestroyView can dispose them together.
     */
    protected val calls = CompositeDisposable()
    /**
     * Set only after getUserData has delivered lists, so the empty-result message in onPosition is
     * not shown before the first load; onResume clears it again.
     */
    private var isApiLoad: Boolean = false
    /**
     * Text sent with the card by changeWriteup and postToFeed, filled from the arguments.
     */
    var writeup = ""
    /**
     * Tag used for every PlaceAlreadyOverlayFragment shown in the child fragment manager.
     */
    val FRAGMENT_DIALOG = "fragment_dialog"
    /**
     * Compared with Genre.WISHLIST.value to choose the header style and the genre sent to the
     * server.
     */
    private var postGenre: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewOfLayout = inflater.inflate(R.layout.fragment_create_list, container, false)
        // An empty Bundle stands in when the fragment has no arguments, so fromBundle always
        // receives a non-null Bundle.
        val args = this.arguments ?: Bundle()
        card = CreateListFragmentArgs.fromBundle(args).card
        writeup = CreateListFragmentArgs.fromBundle(args).writeup
        postGenre = CreateListFragmentArgs.fromBundle(args).postGenre

        if(postGenre == Genre.WISHLIST.value)
            viewOfLayout.img_steps.setImageResource(R.drawable.ic_steps_list_wishlist)

        // Reaches the SearchView's inner query text view so its text colour can be set, since the
        // widget exposes no direct setter for it.
        val searchText = viewOfLayout.sv_search.findViewById<TextView>(R.id.search_src_text)
        this.context?.let {
            searchText.setTextColor(ContextCompat.getColor(it, R.color.space700))
        }

        // Only the first picture of the card is used; a card with no pictures, or no card at all,
        // takes the else branch below.
        val picture = card?.pictures?.firstOrNull()
        if (picture != null) {
            // Loads the picture into the header at a 1080 by 400 size, then shows the imgAlpha
            // overlay, and the header text is made white.
            Temple.loadPicture(
                requireContext(),
                viewOfLayout.findViewById(R.id.imgBackground),
                picture,
                1080,
                400
            )
            viewOfLayout.findViewById<ImageView>(R.id.imgAlpha).visibility = View.VISIBLE
            if(postGenre == Genre.WISHLIST.value){
                viewOfLayout.findViewById<ImageView>(R.id.img_steps).setImageResource(R.drawable.ic_steps_list_wishlist)
                viewOfLayout.findViewById<TextView>(R.id.tv_which_place).text= getString(R.string.which_list_would_you_like_this_post_to_be_saved_in)
                viewOfLayout.findViewById<TextView>(R.id.tv_which_place).setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))

            }else{
                viewOfLayout.findViewById<ImageView>(R.id.img_steps).setImageResource(R.drawable.ic_steps_list)
                viewOfLayout.findViewById<TextView>(R.id.tv_which_place).setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))

            }
        }else{
            // Without a picture, only wishlist posts get a special header and blue text; other
            // genres keep the layout's default look.
            if(postGenre == Genre.WISHLIST.value){
                viewOfLayout.findViewById<ImageView>(R.id.imgBackground).setBackgroundResource(R.drawable.ic_header_bg_wishlist)
                viewOfLayout.findViewById<ImageView>(R.id.img_steps).setImageResource(R.drawable.ic_steps_list_wishlist_without_image)
                viewOfLayout.findViewById<TextView>(R.id.tv_which_place).text= getString(R.string.which_list_would_you_like_this_post_to_be_saved_in)
                viewOfLayout.findViewById<TextView>(R.id.tv_which_place).setTextColor(ContextCompat.getColor(requireContext(), R.color.blue1000))

            }
        }

        viewOfLayout.findViewById<LinearLayout>(R.id.llBack).setOnClickListener {
            findNavController().popBackStack()
        }

        // Before saving, the chosen list is searched for a card with the same name. If one is
        // found, the buttons are enabled again and an overlay names the place and the list instead
        // of saving. Matching is by name, not by id.
        viewOfLayout.postButton.setOnClickListener {
            viewOfLayout.saveDraftButton.isEnabled = false
            viewOfLayout.postButton.isEnabled = false
            val alreadyPost = lemi?.cards?.find {
                it.name == card?.name
            }
            Log.e("alreadyPost", "" + alreadyPost)
            if (alreadyPost == null) {
                save(true)
            } else {
                viewOfLayout.saveDraftButton.isEnabled = true
                viewOfLayout.postButton.isEnabled = true
                PlaceAlreadyOverlayFragment.newInstance(card?.name.toString(), lemi?.title.toString()) {
                    it.dismiss()
                }.show(childFragmentManager, FRAGMENT_DIALOG)
            }

        }

        // Same duplicate-name check as the post button, but saves without posting to the feed.
        viewOfLayout.saveDraftButton.setOnClickListener {
            viewOfLayout.saveDraftButton.isEnabled = false
            viewOfLayout.postButton.isEnabled = false
            val alreadyPost = lemi?.cards?.find {
                it.name == card?.name
            }
            Log.e("alreadyPost", "" + alreadyPost)
            if (alreadyPost == null) {
                save(andThenPost = false)
            } else {
                viewOfLayout.saveDraftButton.isEnabled = true
                viewOfLayout.postButton.isEnabled = true
                PlaceAlreadyOverlayFragment.newInstance(card?.name.toString(), lemi?.title.toString()) {
                    it.dismiss()
                }.show(childFragmentManager, FRAGMENT_DIALOG)
            }
        }

        // Two-column grid; the adapter's three callbacks drive navigation, selection and the empty
        // state.
        val mLayoutManager = GridLayoutManager(context, 2)
        viewOfLayout.rv_list.layoutManager = mLayoutManager
        // The create entry opens list settings in CREATE_AND_GO_BACK mode.
        collectionsGridAdapter = CollectionsGridAdapter(onCreate = {
            navigateSafely(
                findNavController(),
                CreateListFragmentDirections.createListToListSettings(ListSettingsMode.CREATE_AND_GO_BACK)
            )
        },
            onTab = { list ->
                lemi = list
                viewOfLayout.postButton.visibility = if (list.privacy != ListPrivacy.IsMe) View.VISIBLE else View.GONE
                viewOfLayout.saveDraftButton.isEnabled = true
                viewOfLayout.postButton.isEnabled = true
                if (list.privacy != ListPrivacy.IsMe)
                    viewOfLayout.saveDraftButton.text = getString(R.string.save_as_draft)
                else
                    viewOfLayout.saveDraftButton.text = getString(R.string.save)
            }, onPosition = {
                if(isApiLoad){
                    // The adapter reports a count, and the error text shows only for zero. The
                    // buttons are disabled then, so nothing can be saved to a list that the filter
                    // has hidden.
                    viewOfLayout.tv_error.visibility = if (it == 0) View.VISIBLE else View.GONE
                    // The query is put into the message only while the search box is visible,
                    // which getUserData allows only when there are more than 11 lists.
                    if (viewOfLayout.sv_search.visibility == View.VISIBLE) {
                        viewOfLayout.tv_error.text =
                            getString(R.string.empty_state_list, viewOfLayout.sv_search.query)
                    }
                    if (viewOfLayout.tv_error.visibility == View.VISIBLE) {
                        viewOfLayout.saveDraftButton.isEnabled = false
                        viewOfLayout.postButton.isEnabled = false
                    }

                }

            })

        viewOfLayout.rv_list.adapter = collectionsGridAdapter
        // Both buttons start disabled and stay so until a list is tapped or getUserData finds
        // SELECT_LIST equal to 0.
        viewOfLayout.saveDraftButton.isEnabled = false
        viewOfLayout.postButton.isEnabled = false
        getUserData()

        viewOfLayout.sv_search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning false leaves submit handling to the SearchView; filtering happens on
                // every text change instead.
                query?.trim()
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // A null query becomes an empty filter, and trimming keeps leading or trailing
                // spaces from affecting the match.
                val trimmedText = newText?.trim() ?: ""
                collectionsGridAdapter.filter.filter(trimmedText)
                return false
            }
        })
        return viewOfLayout
    }

    /**
     * Sends the new pin state for a list and, on success, reloads the lists through getUserData so
     * the grid shows the new order.
     */
    private fun callPinChangeApi(listId: String, pinned: Int) {
        val token = Auth.getToken(context) ?: return
        viewOfLayout.loadingSpinner.visibility = View.VISIBLE
        calls.add(
            ApiManager.updateListPinStatus(token, listId, pinned)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { getUserData() },
                    { error -> ExceptionUtil.handleError(error) }
                )
        )
    }

    /**
     * Entry point for both buttons. Offline, it shows a toast and enables the buttons again,
     * because the click handlers disabled them. Online, it picks the genre and starts updateList
     * with snapshots of lemi and card.
     */
    private fun save(andThenPost: Boolean) {
        if (!isConnected(requireContext())) {
            Toast.makeText(
                context,
                this
                    .resources
                    .getString(R.string.error_no_internet),
                Toast.LENGTH_LONG
            ).show()
            viewOfLayout.saveDraftButton.isEnabled = true
            viewOfLayout.postButton.isEnabled = true
        } else {
            val token = Auth.getToken(context) ?: return
            // Any postGenre other than the wishlist value, including null, is saved as a
            // recommendation.
            val genre: Genre = if (postGenre == Genre.WISHLIST.value) {
                Genre.WISHLIST
            } else {
                Genre.RECOMMENDATION
            }
            viewOfLayout.loadingSpinner.visibility = View.VISIBLE
            // Local copies let the nullable fields be smart-cast for the null check below.
            val lemi = lemi
            val thisCard = card
            if (lemi != null && thisCard != null) {
                // The completion lambda hides the spinner and navigates up. The chain passes it
                // through updateCollectionUserPhotos to postToFeed.
                updateList(token, genre, writeup, lemi, thisCard, andThenPost) {
                    viewOfLayout.loadingSpinner.visibility = View.GONE
                    if (it == null)
                        findNavController().navigateUp()
                    else
                        findNavController().navigateUp()
                }
            }
        }
    }

    /**
     * First step of the save chain. Each request starts only from the success callback of the one
     * before it, so the card is in the list before its writeup and photos are set. A failure at
     * any step goes to onSaveFailed.
     */
    private fun updateList(
        token: String, genre: Genre, writeup: String, list: LemiList, card: Card, andThenPost: Boolean,
        onComplete: (NavDirections?) -> Unit
    ) {
        // Builds the full id set for the list, not a delta. For cards a,b and new card c, it sends
        // "a,b,c". If the card is already present, it sends "a,b" unchanged, so no duplicate id is
        // sent.
        val cardIds = list.cards?.map { it._id } ?: listOf()
        val ids = when {
            !cardIds.contains(card._id) -> cardIds + listOf(card._id)
            else -> cardIds
        }
        calls.add(
            ApiManager.changeListCards(token, list._id, ids.joinToString(","))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // The writeup is sent for this list and card with the genre's value, only
                        // after the card ids were accepted.
                        calls.add(
                            ApiManager.changeWriteup(
                                token,
                                list._id, card._id,
                                writeup, genre.value
                            )
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                    {
                                        // it is the value emitted by changeWriteup, passed on as
                                        // the list whose _id builds the navigation target.
                                        updateCollectionUserPhotos(
                                            andThenPost,
                                            token,
                                            it,
                                            card,
                                            genre,
                                            writeup,
                                            onComplete
                                        )
                                    },
                                    { error -> onSaveFailed(error) }
                                )
                        )
                    },
                    { error -> onSaveFailed(error) }
                ))
    }

    /**
     * Common failure path for the chain: it hides the spinner and enables the buttons so the user
     * can try again, then hands the error to ExceptionUtil.
     */
    private fun onSaveFailed(error: Throwable) {
        viewOfLayout.loadingSpinner.visibility = View.GONE
        viewOfLayout.saveDraftButton.isEnabled = true
        viewOfLayout.postButton.isEnabled = true
        ExceptionUtil.handleError(error)
    }

    /**
     * Sends the card's own user-photo ids for the chosen list. Without posting, it opens the list
     * screen for the saved card; with posting, it continues to postToFeed.
     */
    private fun updateCollectionUserPhotos(
        andThenPost: Boolean = false,
        token: String,
        list: LemiList,
        card: Card?,
        genre: Genre,
        writeup: String,
        onComplete: (NavDirections?) -> Unit
    ) {
        if (card == null) {
            return
        }
        val token = Auth.getToken(context) ?: return
        // The photo ids are looked up under the card's own _id. No entry gives an empty list, so
        // an empty string is sent.
        val userPhotos = card.userPhotosById?.get(card._id) ?: listOf()
        val userPhotoIds = userPhotos.map { it._id }
        var disposable: Disposable? = null
        if (!isConnected(requireContext())) {
            Toast.makeText(
                context,
                this
                    .resources
                    .getString(R.string.error_no_internet),
                Toast.LENGTH_LONG
            ).show()
        } else {
            // The request is made only when both the card id and the selected list id exist;
            // otherwise nothing is sent and disposable stays null.
            card._id?.let { cardId ->
                lemi?._id?.let {
                    disposable = ApiManager.changeListUserPhotos(
                        token,
                        it,
                        cardId,
                        userPhotoIds.joinToString(",")
                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (!andThenPost) {
                                navigateSafely(
                                    findNavController(),
                                    CreateListFragmentDirections.createListToList(list._id, card._id, false, null, null)
                                )
                            } else {
                                postToFeed(token, list, card, genre, writeup, onComplete, andThenPost)
                            }
                        }, { error ->
                            onSaveFailed(error)
                        })
                }
            }
        }
        // The request is added to calls only if it was created, because the subscription is built
        // inside nested lets.
        disposable?.let { calls.add(it) }
    }

    /**
     * Last step of a post. It logs the post_place event, then posts the card with its genre and
     * writeup. On success, with andThenPost true as passed from updateCollectionUserPhotos, it
     * selects the bottom tab at index 1 and opens the feed.
     */
    private fun postToFeed(
        token: String,
        list: LemiList,
        card: Card,
        genre: Genre,
        writeup: String,
        onComplete: (NavDirections?) -> Unit,
        andThenPost: Boolean = false
    ) {
        FindsAnalytics.logEvent("post_place")
        calls.add(
            ApiManager.postToFeed(token, list._id, card._id, genre.value, writeup, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        if (!andThenPost) navigateSafely(
                            findNavController(),
                            CreateListFragmentDirections.createListToList(list._id, card._id, false, null, null)
                        )
                        else {
                            (activity as MainActivity).selectBottomNavigation(1)
                            navigateSafely(
                                findNavController(),
                                CreateListFragmentDirections.createListToFeed(
                                    true
                                )
                            )
                        }
                        viewOfLayout.loadingSpinner.visibility = View.GONE
                    },
                    {
                        viewOfLayout.saveDraftButton.isEnabled = true
                        viewOfLayout.postButton.isEnabled = true
                        viewOfLayout.loadingSpinner.visibility = View.GONE
                        PlaceAlreadyOverlayFragment.newInstance(
                            card.name.toString(),
                            list.title
                        ) { fragment -> fragment.dismiss() }
                            .show(childFragmentManager, FRAGMENT_DIALOG)
                    }
                )
        )
    }

    override fun onDestroyView() {
        // clear disposes pending requests so their callbacks cannot touch a destroyed view. It
        // leaves calls usable if the view is created again.
        calls.clear()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Hides any stale empty-state message and gates new ones until the next successful load
        // sets isApiLoad.
        viewOfLayout.tv_error.visibility = View.GONE
        isApiLoad = false
    }


    /**
     * Loads the user's lists without their cards and hands them to the grid. This is the only
     * place that sets isApiLoad to true, and getUserData is also used to refresh after a pin
     * change.
     */
    private fun getUserData() {
        val token = Auth.getToken(context) ?: return
        viewOfLayout.loadingSpinner.visibility = View.VISIBLE
        viewOfLayout.tv_error.visibility = View.GONE

        calls.add(
            ApiManager.getMewithoutnocards(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        viewOfLayout.loadingSpinner.visibility = View.GONE
                        val s = it.collections?.size
                        // The search box appears only for more than 11 lists, so 12 lists show it
                        // and 11 hide it.
                        s?.let { collectionsCount ->
                            viewOfLayout.sv_search.visibility =
                                if (collectionsCount > 11) View.VISIBLE else View.GONE
                        }
                        if (it.collections?.size == 0)
                            viewOfLayout.tv_error.visibility = View.GONE

                        // Move the list whose title matches the selected name to the front
                        it.collections?.forEachIndexed { index, collection ->
                            if (collection.title.equals(SELECT_NAME, ignoreCase = true)) {
                                Collections.swap(it.collections, 0, index)
                            }
                        }
                        // SELECT_LIST is passed as the position to preselect. When it is 0, the
                        // slot the swap loop fills, both buttons are enabled at once without
                        // waiting for a tap.
                        collectionsGridAdapter.swapData(it.collections, SELECT_LIST)
                        if (SELECT_LIST == 0) {
                            viewOfLayout.saveDraftButton.isEnabled = true
                            viewOfLayout.postButton.isEnabled = true

                        }
                        isApiLoad = true
                    },
                    { ExceptionUtil.handleError(it) }
                )
        )
    }


    override fun onDestroy() {
        // Clears the shared preselection values so a later instance of this screen starts with no
        // list chosen.
        SELECT_LIST = -1
        SELECT_NAME = ""
        super.onDestroy()
    }
}
