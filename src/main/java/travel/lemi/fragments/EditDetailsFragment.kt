/*
 * Shows a form for a card's name, address, phone, email, website and categories, fills it from
 * navigation arguments, and saves the edits to the server from the options menu. onCreateView
 * reads the arguments, fills the fields and builds a combined category label and id string.
 * Tapping the phone or category field first copies the current form values into the shared card
 * object and then navigates with it, so the next screen receives the edits. setCard checks
 * connectivity and a token, calls ApiManager.setCardDetails on an io thread, and copies local
 * category, position and writeup state onto the card the server returns.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.models.Picture
import travel.lemi.util.isConnected
import travel.lemi.util.navigateSafely

class EditDetailsFragment : Fragment() {
    /**
     * Mutable card passed between screens; the click listeners write form values into it in place
     * before navigating.
     */
    private var card: Card? = null
    private var list: LemiList? = null
    private var isEditPost = false
    private var categoriesId: String? = null
    private val calls = CompositeDisposable()
    /**
     * Kept from the incoming card so it can be put back onto the card returned by the server.
     */
    private var writeup: String? = null
    /**
     * Category positions carried over from the card and reattached to the server's response in
     * setCard.
     */
    var allcategoryPos = ArrayList<Int>()
    /**
     * Assigned first thing in onCreateView; every listener and setCard look up views through it.
     */
    private lateinit var viewOfLayout: View
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewOfLayout =
            inflater.inflate(R.layout.fragment_edit_details, container, false)
        setHasOptionsMenu(true)
        // arguments can be null, so an empty Bundle is used in its place before the generated args
        // class reads it.
        val bundle = arguments ?: Bundle()
        card = EditDetailsFragmentArgs.fromBundle(bundle).card
        isEditPost = EditDetailsFragmentArgs.fromBundle(bundle).isEditPost
        list = EditDetailsFragmentArgs.fromBundle(bundle).list
        var categoryText: String? = EditDetailsFragmentArgs.fromBundle(bundle).categories
        categoriesId = EditDetailsFragmentArgs.fromBundle(bundle).categoriesId
        // Taken now because the card from the save response is given this writeup afterwards.
        writeup = card?.card_writeup


        viewOfLayout.findViewById<TextInputEditText>(R.id.et_name).setText(card?.name)
        viewOfLayout.findViewById<TextInputEditText>(R.id.et_address).setText(card?.address)
        viewOfLayout.findViewById<TextInputEditText>(R.id.phone).setText(card?.phone)
        viewOfLayout.findViewById<TextInputEditText>(R.id.email).setText(card?.email)
        viewOfLayout.findViewById<TextInputEditText>(R.id.website).setText(card?.website)
        // Positions are only replaced when the card has them; otherwise the empty list stays.
        card?.allcategoryPos?.let {
            allcategoryPos = it
        }
        // A null, empty or literal "null" combined category means the label and ids are rebuilt
        // from the card's single category fields.
        if (card?.allcategory == null || card?.allcategory?.isEmpty() == true || card?.allcategory.equals("null")
        ) {
            // Build the category names and ids from the card's individual categories
            categoryText = card?.category?.name ?: ""
            categoriesId = card?.category?._id ?: ""
            if (card?.categorySecondary != null) {
                categoryText = getContext()?.getString(
                    R.string.category_comma,
                    categoryText,
                    card?.categorySecondary?.name
                )
                categoriesId = getContext()?.getString(
                    R.string.category_id,
                    categoriesId,
                    card?.categorySecondary?._id
                )
            }
            if (card?.category3 != null) {
                categoryText = getContext()?.getString(
                    R.string.category_comma,
                    categoryText,
                    card?.category3?.name
                )
                categoriesId = getContext()?.getString(
                    R.string.category_id,
                    categoriesId,
                    card?.category3?._id
                )
            }
            if (card?.category4 != null) {
                categoryText = getContext()?.getString(
                    R.string.category_comma,
                    categoryText,
                    card?.category4?.name
                )
                categoriesId = getContext()?.getString(
                    R.string.category_id,
                    categoriesId,
                    card?.category4?._id
                )
            }
            if (card?.category5 != null) {
                categoryText = getContext()?.getString(
                    R.string.category_comma,
                    categoryText,
                    card?.category5?.name
                )
                categoriesId = getContext()?.getString(
                    R.string.category_id,
                    categoriesId,
                    card?.category5?._id
                )
            }
            viewOfLayout.findViewById<TextInputEditText>(R.id.Categories).setText(categoryText)
        } else {
            // A combined category already exists, so its text and ids are used as they are.
            viewOfLayout.findViewById<TextInputEditText>(R.id.Categories).setText(card?.allcategory)
            categoriesId = card?.allcategoryId
            categoryText = card?.allcategory
        }

        // A val copy, so both click lambdas capture the text computed in this pass rather than a
        // later value.
        val finalCategoryText = categoryText
        // Copies all five form fields and the category values into the card, then opens the phone
        // edit screen with it. Doing the copy first keeps unsaved edits from being lost.
        viewOfLayout.findViewById<TextInputEditText>(R.id.phone)
            .setOnClickListener {
                val name = viewOfLayout.findViewById<TextInputLayout>(R.id.name_layout).editText?.text.toString()
                val address = viewOfLayout.findViewById<TextInputLayout>(R.id.address_layout).editText?.text.toString()
                val  phone= viewOfLayout.findViewById<TextInputLayout>(R.id.phone_layout).editText?.text.toString()
                val email = viewOfLayout.findViewById<TextInputLayout>(R.id.email_layout).editText?.text.toString()
                val website = viewOfLayout.findViewById<TextInputLayout>(R.id.website_layout).editText?.text.toString()
                card?.name = name
                card?.address = address
                card?.phone = phone
                card?.email = email
                card?.website = website
                card?.allcategory = finalCategoryText
                card?.allcategoryId = categoriesId

                // Navigation only happens when a card exists; the card?. writes above silently do
                // nothing without one.
                card?.let {
                    navigateSafely(
                        findNavController(), EditDetailsFragmentDirections.editDetailsToEditDetailsPhone(
                            card = it,
                            isEditPost = isEditPost,
                            list = list

                        )
                    )
                }
            }
        // Same copy-back as the phone listener, then opens category selection with the updated
        // card.
        viewOfLayout.findViewById<TextInputEditText>(R.id.Categories).setOnClickListener {
            val name = viewOfLayout.findViewById<TextInputLayout>(R.id.name_layout).editText?.text.toString()
            val address = viewOfLayout.findViewById<TextInputLayout>(R.id.address_layout).editText?.text.toString()
            val  phone= viewOfLayout.findViewById<TextInputLayout>(R.id.phone_layout).editText?.text.toString()
            val email = viewOfLayout.findViewById<TextInputLayout>(R.id.email_layout).editText?.text.toString()
            val website = viewOfLayout.findViewById<TextInputLayout>(R.id.website_layout).editText?.text.toString()
            card?.name = name
            card?.address = address
            card?.phone = phone
            card?.email = email
            card?.website = website
            card?.allcategory = finalCategoryText
            card?.allcategoryId = categoriesId

            card?.let {
                navigateSafely(
                    findNavController(), EditDetailsFragmentDirections.editDetailsToSelectCategories(
                        card = it,
                        isEditPost = isEditPost,
                        list = list
                    )
                )
            }
        }
        return viewOfLayout
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Adds the save action that onOptionsItemSelected routes to setCard.
        inflater.inflate(R.menu.save, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroyView() {
        // clear() disposes pending requests so a late response cannot touch this view, while
        // leaving the composite usable if the view is recreated.
        calls.clear()
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Save starts the request. The result of super is returned either way, so the item is
            // not reported as handled here.
            R.id.action_save -> {
                setCard()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reads the form and sends it to the server for the card's id. On success it restores state
     * that lives only on the client onto the returned card and, when creating a post rather than
     * editing one, moves on to post details.
     */
    private fun setCard() {
        val name = viewOfLayout.findViewById<TextInputLayout>(R.id.name_layout).editText?.text.toString()
        val address = viewOfLayout.findViewById<TextInputLayout>(R.id.address_layout).editText?.text.toString()
        val  phone= viewOfLayout.findViewById<TextInputLayout>(R.id.phone_layout).editText?.text.toString()
        val email = viewOfLayout.findViewById<TextInputLayout>(R.id.email_layout).editText?.text.toString()
        val website = viewOfLayout.findViewById<TextInputLayout>(R.id.website_layout).editText?.text.toString()
        // With no connection it shows a toast and sends nothing.
        if (!isConnected(requireContext())) {
            Toast.makeText(
                context,
                resources.getString(R.string.error_no_internet),
                Toast.LENGTH_LONG
            ).show()
            return
        }
        val auth: String? = Auth.getToken(requireContext())
        // Without a token nothing happens and no message is shown.
        if (auth != null) {
            // Photos stored for this card id are taken before the request, so they can be put
            // under the id of the returned card.
            val pics = card?.userPhotosById?.get(card?._id)?: listOf()
            Log.e("categories",""+categoriesId)
            // The request needs a card id; the spinner stays visible until either callback hides
            // it.
            card?._id?.let {
                viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner)?.setVisibility(View.VISIBLE)
                // The work runs on the io scheduler and results arrive on the main thread, because
                // the callbacks update views and navigate.
                calls.add(
                    ApiManager.setCardDetails(auth,
                        it,name, address, phone, email, website,categoriesId.toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ card: Card? ->
                            viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner)?.visibility =
                                View.GONE
                            Log.e("card",""+card)
                            // The category text is read from the field on screen at response time,
                            // not from finalCategoryText.
                            val categoryText = viewOfLayout.findViewById<TextInputLayout>(R.id.Categories_layout).editText?.text.toString()
                            // The response card is given the local category ids, positions and
                            // writeup; these are not sent to or taken back from the server here.
                            if (card != null) {
                                card.allcategory = categoryText
                                card.allcategoryId = categoriesId
                                card.allcategoryPos = allcategoryPos
                                card.card_writeup = writeup
                            }
                            val slides = ArrayList<Picture>()
                            slides.addAll(pics)
                            // Stores a fresh list of the earlier photos under the returned id;
                            // nothing is stored if the returned card has no photo map.
                            card?.userPhotosById?.put(card._id.toString(), slides)
                            // In edit mode the fragment stays where it is after saving; only a new
                            // post moves on to post details.
                            if (!isEditPost) {
                                navigateSafely(
                                    findNavController(), EditDetailsFragmentDirections.editDetailsToCreatePostDetails(
                                        card = card
                                    )
                                )
                            }
                            Log.e("hii","Hello")

                        }, { throwable: Throwable ->
                            viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner)?.setVisibility(
                                View.GONE
                            )
                            Toast.makeText(
                                context,
                                throwable.localizedMessage ?: throwable.toString(),
                                Toast.LENGTH_LONG
                            ).show()
                        })
                )
            }
        }
    }
}
