/*
 * Shows an alphabetically indexed list of the places a user has added and opens that place's lists
 * when one is tapped. onCreateView builds the view once and reuses it until
 * MainActivity.didModifyList is set, reading the user from the navigation arguments. It then
 * starts fetchPlacesVanity, whose result comes back on the main thread to renderResult.
 * renderResult sorts the places, inserts letter headers and hands the merged list to the adapter.
 * Pending requests live in calls and are disposed in onDestroy.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import `in`.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.adapters.PlacesVanityAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.PlaceVanity
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.navigateSafely

@ExperimentalStdlibApi
class PlaceVanityFragment : Fragment() {

    private lateinit var mAdapter: PlacesVanityAdapter
    /**
     * Root view kept across onCreateView calls, so the cached list survives going back to this
     * screen.
     */
    private lateinit var viewOfLayout: View
    private lateinit var userid: String
    /**
     * Holds the in-flight API subscriptions so onDestroy can dispose them together.
     */
    private val calls = CompositeDisposable()
    /**
     * Stays null when no username argument was passed, which selects the "own places" wording of
     * the empty state.
     */
    private var username: String? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Reuse the already built view unless a list was modified in the meantime
        if (this::viewOfLayout.isInitialized && !(activity as MainActivity).didModifyList )
            return viewOfLayout

        setHasOptionsMenu(true)

        // If arguments is null, the empty Bundle makes fromBundle throw, because "userid" is
        // required.
        userid = PlaceVanityFragmentArgs.fromBundle(arguments ?: Bundle()).userid
        username = PlaceVanityFragmentArgs.fromBundle(arguments ?: Bundle()).username

        viewOfLayout = inflater.inflate(R.layout.fragment_vanity, container, false)

        // A tap acts on the place's lists: none or null does nothing, one opens that list
        // directly, and more than one opens a grid of them.
        mAdapter = PlacesVanityAdapter {

            it.lists?.run {
                if (size == 1) {
                    // Passes the single list's id first, then the place's id.
                    findNavController().navigateSafely(
                        PlaceVanityFragmentDirections.placeVanityToList(
                            get(0)._id,
                            it._id,
                            false,
                            null,
                            null
                        )
                    )
                }

                if(size>1) {
                    findNavController().navigateSafely(
                        PlaceVanityFragmentDirections.placeVanityToListsGrid(
                            null,
                            null,
                            it
                        )
                    )
                }

            }
        }

        // The same IndexFastScrollRecyclerView is looked up for each setting; the index bar gets a
        // white, opaque, square, margin-less look.
        viewOfLayout.findViewById<IndexFastScrollRecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
        viewOfLayout.findViewById<IndexFastScrollRecyclerView>(R.id.rv).setHasFixedSize(true)
        viewOfLayout.findViewById<IndexFastScrollRecyclerView>(R.id.rv).adapter = mAdapter
        viewOfLayout.findViewById<IndexFastScrollRecyclerView>(R.id.rv).setIndexBarColor(android.R.color.white)
        viewOfLayout.findViewById<IndexFastScrollRecyclerView>(R.id.rv).setIndexBarTextColor(R.color.colorPrimary)
        viewOfLayout.findViewById<IndexFastScrollRecyclerView>(R.id.rv).setIndexBarTextColor(R.color.colorPrimary)
        viewOfLayout.findViewById<IndexFastScrollRecyclerView>(R.id.rv).setIndexBarTransparentValue(1.0f)
        viewOfLayout.findViewById<IndexFastScrollRecyclerView>(R.id.rv).setIndexbarMargin(0.0f)
        viewOfLayout.findViewById<IndexFastScrollRecyclerView>(R.id.rv).setIndexBarStrokeColor("#FFFFFF")
        viewOfLayout.findViewById<IndexFastScrollRecyclerView>(R.id.rv).setIndexBarCornerRadius(0)

        // Runs only when the view is (re)built, so a reused view is not refetched.
        fetchPlacesVanity()

        (activity as MainActivity).didModifyList = false

        return viewOfLayout
    }

    private fun fetchPlacesVanity() {

        // With no stored token the request is skipped and the progress bar is never shown.
        val token = Auth.getToken(context) ?: return

        viewOfLayout.findViewById<ProgressBar>(R.id.pb).visibility = View.VISIBLE
        // The request runs on the IO scheduler and the result is delivered on the main thread,
        // because both callbacks touch views.
        calls.add(
            ApiManager.getPlacesVanity(token = token, userId = userid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { renderResult(it.places) },
                    {
                        ExceptionUtil.handleError(it)
                        showError(it.message)
                    }
                )
        )
    }

    /**
     * Hides the progress bar and swaps in either the list or the empty-state text, depending on
     * whether any places came back.
     */
    private fun renderResult(places: List<PlaceVanity>) {
        viewOfLayout.findViewById<ProgressBar>(R.id.pb).visibility = View.GONE
        viewOfLayout.findViewById<IndexFastScrollRecyclerView>(R.id.rv).visibility =
            if (places.isNotEmpty()) View.VISIBLE else View.GONE
        viewOfLayout.findViewById<TextView>(R.id.tv_empty_state).visibility =
            if (places.isEmpty()) View.VISIBLE else View.GONE


        // A null username means the empty message speaks to the viewer, otherwise it names the
        // user.
        if (username == null) {
            viewOfLayout.findViewById<TextView>(R.id.tv_empty_state).text =
               getString( R.string.havnt_added_own_places)
        } else {
            viewOfLayout.findViewById<TextView>(R.id.tv_empty_state).text =
                getString(R.string.user_havnt_added_places, username)
        }

        // Insert a letter header before each new initial; all names starting with a digit share one "#" header
        var header = " "
        // For example, "7 Bar", "9 Cafe", "apple", "Avocado" and "banana" become #, 7 Bar, 9 Cafe,
        // A, apple, Avocado, B, banana.
        val list = mutableListOf<PlaceVanity>()
        // Built once so that every place starting with a digit shares this single "#" entry.
        val headerItem = PlaceVanity.createHeader(letter = "#")
        places
            .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name })
            .forEach {

                // Upper-casing makes "apple" and "Avocado" share the "A" header.
                val currentChar = it.name[0].uppercaseChar()

                if( currentChar != header.first()) {
                    if (currentChar.isDigit()) {
                        // A second digit, such as "9" after "7", still differs from header, so
                        // this check stops a second "#" from being added.
                        if (!list.contains(headerItem)) {
                            list.add(headerItem)
                        }
                    } else {
                        list.add(PlaceVanity.createHeader(letter = currentChar.toString()))
                    }
                    header = currentChar.toString()
                }
                list.add(it)
            }
        // The adapter receives headers and places in one flat list.
        mAdapter.swapData(list.distinct())
    }

    private fun showError(message: String?) {
        viewOfLayout.findViewById<ProgressBar>(R.id.pb).visibility = View.GONE
        println(message)
    }

    override fun onDestroy() {
        // Disposes pending requests so that their callbacks cannot update the view after the
        // fragment is destroyed.
        calls.clear()
        super.onDestroy()
    }
}
