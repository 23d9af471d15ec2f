/*
 * Shows one user's cities in a recycler view, with a progress bar and an empty-state message.
 * onCreateView reads userid and username from the arguments, builds an adapter whose tap handler
 * opens either a single list or a list picker, and then calls fetchCityVanity. Results arrive on
 * the main thread in renderResult, and failures in showError. The inflated view is kept in a field
 * and returned as is on later onCreateView calls unless MainActivity's didModifyList flag is set,
 * which this fragment then resets. Pending requests are held in one CompositeDisposable that is
 * cleared in onDestroy.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_vanity.view.*

import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.adapters.CityVanityAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.City
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.navigateSafely

class CityVanityFragment : Fragment() {

    /**
     * This stays set after the first inflation, so the cached-view check in onCreateView can tell
     * a fresh instance from one that is returning.
     */
    private lateinit var viewOfLayout: View
    private lateinit var mAdapter: CityVanityAdapter
    /**
     * Holds every in-flight request so onDestroy can drop them all at once.
     */
    private val calls = CompositeDisposable()

    private lateinit var userid: String
    private var username: String? = null


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // if list was modified and retuned back to fragment, restart fragment, so dont return cached version
        if (::viewOfLayout.isInitialized) {
            if (!(activity as MainActivity).didModifyList) {
                return viewOfLayout
            }
        }


        // A null arguments bundle becomes an empty one, and fromBundle then throws because userid
        // is missing.
        val args = CityVanityFragmentArgs.fromBundle(arguments ?: Bundle())
        userid = args.userid
        username = args.username


        setHasOptionsMenu(true)


        viewOfLayout = inflater.inflate(R.layout.fragment_vanity, container, false)


        mAdapter = CityVanityAdapter { city ->

            city.lists?.let {
                // A null or empty lists value matches neither branch, so tapping that city does
                // nothing.
                when {
                    // if single list, go to list
                    it.size == 1 -> navigateSafely(
                        findNavController(),
                        CityVanityFragmentDirections.cityVanityToList(
                            it[0]._id,
                            null,
                            false,
                            city.id,
                            null
                        )
                    )
                    // more than 1, go to list-picker
                    it.size > 1 -> navigateSafely(
                        findNavController(),
                        CityVanityFragmentDirections.cityVanityToListsGrid(
                            null,
                            city,
                            null
                        )
                    )
                }
            }

        }

        viewOfLayout.rv.layoutManager = LinearLayoutManager(context)
        viewOfLayout.rv.setHasFixedSize(true)
        viewOfLayout.rv.adapter = mAdapter
        viewOfLayout.rv.setIndexBarVisibility(false)

        fetchCityVanity()

        // make sure didModifyList is false so we wont always return onCreateView if modified
        (activity as MainActivity).didModifyList = false
        return viewOfLayout
    }


    private fun fetchCityVanity() {
        // Without a token the method returns before the spinner is shown or any request starts.
        val authToken = Auth.getToken(context) ?: return
        viewOfLayout.pb.visibility = View.VISIBLE
        calls.add(
                ApiManager.getCityVanity(authToken, userid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { renderResult(it.cities) },
                        {
                            ExceptionUtil.handleError(it)
                            // The list and empty-state views keep whatever visibility they had
                            // before; showError only hides the spinner.
                            showError(it?.message)
                        }
                    )
        )
    }


    private fun renderResult(cities: List<City>) {
        viewOfLayout.pb.visibility = View.GONE

        // An empty result hides the list and shows the empty-state message instead.
        viewOfLayout.rv.visibility = if (cities.isNullOrEmpty()) View.GONE else View.VISIBLE
        viewOfLayout.tv_empty_state.visibility = if (cities.isNullOrEmpty()) View.VISIBLE else View.GONE

        // A null username means the screen shows the viewer's own places; otherwise the message
        // includes that user's name.
        if (username == null) {
            viewOfLayout.tv_empty_state.text = getString(R.string.havnt_added_own_places)
        }
        else {
            viewOfLayout.tv_empty_state.text = getString(R.string.user_havnt_added_places, username)
        }

        // The adapter receives a mutable copy, so the list passed in here is not modified through
        // it.
        mAdapter.swapData(cities.toMutableList())
    }

    private fun showError(message: String?) {
        viewOfLayout.pb.visibility = View.GONE
        println(message)
    }


    override fun onDestroy() {
        // Clearing disposes of any pending subscription, so renderResult cannot run on a destroyed
        // fragment, and the container stays usable afterwards.
        calls.clear()
        super.onDestroy()
    }

}
