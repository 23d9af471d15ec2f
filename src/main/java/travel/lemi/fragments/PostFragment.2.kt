package travel.lemi.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil

import java.net.URLEncoder
import java.util.Locale

import travel.lemi.R
import travel.lemi.activities.FeedbackActivity
import travel.lemi.activities.FirebaseAuthActivity
import travel.lemi.activities.LibraryActivity
import travel.lemi.activities.MainActivityListener
import travel.lemi.adapters.FeedItemDelegate
import travel.lemi.adapters.RichPreviewAdapter
import travel.lemi.api.Auth
import travel.lemi.api.Identity
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.models.Post
import travel.lemi.util.COMMENTS
import travel.lemi.util.COMMENTS_TAB
import travel.lemi.util.DeepLinkListener
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.PlaceholderTheme
import travel.lemi.util.Temple
import travel.lemi.util.findDimension
import travel.lemi.views.FollowButton

class PostFragment : Fragment(), FeedItemDelegate, DeepLinkListener {

    var mList: LemiList? = null
    var mCard: Card? = null
    var mPost: Post? = null
    private var cardOnlyMode: Boolean = false
    private var hasAddButton: Boolean = false
    private lateinit var viewOfLayout: View
    private var isMe: Boolean = false
    private lateinit var mOtherPostsAdapter: RichPreviewAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // viewOfLayout must already hold the inflated layout here; reading it unset throws
        // UninitializedPropertyAccessException.
        viewOfLayout.findViewById<NestedScrollView>(R.id.nsv).visibility = View.VISIBLE

        // The bottom save bar is hidden both in add-button mode and in card-only mode.
        val layout = if (hasAddButton || cardOnlyMode) View.GONE else View.VISIBLE
        viewOfLayout.findViewById<RelativeLayout>(R.id.bottom_save).visibility = layout

        // The other-posts block and its spacer are hidden in card-only mode. They are hidden again
        // below when the card has no owner.
        val layoutOtherPost = if (cardOnlyMode) View.GONE else View.VISIBLE
        viewOfLayout.findViewById<RelativeLayout>(R.id.rlOtherPost).visibility = layoutOtherPost
        viewOfLayout.findViewById<View>(R.id.space1).visibility = layoutOtherPost

        // Host activities must implement MainActivityListener, or this cast throws
        // ClassCastException.
        val multifuncActivity = activity as MainActivityListener
        multifuncActivity.updateTitle(mCard?.name ?: "")


        // The first callback sends signed-out users back to LibraryActivity when hosted there,
        // otherwise to sign-in. Signed-in users recommend the tapped item. The second callback
        // opens the post's related collection.
        mOtherPostsAdapter = RichPreviewAdapter(context,
                {
                    val user = Auth.user(context)
                    if (user == null) {
                        if (activity is LibraryActivity) {
                            val intent = Intent(activity, LibraryActivity::class.java)
                            startActivity(intent)
                        } else {
                            startActivity(Intent(context, FirebaseAuthActivity::class.java))
                        }
                    } else {
                        (activity as MainActivityListener).recommend(it)
                    }
                },
                {
                    val b = Bundle()
                    b.putString("list", mPost?.relatedCollection?._id)
                    (activity as MainActivityListener).viewList(b)
                }
        )





        viewOfLayout.findViewById<TextView>(R.id.name).text = mCard?.name?:"No name"

        // The cover image loads only when a list is set; the title below simply becomes empty
        // without one.
        if (mList != null) {
            Temple.loadTinyList(
                viewOfLayout.findViewById(R.id.iv_list_cover_photo),
                mList!!, view.context)
        }

        val mapKey = viewOfLayout.context.getString(R.string.GoogleAPIKey)
        // The first coordinate is taken as longitude and the last as latitude. For example, [2.35,
        // 48.85] gives the marker "48.85,2.35". A missing location falls back to 0.0 for both.
        val lng = mCard?.location?.coordinates?.firstOrNull()?:0.0
        val lat = mCard?.location?.coordinates?.lastOrNull()?:0.0
        Log.e("lat", "$lat,$lng")
        // Only the exact pair 0.0, 0.0 hides the map. A real point on the equator or the prime
        // meridian alone is still shown.
        if (lng == 0.0 && lat == 0.0) {
            viewOfLayout.findViewById<CardView>(R.id.cv_mapPost).visibility = View.GONE
        } else {
            // %7C is an encoded "|", which separates the marker colour from its position. scale=2
            // doubles the pixel count, so 400x225 comes back as 800x450.
            val url =
                    "https://maps.googleapis.com/maps/api/staticmap?markers=color:0x00cb4a%7C${lat},${lng}&zoom=15&size=400x225&key=${mapKey}&scale=2"

            Temple.loadURL(viewOfLayout.context, url, viewOfLayout.findViewById(R.id.img_static_map))
            viewOfLayout.findViewById<CardView>(R.id.cv_mapPost).visibility = View.VISIBLE
        }




        viewOfLayout.findViewById<TextView>(R.id.list).text = mList?.title
        // Only a null list hides the picture count; an empty list leaves it shown.
        if (mPost?.pictures == null)
            viewOfLayout.findViewById<CardView>(R.id.card_count).visibility = View.GONE

        // claimed business
        if (mCard?.primary_owner != null) {
            viewOfLayout.findViewById<RelativeLayout>(R.id.rlClaimedbusiness).visibility = View.VISIBLE
            viewOfLayout.findViewById<View>(R.id.space2).visibility = View.VISIBLE
            viewOfLayout.findViewById<TextView>(R.id.tvOwnername).text = getString(R.string.is_on_Lemi, mCard?.primary_owner?.name)
            viewOfLayout.findViewById<TextView>(R.id.Ownername).text = mCard?.primary_owner?.name

            viewOfLayout.findViewById<TextView>(R.id.tvOwnerbio).text = mCard?.primary_owner?.bio
            val ownerImageUrl = mCard?.primary_owner?.picture?.url

            if (ownerImageUrl != null) {
                // The owner URL is percent-encoded so its own query string stays inside the url
                // parameter and does not mix with width and height.
                val resizedUrl = "https://app.example/api/v3/resize?width=80&height=80&url=" +
                        URLEncoder.encode(ownerImageUrl, "utf-8")
                context?.let {
                    Temple.loadAvatarURL(viewOfLayout.findViewById(R.id.avatar_Owner), resizedUrl, it)
                }
                viewOfLayout.findViewById<ImageView>(R.id.avatar_Owner).visibility = View.VISIBLE
                viewOfLayout.findViewById<TextView>(R.id.tv_post_placeholder).visibility = View.GONE
            } else {
                viewOfLayout.findViewById<ImageView>(R.id.avatar_Owner).visibility = View.GONE
                viewOfLayout.findViewById<TextView>(R.id.tv_post_placeholder).visibility = View.VISIBLE
            }
            // Initials are set even when an avatar loads; the placeholder is only visible in the
            // no-image branch above.
            viewOfLayout.findViewById<TextView>(R.id.tv_post_placeholder).text = PlaceholderTheme.initialsFromName(mCard?.primary_owner?.name)
            context?.let { PlaceholderTheme.setPlaceholderTheme(it,
                    viewOfLayout.findViewById<TextView>(R.id.tv_post_placeholder),
                    mCard?.primary_owner?.profile_theme) }
            // The follow state is applied only when followState returns a value.
            mCard?.primary_owner?.followState()?.let { viewOfLayout.findViewById<FollowButton>(R.id.btn_owner_post).setState(it) }

            // Hide button if it's me
            mCard?.primary_owner?.username?.let {
                // The follow button is hidden for every identity result except NOT_ME.
                if (Auth.isMe(context, it) != Identity.NOT_ME) {
                    viewOfLayout.findViewById<FollowButton>(R.id.btn_owner_post).visibility = View.GONE
                }
            }

            // A null username reaches the button as the text "null".
            viewOfLayout.findViewById<FollowButton>(R.id.btn_owner_post).setUsername(mCard?.primary_owner?.username.toString())

            viewOfLayout.findViewById<FollowButton>(R.id.btn_owner_post).setAdditionalListener {
                val user = Auth.user(context)
                if (user == null) {
                    if(activity is LibraryActivity){
                        val intent = Intent(activity, LibraryActivity::class.java)
                        startActivity(intent)
                    } else {
                        startActivity(Intent(context, FirebaseAuthActivity::class.java))
                    }
                } else {
                    (activity as MainActivityListener).recommend()
                }}


            // Get other posts
            val token = Auth.getToken(context) ?: return
            // This line is reached only with a token. Without one, onViewCreated has already
            // returned, so the photos, contact fields and every listener further down stay unset.
            mCard?.primary_owner?.let {
                getOffer(token, it._id)
            } ?: run{
                viewOfLayout.findViewById<RelativeLayout>(R.id.rlOtherPost).visibility = View.GONE
            }

            viewOfLayout.findViewById<TextView>(R.id.tvOwnername).setOnClickListener {
                openProfile(mCard?.primary_owner?.username?:"")
            }
            viewOfLayout.findViewById<RelativeLayout>(R.id.rlOwner_details).setOnClickListener {
                openProfile(mCard?.primary_owner?.username?:"")
            }

        }else{
            viewOfLayout.findViewById<RelativeLayout>(R.id.rlClaimedbusiness).visibility = View.GONE
            viewOfLayout.findViewById<View>(R.id.space2).visibility = View.GONE
            viewOfLayout.findViewById<RelativeLayout>(R.id.rlOtherPost).visibility = View.GONE

        }




        // images
        val photos = mPost?.pictures?.reversed()
        // Receives the reversed list, and an empty list when there are no pictures.
        val dimension = findDimension(photos?: emptyList())


        // Square maps to 1:1 and portrait to 4:5. Any other value, including an unrecognised one,
        // falls back to 4:3.
        val ratioString = when (dimension) {
            "square" -> "H,1:1"
            "portrait" -> "V,4:5"
            else -> "H,4:3"
        }

        (viewOfLayout.findViewById<ViewPager>(R.id.photosPager).layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = ratioString

        setupPhotos( viewOfLayout, photos ?: emptyList(), context, dimension)

        viewOfLayout.findViewById<Button>(R.id.saveButton).setOnClickListener {
            attachPostToList()
        }

        viewOfLayout.findViewById<Button>(R.id.moreButton).setOnClickListener {
            attachPostToList()
        }

        viewOfLayout.findViewById<ImageButton>(R.id.btnBackPostTopLeft).setOnClickListener {
            activity?.onBackPressed()

        }

        val avgText = mCard?.openingHoursForTodayAsString(requireContext()) ?: ""
        fillUpTextButHideIfEmpty(avgText, viewOfLayout.findViewById(R.id.opening), viewOfLayout.findViewById(R.id.openingLayout))


        fillUpTextButHideIfEmpty(mCard?.address, viewOfLayout.findViewById(R.id.address))



        viewOfLayout.findViewById<TextView>(R.id.showAllOpeningHoursButton).setOnClickListener {
        }

        // Shows opening time for all days
        viewOfLayout.findViewById<TextView>(R.id.openingDay1).text = mCard?.openingHoursForDayWithName("monday", requireContext())
        viewOfLayout.findViewById<TextView>(R.id.openingDay2).text = mCard?.openingHoursForDayWithName("tuesday", requireContext())
        viewOfLayout.findViewById<TextView>(R.id.openingDay3).text = mCard?.openingHoursForDayWithName("wednesday", requireContext())
        viewOfLayout.findViewById<TextView>(R.id.openingDay4).text = mCard?.openingHoursForDayWithName("thursday", requireContext())
        viewOfLayout.findViewById<TextView>(R.id.openingDay5).text = mCard?.openingHoursForDayWithName("friday", requireContext())
        viewOfLayout.findViewById<TextView>(R.id.openingDay6).text = mCard?.openingHoursForDayWithName("saturday", requireContext())
        viewOfLayout.findViewById<TextView>(R.id.openingDay7).text = mCard?.openingHoursForDayWithName("sunday", requireContext())

        // Format phone number

        val phoneUtil = PhoneNumberUtil.getInstance()
        var phoneNumberText: String? = mCard?.phone
        // A number without a leading + is read as a US number. Only valid numbers are replaced by
        // the international form, such as a +1 prefix on ten national digits. Invalid ones keep
        // the raw text. A null phone makes parse throw, and it stays null.
        try {
            val phoneNumber = phoneUtil.parse(mCard?.phone, "US")
            if (phoneUtil.isValidNumber(phoneNumber)) {
                phoneNumberText = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
            }
        } catch (e: NumberParseException) {
            Log.e("PostFragment", e.message?: "Unknown error")
        }



        fillUpTextButHideIfEmpty(phoneNumberText, viewOfLayout.findViewById(R.id.phone))
        fillUpTextButHideIfEmpty(mCard?.email, viewOfLayout.findViewById(R.id.email))
        fillUpTextButHideIfEmpty(mCard?.website, viewOfLayout.findViewById(R.id.website))
        fillUpTextButHideIfEmpty(mCard?.facebook, viewOfLayout.findViewById(R.id.facebook))
        fillUpTextButHideIfEmpty(mCard?.instagram, viewOfLayout.findViewById(R.id.instagram))

        // The view is logged only outside card-only mode and only when both a list and a card are
        // set.
        if (!cardOnlyMode) {
            mList?.let { list ->
                mCard?.let { card ->
                    FindsAnalytics.logEvent("view_post", mapOf(
                            "card" to card._id,
                            "list" to list._id,
                            "card_name" to (card.name?: ""),
                            "list_title" to list.title
                    ))
                }
            }
        }

        // Contact Fields, On click events
        viewOfLayout.findViewById<TextView>(R.id.email).setOnClickListener {
            openMail()
        }

        viewOfLayout.findViewById<TextView>(R.id.phone).setOnClickListener{
            openCaller()
        }

        viewOfLayout.findViewById<TextView>(R.id.website).setOnClickListener {
            openWebsite()
        }

        viewOfLayout.findViewById<TextView>(R.id.username).setOnClickListener {
            openProfile(mPost?.user?.username?:"")
        }

        // Add-button mode hides list, social and writeup views and shows btn_add. The save, add
        // and wishlist actions all go through attachPostToList.
        if (hasAddButton) {
            viewOfLayout.findViewById<TextView>(R.id.meta).visibility = View.GONE
            viewOfLayout.findViewById<Button>(R.id.saveButton).visibility = View.GONE
            viewOfLayout.findViewById<TextView>(R.id.list).visibility = View.GONE
            viewOfLayout.findViewById<ImageView>(R.id.iv_list_cover_photo).visibility = View.GONE
            viewOfLayout.findViewById<TextView>(R.id.writeup).visibility = View.GONE
            viewOfLayout.findViewById<Button>(R.id.btn_add).visibility = View.VISIBLE
            viewOfLayout.findViewById<TextView>(R.id.list_comment_count).visibility = View.GONE
            viewOfLayout.findViewById<TextView>(R.id.list_like_count).visibility = View.GONE
            viewOfLayout.findViewById<RelativeLayout>(R.id.list_comment).visibility = View.GONE
            viewOfLayout.findViewById<RelativeLayout>(R.id.list_like).visibility = View.GONE

            viewOfLayout.findViewById<Button>(R.id.btn_add).setOnClickListener {
                attachPostToList()
            }

            // An empty listener still makes the overlay clickable, so it consumes taps instead of
            // letting them reach the views underneath.
            viewOfLayout.findViewById<RelativeLayout>(R.id.rlOverlayBackground).setOnClickListener {

            }


            viewOfLayout.findViewById<LinearLayout>(R.id.ll_recommend).setOnClickListener{
                val user = Auth.user(context)
                if (user == null) {
                    if(activity is LibraryActivity){
                        val intent = Intent(activity, LibraryActivity::class.java)
                        startActivity(intent)
                    } else {
                        startActivity(Intent(context, FirebaseAuthActivity::class.java))
                    }
                } else {
                    (activity as MainActivityListener).recommend(listOf(mCard))
                }
            }

            viewOfLayout.findViewById<LinearLayout>(R.id.ll_addWishlist).setOnClickListener {
                attachPostToList()
            }

            viewOfLayout.findViewById<Button>(R.id.report_issue).setOnClickListener {
                // Reporting does nothing without a post. When there is one, the post itself goes
                // along as the feedback object.
                mPost?.let {
                    val user = Auth.user(context)
                    if (user == null) {
                        if(activity is LibraryActivity){
                            val intent = Intent(activity, LibraryActivity::class.java)
                            startActivity(intent)
                        } else {
                            context?.startActivity(Intent(context, FirebaseAuthActivity::class.java))
                        }
                    } else {
                        val intent = Intent(activity, FeedbackActivity::class.java)
                        intent.putExtra("card", mCard?._id ?: "")
                        intent.putExtra(FeedbackActivity.FEEDBACK_OBJECT, (it))
                        startActivity(intent)
                    }
                }
            }

            viewOfLayout.findViewById<ImageView>(R.id.imgAddShare).setOnClickListener{
                 onClickShare()
            }

        } else {
            if (cardOnlyMode) {
                // In card-only mode the report carries only the card id, with no feedback object.
                viewOfLayout.findViewById<Button>(R.id.report_issue).setOnClickListener {
                    val intent = Intent(activity, FeedbackActivity::class.java)
                    intent.putExtra("card", mCard?._id ?: "")
                    startActivity(intent)
                }
            }

            mPost?.let {

                viewOfLayout.findViewById<TextView>(R.id.list_comment_count).text = it.num_remarks.toString()
                viewOfLayout.findViewById<TextView>(R.id.list_like_count).text = it.num_likes.toString()

                viewOfLayout.findViewById<RelativeLayout>(R.id.list_comment).setOnClickListener {
                    openComment()

                }
                viewOfLayout.findViewById<RelativeLayout>(R.id.list_like).setOnClickListener {
                    val user = Auth.user(context)
                    if (user == null) {
                        if(activity is LibraryActivity){
                            val intent = Intent(activity, LibraryActivity::class.java)
                            startActivity(intent)
                        } else {
                            startActivity(Intent(context, FirebaseAuthActivity::class.java))
                        }
                    } else {
                        likePost()
                    }
                }
                viewOfLayout.findViewById<Button>(R.id.report_issue).setOnClickListener { _ ->
                    val user = Auth.user(context)
                    if (user == null) {
                        if(activity is LibraryActivity){
                            val intent = Intent(activity, LibraryActivity::class.java)
                            startActivity(intent)
                        } else {
                            context?.startActivity(Intent(context, FirebaseAuthActivity::class.java))
                        }
                    } else {
                        val intent = Intent(activity, FeedbackActivity::class.java)
                        intent.putExtra("card", mCard?._id ?: "")
                        intent.putExtra(FeedbackActivity.FEEDBACK_OBJECT, (it))
                        startActivity(intent)
                    }
                }

                viewOfLayout.findViewById<ImageView>(R.id.imgShare).setOnClickListener{
                    onClickShare()
                }

                viewOfLayout.findViewById<ImageView>(R.id.imgAddShare).setOnClickListener{
                    onClickShare()
                }

                // Without a token this returns from onViewCreated itself, not just this block. The
                // like and comment icons, the map button, the rates and booking button, the list
                // links and the post author section are then never set up.
                val token = Auth.getToken(context) ?: return
                getOtherPosts(
                        token,
                        it.relatedCollection._id,
                        it.relatedCard._id
                )

                if (it.liked)
                    viewOfLayout.findViewById<ImageView>(R.id.imgLike).setImageResource(R.drawable.ic_post_like)

                // With COMMENTS on, the count shows num_remarks + 1, so 3 shows "4". With it off,
                // it shows num_remarks - 1, floored so 0 shows "0" rather than "-1".
                if (COMMENTS_TAB == true) {
                    if(COMMENTS){
                        viewOfLayout.findViewById<ImageView>(R.id.imgComment).setImageResource(R.drawable.ic_post_comment)
                        viewOfLayout.findViewById<TextView>(R.id.list_comment_count).text = (it.num_remarks + 1).toString()
                    }else{
                        viewOfLayout.findViewById<ImageView>(R.id.imgComment).setImageResource(R.drawable.ic_commet_post)
                        if(it.num_remarks == 0){
                            viewOfLayout.findViewById<TextView>(R.id.list_comment_count).text = "0"
                        }else {
                            viewOfLayout.findViewById<TextView>(R.id.list_comment_count).text = (it.num_remarks - 1).toString()
                        }
                    }

                } else {
                    if (it.commented) viewOfLayout.findViewById<ImageView>(R.id.imgComment).setImageResource(R.drawable.ic_post_comment)
                }


                // Online cards with a website hide the address, and the map button opens the site
                // instead of the address.
                if(it.relatedCard.online == true && it.relatedCard.website != null){
                    viewOfLayout.findViewById<TextView>(R.id.address).visibility = View.GONE
                    viewOfLayout.findViewById<ImageButton>(R.id.btnMapPostTopRight).setOnClickListener {btnMapPostTop ->
                        websiteAddress(it)
                    }
                }else{
                    viewOfLayout.findViewById<ImageButton>(R.id.btnMapPostTopRight).setOnClickListener {btnMapPostTop ->
                        openAddress()
                    }
                }

                // Reads indexes 0 and 1, unlike the first/last read above. It hides only when both
                // are exactly 0.0. A null location compares unequal to 0.0, so the button stays
                // visible.
                viewOfLayout.findViewById<ImageButton>(R.id.btnMapPostTopRight).visibility = if (it.relatedCard?.location?.coordinates?.get(0) == 0.0 && it.relatedCard?.location?.coordinates?.get(1) == 0.0) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

            }
        }

        viewOfLayout.findViewById<Button>(R.id.btnMapPost).setOnClickListener{
        }

        // Shown only when bookingUrl is neither null nor empty.
        viewOfLayout.findViewById<Button>(R.id.btnRatesAndBook).visibility = if (mCard?.bookingUrl.isNullOrEmpty()){
            View.GONE
        } else {
            View.VISIBLE
        }

        viewOfLayout.findViewById<Button>(R.id.btnRatesAndBook).setOnClickListener{
        }

        viewOfLayout.findViewById<TextView>(R.id.list).setOnClickListener {
            val b = Bundle()
            b.putString("list", mPost?.relatedCollection?._id)
            (activity as MainActivityListener).viewList(b)
        }
        viewOfLayout.findViewById<ImageView>(R.id.iv_list_cover_photo).setOnClickListener {
            val b = Bundle()
            b.putString("list", mPost?.relatedCollection?._id)
            (activity as MainActivityListener).viewList(b)
        }

        // The author row stays hidden unless a post is present below.
        viewOfLayout.findViewById<RelativeLayout>(R.id.rluser).visibility  = View.GONE

        mPost?.let {

            viewOfLayout.findViewById<ProgressBar>(R.id.postProgressBar).visibility  = View.VISIBLE

            // post user data
            viewOfLayout.findViewById<RelativeLayout>(R.id.rluser).visibility  = View.VISIBLE

            viewOfLayout.findViewById<TextView>(R.id.writeup).text = it.writeup

            val lang = Locale.getDefault().language

            // Language match is checked, but the result is not acted on
            val postLang = it.lang
            // "und" is the language code for undetermined, so such posts skip the Locale lookup.
            if (postLang != null && postLang != "und" && lang == Locale(postLang).language) {
            }

            getMeta(it)
            getCollectionPost(it)
            processWriteUp(it)


            if (it.linkMetas != null) renderRichLink(it.linkMetas!!)

            // Checked shows the stored writeup with a "translated to" label in the device
            // language, for example "de" shown as German's display name. Unchecked re-runs
            // processWriteUp and hides the label.
            viewOfLayout.findViewById<ToggleButton>(R.id.btn_translate).setOnCheckedChangeListener { _, isChecked ->

                if (isChecked) {
                    viewOfLayout.findViewById<TextView>(R.id.writeup).text = it.writeup
                    // Locale.getDefault().language can be empty, and then the label ends with no
                    // language name.
                    val localLang =  if (!lang.isNullOrEmpty()) Locale(lang.lowercase()).displayLanguage else ""
                    val language = "${getString(R.string.translated_to)} $localLang"
                    viewOfLayout.findViewById<TextView>(R.id.tvTranslatedTo).text = language
                    viewOfLayout.findViewById<TextView>(R.id.tvTranslatedTo).visibility = View.VISIBLE
                } else {
                    processWriteUp(it)
                    viewOfLayout.findViewById<TextView>(R.id.tvTranslatedTo).visibility = View.GONE
                }
            }


            // Any result other than NOT_ME counts as me. A missing username is passed as the text
            // "null". Owners and admins get moreButton in place of saveButton and bookmark_post.
            isMe = Auth.isMe(context, it.user?.username.toString()) != Identity.NOT_ME
            Log.e("isMe---", "" + isMe)
            if (isMe || Auth.user(context)?.isAdmin == true) {
                viewOfLayout.findViewById<FollowButton>(R.id.bookmark_post).visibility = View.GONE
                viewOfLayout.findViewById<Button>(R.id.moreButton).visibility = View.VISIBLE
                viewOfLayout.findViewById<Button>(R.id.saveButton).visibility = View.GONE
            }

            viewOfLayout.findViewById<ImageView>(R.id.avatar_post).setOnClickListener{
                openProfile(it.user?.username?: "")
            }
        }

    }

}
