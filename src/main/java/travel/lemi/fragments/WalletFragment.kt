/*
 * Shows the wallet screen with three counts from the server: purchased coupons, loyalty cards and
 * gems. Each has a tile that opens its detail screen. The layout is inflated once and kept in
 * viewOfLayout, so coming back to the fragment reuses the same view tree. onViewCreated wires the
 * coupon and loyalty taps, and onResume reloads the counts each time the screen is shown. The
 * request runs on the IO scheduler, updates views on the main thread and is tracked in calls until
 * onDestroy clears it.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.fragment_wallet.view.*

import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.navigateSafely

class WalletFragment : Fragment() {
    /**
     * Holds in-flight wallet requests so onDestroy can dispose them together; clear() leaves the
     * container usable again.
     */
    protected val calls = CompositeDisposable()
    /**
     * Stays null unless the arguments contain the "pos" key.
     */
    private var tabPosition: Int? = null
    private lateinit var viewOfLayout: View
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments ?: Bundle()
        if (args.containsKey("pos")) {
            tabPosition = args.getInt("pos")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View  {
        // Reuse the layout inflated earlier instead of inflating it again
        if (::viewOfLayout.isInitialized) {
            return  viewOfLayout
        }
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        viewOfLayout = inflater.inflate(R.layout.fragment_wallet, container, false)
        return viewOfLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewOfLayout.rlCoupons.setOnClickListener {
            findNavController().navigateSafely(WalletFragmentDirections.walletToPurchasedCouponsList())
        }
        viewOfLayout.rl_loyalty_card.setOnClickListener {
            findNavController().navigateSafely(
                WalletFragmentDirections.walletToLoyaltyCards()
            )
        }

        this.view!!.tv_coupons.text = getString(R.string.bookmarked_promos)
    }

    override fun onResume() {
        super.onResume()
        getWalletDetails()
    }

    private fun getWalletDetails() {
        // With no saved token, it returns before showing the spinner or sending any request.
        val token = Auth.getToken(context) ?: return
        viewOfLayout.loadingWallet.visibility = View.VISIBLE
        calls.add(ApiManager.getWalletDetails(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    val decimalFormat = DecimalFormat("#,###,###")
                    val purchaseCount = decimalFormat.format(result.couponPurchases)
                    val loyaltyCards = decimalFormat.format(result.loyaltyCards)
                    val gems = decimalFormat.format(result.gems)
                    viewOfLayout.tv_Count.text = purchaseCount
                    viewOfLayout.tv_loyaltyCount.text = loyaltyCards
                    viewOfLayout.tv_gemsCount.text = gems
                    viewOfLayout.loadingWallet.visibility = View.GONE
                    viewOfLayout.card_details.visibility = View.VISIBLE
                    // Wired only after a successful load because it passes the formatted gems
                    // string, separators included, to the gems screen.
                    viewOfLayout.rl_Gems.setOnClickListener {
                        findNavController().navigateSafely(WalletFragmentDirections.walletToGems(gems))
                    }
                }, { error ->
                    viewOfLayout.loadingWallet.visibility = View.GONE
                    ExceptionUtil.handleError(error)
                }))
    }
    override fun onDestroy() {
        // Disposing here stops late callbacks from touching the views after the fragment is
        // destroyed.
        calls.clear()
        super.onDestroy()
    }
}
