/*
 * Shows Unsplash photo search results in a two-column grid and lets the user pick one; the picked
 * photo is downloaded with Picasso and handed, with a credit string, to the activity-scoped
 * ListFragmentViewModel before navigating back. The first search uses the query navigation
 * argument, and later searches come from the action-bar SearchView, whose text is lowercased,
 * trimmed and debounced into doSearch. doSearch relies on onCreateView having set unsplash and
 * mAdapter first; while unsplash is null a search does nothing. The search subscription is kept in
 * calls until onDestroy.
 */
package travel.lemi.fragments

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.kc.unsplash.Unsplash
import com.kc.unsplash.models.SearchResults
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_unsplash.view.*
import travel.lemi.R
import travel.lemi.adapters.UnsplashAdapter
import travel.lemi.util.hideKeyboard
import travel.lemi.viewmodels.ListFragmentViewModel
import travel.lemi.viewmodels.UnsplashBitmapAndCredit

class UnsplashFragment : Fragment() {
    private lateinit var viewOfLayout :View
    /**
     * Holds the search-box subscription so that onDestroy can dispose it.
     */
    private val calls = CompositeDisposable()
    lateinit private var mAdapter: UnsplashAdapter
    private var unsplash: Unsplash? = null
    // Picasso holds a Target only weakly, so the pending download's Target is kept here.
    private var target: Target? = null

    /**
     * Scoped to the activity rather than to this fragment, so the selected bitmap outlives this
     * fragment after navigateUp and other fragments of the same activity get the same instance.
     */
    private val unsplashModel: ListFragmentViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ListFragmentViewModel::class.java)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        // Falls back to an empty Bundle when the fragment has no arguments, so fromBundle always
        // gets a non-null Bundle.
        val arguments = arguments ?: Bundle()
        val query = UnsplashFragmentArgs.fromBundle(arguments).query
        // Inflate the layout for this fragment

        var rootView = inflater.inflate(R.layout.fragment_unsplash, container, false)
        viewOfLayout  = rootView
        // On a tap, hides the keyboard, disables the grid and shows the spinner until the download
        // succeeds or fails.
        mAdapter = UnsplashAdapter { photo ->
            hideKeyboard(viewOfLayout )
            viewOfLayout.rv.setEnabled(false)
            val spinner: ProgressBar = viewOfLayout.findViewById(R.id.loadingSpinner)
            spinner.visibility = View.VISIBLE

            Picasso.get()
                    .load(photo.urls.regular)
                    .into(object : Target {
                        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {bitmap?.let {
                            // The credit is the photographer's name prefixed with "Unsplash/"; the
                            // selection is published before navigating up, so it is already set
                            // when this screen closes.
                            unsplashModel.select(UnsplashBitmapAndCredit(it,"Unsplash/" + photo.user.name))
                            findNavController().navigateUp()
                        } }

                        // Failure undoes the loading state: the grid is enabled again, the spinner
                        // hidden, and the toast shown only while the fragment still has a context.
                        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                            Log.i("Unsplash", e?.message ?: "Photo download failed")
                            viewOfLayout.rv.setEnabled(true)
                            spinner.visibility = View.GONE
                            context?.let { Toast.makeText(it, "Could not load the photo", Toast.LENGTH_SHORT).show() }
                        }
                        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
                    }.also { target = it })




        }

        // Two photos per row.
        val gridLayoutManager = GridLayoutManager(context, 2)
        viewOfLayout.rv.layoutManager = gridLayoutManager
        viewOfLayout.rv.adapter = mAdapter

        unsplash = Unsplash("YOUR_UNSPLASH_ACCESS_KEY")
        // Runs the first search with the query passed in the navigation arguments.
        doSearch(query)
        return viewOfLayout

    }
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.search, menu);

        // use a search view in your action bar
        val item = menu.findItem(R.id.action_search)
        // When the menu item has no SearchView, searchView is null, no listener is registered and
        // searchEvents never emits.
        val searchView = (item?.actionView as? androidx.appcompat.widget.SearchView)?.apply {
            maxWidth = Integer.MAX_VALUE
            setIconifiedByDefault(false) // expand by default
        }
        // Both submitted text and every text change are emitted, so typing alone starts searches.
        val searchEvents = Observable.create<String> {
                subscriber ->
                searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String): Boolean {
                        subscriber.onNext(query)
                        // Returning false leaves the SearchView free to do its default handling of
                        // the event.
                        return false
                    }

                    override fun onQueryTextChange(newText: String): Boolean {
                        subscriber.onNext(newText)
                        return false
                    }
                })
            }
                    .map {
                        // For example, "  Paris " becomes "paris" before it is searched.
                        it.toLowerCase().trim()
                    }
                    .debounce(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())

        // Each debounced query is passed to doSearch, and the disposable is kept in calls.
        calls.add(searchEvents.subscribe { { query: String ->
            doSearch(query)
        }((it)) })
        super.onCreateOptionsMenu(menu,inflater)
    }

    override fun onDestroy() {
        // Disposes the search subscription, so queries are no longer delivered to doSearch.
        calls.clear()
        super.onDestroy()
    }

    /**
     * The search runs asynchronously: on success the results replace the adapter's data, and on
     * error the message is only logged and the grid stays unchanged.
     */
    private fun doSearch(query: String) {
        unsplash?.searchPhotos(query, object : Unsplash.OnSearchCompleteListener {
            override fun onComplete(results: SearchResults) {
                Log.i("Unsplash", "Total Results Found " + results.total)
                val photos = results.results
                mAdapter.swapData(photos)

            }

            override fun onError(error: String) {
                Log.i("Unsplash", error)
            }
        })
    }


}
