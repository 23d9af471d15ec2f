/*
 * Shows the signed-in user's purchased coupons as a list and lets them open a coupon or remove it
 * from the wallet. onCreateView builds the layout and adapter once and returns the same view on
 * later calls. onResume starts a fetch, and the result switches between the list and an empty
 * state. A removal calls the API, then fetches again. Every request is kept in `calls` and cleared
 * in onDestroy, not onDestroyView, because the cached view lives as long as the fragment.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_purchased_coupons_list.view.*
import travel.lemi.R
import travel.lemi.activities.MainActivityListener
import travel.lemi.adapters.PurchasedCouponsNewListAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.PurchasedCouponsList
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.navigateSafely

class PurchasedCouponsListFragment : Fragment() {
	private lateinit var viewOfLayout: View
	/**
	 * Holds every pending request so that one clear() in onDestroy drops them together.
	 */
	private val calls = CompositeDisposable()
	private var hasPurchasedHistory = false

	private lateinit var mNewAdapter: PurchasedCouponsNewListAdapter

	companion object {
		const val TAG = "PurchasedCouponsListFragment"
	}

	/**
	 * Clearing before super stops pending callbacks from touching viewOfLayout after the fragment
	 * is destroyed.
	 */
	override fun onDestroy() {
		calls.clear()
		super.onDestroy()
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
	{
		// Reuse the layout inflated on an earlier call
		if (::viewOfLayout.isInitialized) {
			// Returning early also skips the adapter and listener setup below, so those are wired
			// only on the first call.
			return viewOfLayout
		}
		viewOfLayout =
			inflater.inflate(
				R.layout.fragment_purchased_coupons_list,
				container,
				false
			)
		viewOfLayout.rvCouponsList.layoutManager = LinearLayoutManager(context)
		// Keeps the RecyclerView out of nested scrolling with its parent.
		ViewCompat.setNestedScrollingEnabled(viewOfLayout.rvCouponsList, false)
		(activity as MainActivityListener).updateTitle(getString(R.string.bookmarked_promos))

		// Stays visible until the first fetch from onResume succeeds or fails.
		viewOfLayout.loadingSpinner.visibility = View.VISIBLE

		viewOfLayout.explore.setOnClickListener {
			findNavController().navigateSafely(PurchasedCouponsListFragmentDirections.purchasedCouponsListToMarket())
		}
		viewOfLayout.history.setOnClickListener {
			findNavController().navigateSafely(PurchasedCouponsListFragmentDirections.purchasedCouponsListToPurchasedCouponsHistory())
		}
		(activity as MainActivityListener).updateTitle(getString(R.string.promos))
		FindsAnalytics.logEvent("PurchasedCouponsListFragment")
		// A tap opens the coupon only when the item has a coupon, passing the coupon's id and the
		// item's own id as purchaseId. Remove sends the item's id to deleteCouponsList.
		mNewAdapter=
			PurchasedCouponsNewListAdapter(onTapOfferCoupon = {
				it.coupon?.let { c->
					findNavController().navigateSafely(
						PurchasedCouponsListFragmentDirections.purchasedCouponsListToCoupon(c._id, it._id))
				}

			}, onTapRemove = {
				deleteCouponsList(it._id)
			})

		viewOfLayout.rvCouponsList.adapter = mNewAdapter
		return viewOfLayout
	}

	override fun onResume() {
		super.onResume()
		(activity as MainActivityListener).updateTitle(getString(R.string.bookmarked_promos))
		// Fetching on every resume refreshes the list when the user returns from the coupon,
		// history or market screens.
		getPurchasedCouponsList()
	}

	private fun getPurchasedCouponsList() {
		// Without a token nothing is requested, so the spinner shown in onCreateView stays
		// visible.
		Auth.getToken(context)?.let {
			calls.add(ApiManager.getPurchasedCouponsList(it)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({ purchasedCouponsList ->
					if (purchasedCouponsList.size > 0) {
						// An empty result is never passed to the adapter, so it keeps its old
						// rows; they are hidden instead. For example, after the last coupon is
						// removed, size 0 makes empty_state VISIBLE and rvCouponsList GONE.
						showResult(purchasedCouponsList)
					}
					viewOfLayout.empty_state.visibility =
						if (purchasedCouponsList.size == 0) View.VISIBLE else View.GONE
					viewOfLayout.rvCouponsList.visibility = if (purchasedCouponsList.size > 0) View.VISIBLE else View.GONE
					viewOfLayout.loadingSpinner.visibility = View.GONE
				}, { throwable ->
					viewOfLayout.loadingSpinner.visibility = View.GONE
					// On failure only the spinner is hidden; the list and empty state keep their
					// previous visibility.
					ExceptionUtil.handleError(throwable)
				}))
		}
	}

	private fun deleteCouponsList(_id: String) {
		Auth.getToken(context)?.let {
			// Shown here because the refetch after removal does not show it again.
			viewOfLayout.loadingSpinner.visibility = View.VISIBLE
			calls.add(ApiManager.removeCoupon(it, _id)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({ result ->
					viewOfLayout.loadingSpinner.visibility = View.GONE
					Toast.makeText(context, getString(R.string.removed_from_your_wallet), Toast.LENGTH_SHORT).show()
					// Refetching after the removal makes the list drop the removed coupon.
					getPurchasedCouponsList()
				}, { throwable ->
					viewOfLayout.loadingSpinner.visibility = View.GONE
					ExceptionUtil.handleError(throwable)
				}))
		}
	}

	private fun showResult(purchasedCouponsList: PurchasedCouponsList) {
		mNewAdapter.setData(purchasedCouponsList)
	}
}
