/*
 * Shows a place search screen: each query change or submit starts a background Places autocomplete
 * lookup filtered to addresses, and the result list is swapped into a RecyclerView adapter on the
 * UI thread. Navigation arguments fill address, placeName, isSelectPlace and postGenre in
 * onCreateView. Those values are forwarded unchanged when the user either taps a prediction or
 * confirms the typed text. Both exits go to the same destination and differ only in the third
 * argument. setQuery runs only after placesClient and the adapter are set, since it triggers the
 * query listener at once.
 */
package travel.lemi.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import java.util.ArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlinx.android.synthetic.main.fragment_custom_location_search.view.*
import travel.lemi.R
import travel.lemi.adapters.AutocompleteListAdapter
import travel.lemi.util.navigateSafely

class CustomLocationSearchFragment : Fragment() {
    private lateinit var viewOfLayout: View

    var placesClient: PlacesClient? = null

    /**
     * The most recent prediction list that was applied; both the immediate and the delayed
     * swapList calls read it, so it can be shown before a newer lookup returns.
     */
    var filterData: List<AutocompletePrediction> = ArrayList()

    private lateinit var autocompleteListAdapter: AutocompleteListAdapter

    var address: String? = null
    var placeName: String? = null
    var postGenre: String? = null
    /**
     * The true default lasts only until onCreateView, which overwrites it with the argument value,
     * or false when the argument is absent.
     */
    var isSelectPlace: Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewOfLayout =
            inflater.inflate(R.layout.fragment_custom_location_search, container, false)

        // search_src_text is the SearchView's internal text field; its colour is set only while
        // the fragment has a context.
        val searchBtn = viewOfLayout.sv_Location.findViewById<TextView>(R.id.search_src_text)
        context?.let {
            searchBtn.setTextColor(ContextCompat.getColor(it, R.color.space700))
        }

        // With no arguments an empty Bundle is parsed, which gives null strings and isSelectPlace
        // false.
        val saveStateArgs = arguments ?: Bundle()
        address =
            CustomLocationSearchFragmentArgs.fromBundle(saveStateArgs).address
        placeName =
            CustomLocationSearchFragmentArgs.fromBundle(saveStateArgs).placeName
        isSelectPlace =
            CustomLocationSearchFragmentArgs.fromBundle(saveStateArgs).isSelectPlace
        postGenre =
            CustomLocationSearchFragmentArgs.fromBundle(saveStateArgs).postGenre

        // Places must be initialized before createClient; the check skips re-initializing on later
        // view creations in the same process.
        if (!Places.isInitialized()) {
            Places.initialize(requireContext(), getString(R.string.GoogleAPIKey))
        }
        placesClient = Places.createClient(requireContext())


        // A tapped prediction is forwarded in the same position as the typed text in
        // confirm_address, and the other five arguments are identical.
        autocompleteListAdapter = AutocompleteListAdapter {
            navigateSafely(
                findNavController(),
                CustomLocationSearchFragmentDirections.customLocationSearchToCustomLocationFragment(
                    true,
                    placeName,
                    it,
                    false,
                    isSelectPlace,
                    postGenre
                )
            )
        }

        val dividerItemDecoration =
            DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        val divider = ContextCompat.getDrawable(
            requireContext(),
            R.drawable.sk_line_divider
        )
        if (divider != null) {
            dividerItemDecoration.setDrawable(divider)
        }
        viewOfLayout.rv.addItemDecoration(dividerItemDecoration)
        viewOfLayout.rv.adapter = autocompleteListAdapter



        viewOfLayout.confirm_address.setOnClickListener {
            // The raw query is not trimmed, so text made only of spaces passes the check and is
            // navigated with.
            val searchText = viewOfLayout.sv_Location.query.toString()
            if (searchText.isNotEmpty()) {
                navigateSafely(
                    findNavController(),
                    CustomLocationSearchFragmentDirections.customLocationSearchToCustomLocationFragment(
                        true, placeName, searchText, false,
                        isSelectPlace, postGenre
                    )
                )
            } else {
                displayError(getString(R.string.please_type_the_address))
            }
        }

        viewOfLayout.sv_Location.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                val str = query?.trim()?.toString() ?: ""
                // Each lookup blocks its own thread for up to ten seconds inside getAutocomplete,
                // and the result is posted to the view so that adapter changes happen on the UI
                // thread.
                val thread = Thread {
                    val result = getAutocomplete(str) ?: emptyList()
                    viewOfLayout.post {
                        // Stale responses are dropped: if the user typed "ab" then "abc", a late
                        // result for "ab" no longer matches the trimmed query "abc" and is
                        // ignored.
                        if (viewOfLayout.sv_Location.query.toString().trim() == str) {
                            filterData = result
                            autocompleteListAdapter.swapList(filterData)
                        }
                    }
                }
                thread.start()

                // Gives the background lookup time to finish before refreshing the list
                val handler: Handler = Handler()
                handler.postDelayed({
                    autocompleteListAdapter.swapList(filterData)
                }, 2000)

                // Returning false lets SearchView apply its default submit handling as well.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                val str = newText?.trim()?.toString() ?: ""
                val thread = Thread {
                    val result = getAutocomplete(str) ?: emptyList()
                    viewOfLayout.post {
                        if (viewOfLayout.sv_Location.query.toString().trim() == str) {
                            filterData = result
                            autocompleteListAdapter.swapList(filterData)
                        }
                    }
                }
                thread.start()

                // Shows the previous result set right away; the new one replaces it when its
                // thread posts back.
                autocompleteListAdapter.swapList(filterData)

                return false
            }

        })
        // Prefills the search with the passed address and submits it, so lookups start before the
        // user types anything.
        viewOfLayout.sv_Location.setQuery(address, true)

        return viewOfLayout
    }

    /**
     * Builds the alert with a fixed title and the given message; requireActivity throws if the
     * fragment is detached.
     */
    fun displayError(errorMessage: String?) {
        val alertDialogBuilder = AlertDialog.Builder(
            requireActivity(), R.style.AppCompatAlertDialogStyle
        )
        val alertDialog = alertDialogBuilder.create()
        alertDialog.setTitle(getString(R.string.please_enter_an_address))
        alertDialog.setMessage(errorMessage)
        alertDialog.setButton(
            DialogInterface.BUTTON_NEUTRAL, "OK"
        ) { dialog, which -> dialog.dismiss() }
        alertDialog.show()
    }

    /**
     * Must run off the main thread, because Tasks.await blocks and throws when called there. A
     * fresh session token is created for each call. Returns null when placesClient is null, or
     * when the task fails, is interrupted, times out or has no result; callers turn null into an
     * empty list.
     */
    private fun getAutocomplete(constraint: CharSequence): List<AutocompletePrediction>? {
        var autocompletePredictions: List<AutocompletePrediction>? = null
        val token = AutocompleteSessionToken.newInstance()
        val request =
            FindAutocompletePredictionsRequest.builder()
                .setQuery(constraint.toString())
                .setSessionToken(token)
                .setTypeFilter(TypeFilter.ADDRESS)
        var response = placesClient?.findAutocompletePredictions(request.build())
        if (response != null) {
            try {
                Tasks.await(response, 10, TimeUnit.SECONDS)
            } catch (e: ExecutionException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            } catch (e: TimeoutException) {
                e.printStackTrace()
            }
        }
        // After a timeout the task may still be pending, so isSuccessful is false and null is
        // returned.
        if (response != null && response.isSuccessful && response.result != null) {
            val findAutocompletePredictionsResponse = response.result
            if (findAutocompletePredictionsResponse != null) {
                autocompletePredictions =
                    findAutocompletePredictionsResponse.autocompletePredictions
            }
        }
        return autocompletePredictions
    }
}
