/*
 * Loads the signed-in user's purchased coupon history and lists it grouped under formatted date
 * headers. onCreateView sets up the list, shows the spinner and, when a token exists, starts the
 * request on the io scheduler with results delivered on the main thread. A non-empty result goes
 * through filterList, which interleaves date header rows with item rows, and then into the
 * adapter. The subscription is held in calls, and onDestroy clears it so a late response no longer
 * reaches the view.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_purchased_coupons_history.view.*
import travel.lemi.R
import travel.lemi.adapters.PurchasedCouponsHistoryAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.ListElement
import travel.lemi.models.PurchaseHistory
import travel.lemi.models.PurchasedHistoryDate
import travel.lemi.models.PurchasedHistoryItem
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.getMMMMDDYYYY

class PurchasedCouponsHistoryFragment : Fragment() {

    private lateinit var viewOfLayout: View
    // Pending network subscriptions, cleared in onDestroy
    private val calls = CompositeDisposable()

    override fun onDestroy() {
        // clear disposes every pending subscription.
        calls.clear()
        super.onDestroy()
    }

    private var mAdapter: PurchasedCouponsHistoryAdapter? = null

    companion object {
        const val TAG = "PurchasedCouponsHistoryFragment"
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        viewOfLayout = inflater.inflate(
                R.layout.fragment_purchased_coupons_history, container, false
        )

        viewOfLayout.rvCouponsHistory.layoutManager = LinearLayoutManager(context)
        viewOfLayout.rvCouponsHistory.setHasFixedSize(true)

        viewOfLayout.loadingSpinner.visibility = View.VISIBLE

        // The adapter is null when no activity is attached, and showResult then does nothing.
        mAdapter = activity?.let {
            PurchasedCouponsHistoryAdapter(
                    it
            )
        }
        viewOfLayout.rvCouponsHistory.adapter = mAdapter
        FindsAnalytics.logEvent(TAG)

        val token = Auth.getToken(context)
        // When getToken returns null, no request is made.
        token?.let {
            calls.add(
                    ApiManager.getPurchasedCouponsHistory(it)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                viewOfLayout.loadingSpinner.visibility = View.GONE
                                // An empty response only hides the spinner and leaves the adapter
                                // untouched.
                                if (it.size > 0) {
                                    // The cast holds because filterList builds its result as an
                                    // ArrayList.
                                    showResult(filterList(it) as ArrayList<ListElement>)
                                }
                            }, {
                                viewOfLayout.loadingSpinner.visibility = View.GONE
                                ExceptionUtil.handleError(it)
                            })
            )
        }

        return viewOfLayout
    }

    private fun showResult(data: ArrayList<ListElement>) {
        mAdapter?.setData(data)
    }

    /**
     * A header is added before an item only when no earlier header matches its formatted date. For
     * example, items created on days A, A, B give [header A, item, item, header B, item]. Days A,
     * B, A give [header A, item, header B, item, item], so the last A item sits under header B.
     * When getMMMMDDYYYY returns null, the item is added with no header.
     */
    private fun filterList(historyList: ArrayList<PurchaseHistory>): List<ListElement> {
        val list: ArrayList<ListElement> = ArrayList()

        for (history in historyList) {
            if (!checkDateExists(list, history.created)) {
                getMMMMDDYYYY(history.created)?.let {
                    list.add(PurchasedHistoryDate(it))
                }
            }
            list.add(PurchasedHistoryItem(history))
        }

        return list
    }

    /**
     * Scans the whole list built so far on each call and reformats created each time it meets a
     * header, so work grows with the square of the history length. The match ignores case, and a
     * null formatted date never matches.
     */
    private fun checkDateExists(historyList: ArrayList<ListElement>, created: String): Boolean {
        for (item in historyList) {
            if (item is PurchasedHistoryDate) {
                if (item.date.equals(getMMMMDDYYYY(created), true)) {
                    return true
                }
            }
        }
        return false
    }
}
