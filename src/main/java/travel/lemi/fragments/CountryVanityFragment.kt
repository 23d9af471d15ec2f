/*
 * Shows a user's countries, fetched from the API, and on a tap opens either that country's single
 * list or a grid of its lists. onCreateView reads userid and username from the arguments, wires
 * the RecyclerView and adapter, then starts fetchCountryVanity. The result reaches renderResult on
 * the main thread, and errors reach showError. The inflated view is kept in viewOfLayout and
 * reused on later onCreateView calls unless MainActivity.didModifyList is set, which this fragment
 * clears after rebuilding. Pending requests are collected in calls and cleared in onDestroy.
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
import travel.lemi.adapters.CountryVanityAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.CountryVanity
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.navigateSafely

class CountryVanityFragment : Fragment() {

    private var viewOfLayout: View? = null
    private var mAdapter: CountryVanityAdapter? = null

    private var username: String? = null
    private var userid: String? = null

    private val calls = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Reuse the existing view unless a list was modified meanwhile
        if (viewOfLayout != null && !(activity as MainActivity).didModifyList) return viewOfLayout
        val args = arguments ?: Bundle()
        userid = CountryVanityFragmentArgs.fromBundle(args).userid
        username = CountryVanityFragmentArgs.fromBundle(args).username
        setHasOptionsMenu(true)
        viewOfLayout = inflater.inflate(R.layout.fragment_vanity, container, false)
        // With exactly one list, the tap opens that list using its _id and the country id; with
        // two or more, it opens the grid for the country; with an empty or null lists, it does
        // nothing.
        mAdapter = CountryVanityAdapter { country ->
            country.lists?.let { lists ->
                when {
                    lists.size == 1 -> {
                        findNavController().navigateSafely(
                            CountryVanityFragmentDirections.countryVanityToList(
                                lists[0]._id, null,
                                true, null, country.id
                            )
                        )
                    }
                    lists.size > 1 -> findNavController().navigateSafely(
                        CountryVanityFragmentDirections.countryVanityToListsGrid(
                            country, null, null
                        )
                    )
                    else -> {
                    }
                }
            }
        }
        viewOfLayout!!.rv.layoutManager = LinearLayoutManager(context)
        viewOfLayout!!.rv.setHasFixedSize(true)
        viewOfLayout!!.rv.setAdapter(mAdapter)
        viewOfLayout!!.rv.setIndexBarVisibility(false)
        fetchCountryVanity()
        (activity as MainActivity).didModifyList = false
        return viewOfLayout
    }

    private fun fetchCountryVanity() {
        // Without a token the fetch is skipped entirely and the progress bar is never shown.
        val token = Auth.getToken(context) ?: return
        viewOfLayout!!.pb.visibility = View.VISIBLE
        // This requires userid to be non-null, so arguments without a userid throw here.
        calls.add(ApiManager.getCountryVanity(token, userid!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result -> renderResult(result.countries) }, { error ->
                ExceptionUtil.handleError(error)
                showError(error.message)
            })
        )
    }

    private fun renderResult(countries: List<CountryVanity>) {
        viewOfLayout!!.pb.visibility = View.GONE
        // An empty result hides the list and shows the empty-state text. That text is set either
        // way: the own-places message when there is no username, otherwise a message naming the
        // user.
        viewOfLayout!!.rv.visibility = if (countries.isEmpty()) View.GONE else View.VISIBLE
        viewOfLayout!!.tv_empty_state.visibility = if (countries.isEmpty()) View.VISIBLE else View.GONE
        if (username == null) {
            viewOfLayout!!.tv_empty_state.text = getString(R.string.havnt_added_own_places)
        } else {
            viewOfLayout!!.tv_empty_state.text = getString(R.string.user_havnt_added_places, username)
        }
        mAdapter!!.swapData(countries)
    }

    private fun showError(message: String?) {
        viewOfLayout!!.pb.visibility = View.GONE
        // An error only hides the progress bar and prints the message; the list and the empty
        // state keep whatever they showed before.
        println(message)
    }

    override fun onDestroy() {
        // Clearing disposes any pending request so its callbacks cannot touch viewOfLayout
        // afterwards. Because clear rather than dispose is used, calls stays usable.
        calls.clear()
        super.onDestroy()
    }
}
