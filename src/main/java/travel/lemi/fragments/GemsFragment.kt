/*
 * Shows the gems balance passed in as a navigation argument and lists the user's transactions
 * fetched through ApiManager. onCreateView inflates the layout once and caches it in viewOfLayout.
 * On that first pass it reads the argument, wires the two info images to open web pages and the
 * all-transactions image to expand the list, then calls getTransactions. The request runs on the
 * io scheduler and applies its results on the main thread. Its subscription is kept in calls until
 * onDestroy, and mAdapter exists only once a non-empty response has arrived.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import travel.lemi.R
import travel.lemi.adapters.TransactionListAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.navigateSafely

class GemsFragment : Fragment() {
    /**
     * Holds every in-flight subscription so they can be dropped together; clear() disposes them
     * but leaves the container usable for later adds.
     */
    protected val calls = CompositeDisposable()

    /**
     * Balance text taken from the navigation argument and shown unchanged in tvGems.
     */
    private var gems: String? = null
    /**
     * Kept for the fragment's whole lifetime, so a later onCreateView returns the same views,
     * listeners and loaded list instead of fetching again.
     */
    private var viewOfLayout: View? = null
    /**
     * Assigned only in getTransactions' success callback when at least one transaction came back.
     */
    private lateinit var mAdapter: TransactionListAdapter

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Reuse the layout if it was already inflated
        if(viewOfLayout != null){
            return viewOfLayout
        }
        viewOfLayout = inflater.inflate(R.layout.fragment_gems, container, false)
        // When the fragment has no arguments, an empty Bundle goes to fromBundle, which still
        // requires the gems key.
        val args: GemsFragmentArgs = arguments?.let { GemsFragmentArgs.fromBundle(it) } ?: GemsFragmentArgs.fromBundle(Bundle())
        gems = args.gems
        // Both info images navigate through the gemsToWeb action, each with its own fixed page
        // address.
        viewOfLayout!!.findViewById<ImageView>(R.id.img_use).setOnClickListener {
            findNavController().navigateSafely(GemsFragmentDirections.gemsToWeb("https://blog.gemsapp.example/how-to-use-gems/"))
        }
        viewOfLayout!!.findViewById<ImageView>(R.id.img_earn).setOnClickListener {
            findNavController().navigateSafely(GemsFragmentDirections.gemsToWeb("https://blog.gemsapp.example/how-to-earn-gems/"))
        }
        viewOfLayout!!.findViewById<ImageView>(R.id.img_all_transactions).setOnClickListener {
            // After the adapter is asked for the full list, the image is hidden so the request
            // cannot be repeated from this layout.
            mAdapter.allTransactions()
            viewOfLayout!!.findViewById<ImageView>(R.id.img_all_transactions).visibility = View.GONE
        }

        viewOfLayout!!.findViewById<TextView>(R.id.tvGems).text = gems
        // Reached only on the first inflation, because the cached-view branch returns before this
        // point.
        getTransactions()
        return viewOfLayout;
    }

    override fun onDestroy() {
        // The callbacks write into viewOfLayout, which outlives any single view creation, so
        // subscriptions are disposed when the fragment itself is destroyed.
        calls.clear()
        super.onDestroy()
    }

    /**
     * With no stored token it returns at once, leaving the progress bar and list as the layout
     * defines them. Both the success and the error paths hide the progress bar before doing
     * anything else.
     */
    private fun getTransactions(){
        val token = Auth.getToken(context)
        if (token == null) {
            return
        }
        viewOfLayout!!.findViewById<ProgressBar>(R.id.gemsProgressBar).visibility = View.VISIBLE
        calls.add(
            ApiManager.getTransactions(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { res ->
                        viewOfLayout!!.findViewById<ProgressBar>(R.id.gemsProgressBar).visibility = View.GONE
                        // A null or empty response only hides the spinner; the transaction section
                        // keeps its layout visibility.
                        if (res != null && res.size != 0) {
                            // The expand image appears only for more than ten entries: 11 shows
                            // it, 10 hides it.
                            viewOfLayout!!.findViewById<ImageView>(R.id.img_all_transactions).visibility = if (res.size > 10) View.VISIBLE else View.GONE
                            viewOfLayout!!.findViewById<RelativeLayout>(R.id.rl_transaction).visibility = View.VISIBLE
                            // Each successful load builds a fresh adapter with an empty click
                            // handler. It then attaches the adapter to the RecyclerView with a
                            // vertical, non-reversed layout manager.
                            mAdapter = TransactionListAdapter({ })
                            mAdapter.swapData(res)
                            viewOfLayout!!.findViewById<RecyclerView>(R.id.rv_transactions).layoutManager = LinearLayoutManager(viewOfLayout!!.context, RecyclerView.VERTICAL, false)
                            viewOfLayout!!.findViewById<RecyclerView>(R.id.rv_transactions).adapter = mAdapter
                        }
                    },
                    { error ->
                        viewOfLayout!!.findViewById<ProgressBar>(R.id.gemsProgressBar).visibility = View.GONE
                        // Failures go to ExceptionUtil; the list is left untouched.
                        ExceptionUtil.handleError(error)
                    }
                )
        )
    }
}
