package travel.lemi.fragments

import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_post.view.*
import travel.lemi.R
import travel.lemi.adapters.FeedItemDelegate
import travel.lemi.adapters.RichPreviewAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.Card
import travel.lemi.models.Genre
import travel.lemi.models.ListMeta
import travel.lemi.models.Post
import travel.lemi.models.RichPreview
import travel.lemi.util.DeepLinkListener
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.PlaceholderTheme
import travel.lemi.util.Temple
import travel.lemi.util.findDimension

/**
 * Shows one post: its collection's photos, writeup, author, location and rich link previews.
 */
class PostFragment : Fragment(), FeedItemDelegate, DeepLinkListener {

    private var authorUsername: String? = null

    var mCard: Card? = null
    private var mMeta: ListMeta? = null

    private var isMe: Boolean = false

    /**
     * Every network subscription is added here so they can all be disposed of together.
     */
    private val calls: CompositeDisposable = CompositeDisposable()

    private lateinit var viewOfLayout: View

    private lateinit var richLinkAdapter: RichPreviewAdapter


    private fun renderRichLink(data: List<RichPreview>) {

        // An empty list leaves the list hidden and never creates the adapter, so richLinkAdapter
        // stays uninitialized until a non-empty list arrives.
        if (data.isEmpty()) {
            return
        }

        viewOfLayout.rv_richLink.layoutManager = LinearLayoutManager(context)

        richLinkAdapter = RichPreviewAdapter(context, { previews ->
            openCard(previews._id)
        }, { richPrev ->
            val dialog = getDialog()
            // Requires the dialog to have an OK button; a null result throws here.
            val button = getOKButton(dialog)!!
            button.setOnClickListener {
                // Rebuilds the list and adapter from the chosen preview's data.
                renderRichLink(richPrev)
                dialog.dismiss()
            }
        })

        viewOfLayout.rv_richLink.adapter = richLinkAdapter
        viewOfLayout.rv_richLink.visibility = View.VISIBLE
        richLinkAdapter.swapData(data)

    }


    private fun getCollectionPost(post: Post) {
        // Without a token nothing is requested, so the progress bar stays up.
        val token = Auth.getToken(context) ?: return
        calls.add(
                ApiManager.getCollection(token, post.relatedCollection._id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ it ->

                            post.relatedCollection = it
                            it.user?.followState()?.let {
                                viewOfLayout.bookmark_post.setState(it)
                                Log.e("it-----","$it")
                            }

                            // The writeup view is shown only for a non-empty entry; otherwise its
                            // visibility is left as it was.
                            if (it.writeupsById?.get(post.relatedCard._id) != null){
                                val writeup = it.writeupsById?.get(post.relatedCard._id)
                                if (!writeup.isNullOrEmpty()){
                                    viewOfLayout.writeup.visibility = View.VISIBLE
                                    viewOfLayout.writeup.text = it.writeupsById?.get(post.relatedCard._id)
                                }
                            }

                            // A missing photo entry is treated as an empty list.
                            val photos = it.userPhotosById?.get(post.relatedCard._id)?.reversed()
                            val dimension = findDimension(photos ?: listOf())
                            val layoutParams = viewOfLayout.photosPager.layoutParams as ConstraintLayout.LayoutParams
                            // "H" fixes height from width, "V" the reverse; for example a 1080 px
                            // wide pager gets 810 px high at 4:3.
                            layoutParams.dimensionRatio = when (dimension) {
                                "square" -> "H,1:1"
                                "portrait" -> "V,4:5"
                                else -> "H,4:3"
                            }
                            setupPhotos(viewOfLayout, photos ?: listOf(), context, dimension)

                            // A null username becomes the text "null" here.
                            viewOfLayout.bookmark_post.username = post.relatedCollection.user?.username.toString()
                            viewOfLayout.bookmark_post.setAdditionalListener {
                                getString(R.string.followers)
                            }

                            // The follow button is hidden on the user's own collections.
                            if(isMe){
                                viewOfLayout.bookmark_post.visibility = View.GONE
                            }
                            // Content appears only on success; on error only the progress bar is
                            // hidden.
                            viewOfLayout.postProgressBar.visibility = View.GONE
                            viewOfLayout.nsv.visibility = View.VISIBLE
                            viewOfLayout.bottom_toolbar.visibility = View.VISIBLE

                        }, {
                            ExceptionUtil.handleError(it)
                            viewOfLayout.postProgressBar.visibility = View.GONE

                        })
        )
    }

    private fun getMeta(post: Post) {
        val token = Auth.getToken(context) ?: return
        val collection = post.relatedCollection
        // Defaults to WISHLIST when the collection has no genre for this post.
        var genre = collection.genresById[post._id]
        if (genre == null) {
            genre = Genre.WISHLIST
        }
        calls.add(
                ApiManager.getCollectionMeta(token, collection._id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ it ->
                            mMeta = it
                            // A missing date becomes an empty string in the "updated on" text.
                            val datesById = it?.dates_by_id?.get(post.relatedCard._id) ?: ""

                            // Falls back to the post card's city name when the stored card has no
                            // subtitle.
                            if(mCard?.nearestCitySubtitle.isNullOrEmpty()){
                                viewOfLayout.meta.text = post.relatedCard.nearestCityName
                            }else{
                                viewOfLayout.meta.text = getString(R.string.post_data, mCard?.nearestCityName, mCard?.nearestCitySubtitle)
                            }

                            // In collaborative collections the author is looked up by post id,
                            // otherwise it is the post's user.
                            authorUsername = if (collection.isCollaborative) {
                                collection.collaboratorsById?.get(post._id)
                            } else {
                                post.user?.username
                            }

                            if(authorUsername == null) {
                                viewOfLayout.username.text = post.user?.username
                            }else{
                                viewOfLayout.username.text = authorUsername
                            }

                            // Business users get the initials placeholder when they have no
                            // picture.
                            if (post.user?.isBusiness == true){
                                if(post.user?.picture != null){
                                    // The context is null once the fragment is detached, so the
                                    // avatar load is skipped then.
                                    if(context != null){
                                        Temple.loadAvatar(viewOfLayout.avatar_post, post.user?.picture, context!!)
                                    }
                                    viewOfLayout.avatar_post.visibility = View.VISIBLE
                                    viewOfLayout.tv_placeholder.visibility = View.GONE
                                }else{
                                    viewOfLayout.avatar_post.visibility = View.GONE
                                    viewOfLayout.tv_placeholder.visibility = View.VISIBLE
                                }

                            }else{
                                if(context != null){
                                    Temple.loadAvatar(viewOfLayout.avatar_post, post.user?.picture, context!!)
                                }
                            }

                            viewOfLayout.tv_placeholder.text = PlaceholderTheme.initialsFromName(post.user?.name)
                            if (context != null) {
                                PlaceholderTheme.setPlaceholderTheme(context!!, viewOfLayout.tv_placeholder, post.user?.profile_theme)
                            }
                            viewOfLayout.updated_post.text = context?.getString(R.string.updated_on, datesById)
                        }, {
                            ExceptionUtil.handleError(it)
                        })
        )
    }

    companion object {

    }
}
