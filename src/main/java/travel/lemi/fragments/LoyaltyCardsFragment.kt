/*
 * Shows the signed-in user's loyalty cards in a list, fetched from the API each time the view is
 * created, and switches between that list and an empty-state card. Tapping a card's stamp or tier
 * area opens a bottom sheet whose callbacks can open the QR code screen, the tier benefits, or a
 * business post fetched by card id. Requests run on the io scheduler and deliver results on the
 * main thread. All request subscriptions go into one CompositeDisposable, which is cleared when
 * the fragment is destroyed.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.adapters.LoyaltyCardsAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.isConnected
import travel.lemi.util.navigateSafely

class LoyaltyCardsFragment : Fragment() {

    private lateinit var mAdapter: LoyaltyCardsAdapter
    private lateinit var viewOfLayout: View
    /**
     * Holds the subscriptions from getLoyaltyCards and viewPlace so they can be disposed together.
     */
    private val calls = CompositeDisposable()

    override fun onDestroy() {
        // clear disposes every added subscription but leaves the container usable, unlike dispose.
        calls.clear()
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewOfLayout = inflater.inflate(R.layout.fragment_loyalty_cards, container, false)


        // The adapter is created before the fetch starts, so swapList always has a target. Each
        // tap callback receives the tapped card and builds its own action sheet around it.
        this.mAdapter = LoyaltyCardsAdapter(
            onTapStamp = {
                loyaltyCard -> run {
                    val bottomSheAction = LoyaltyCardsStampsActionSheetFragment.newInstance(loyaltyCard,
                        onViewBusiness = {
                            viewPlace(loyaltyCard._id)
                        },
                        onQRCode = {
                            findNavController().navigateSafely(LoyaltyCardsFragmentDirections.loyaltyCardsToQrCode(true))
                        },
                        onViewOffers = {
                        }
                    )
                // The sheet is shown only while an activity is attached. With no activity, the tap
                // does nothing.
                activity?.supportFragmentManager?.let { bottomSheAction.show(it, bottomSheAction.tag) }
                }
            },
            onTapTier = { loyaltyCard ->
                run {
                    val bottomSheAction = LoyaltyCardsTiersActionSheetFragment.newInstance(loyaltyCard,
                        onTierBenefits = {
                            findNavController().navigateSafely(LoyaltyCardsFragmentDirections.loyaltyCardsToLoyaltyTierBenefits(loyaltyCard))
                        },
                        onViewBusiness = {
                            viewPlace(loyaltyCard._id)
                        },
                        onQRCode = {
                            findNavController().navigateSafely(LoyaltyCardsFragmentDirections.loyaltyCardsToQrCode(true))
                        }
                    )
                activity?.supportFragmentManager?.let { bottomSheAction.show(it, bottomSheAction.tag) }
            }
                            }
        )
        val layoutManager = LinearLayoutManager(requireContext())
        viewOfLayout.findViewById<RecyclerView>(R.id.rv).layoutManager = layoutManager
        viewOfLayout.findViewById<RecyclerView>(R.id.rv).adapter = mAdapter
        // Fetching here means a recreated view, for example after returning from another screen,
        // loads the list again.
        getLoyaltyCards()
        return viewOfLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).setSelectedTabPosition(0)
    }

    /**
     * Fetches the card's details by id and, on success, opens the post screen with the result as
     * its second argument. On failure it shows only a short toast. Without a token, no request is
     * made.
     */
    fun viewPlace(cardId: String) {
        Auth.getToken(context)?.let {
            calls.add(
                ApiManager.getCardDetails(it, cardId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ card ->
                            findNavController()
                                    .navigateSafely(LoyaltyCardsFragmentDirections.loyaltyCardsToPost(null, card, null, false))
                        }, { e ->
                            Toast.makeText(context, getString(R.string.something_wrong), Toast.LENGTH_SHORT).show()
                        })
            )
        }
    }

    private fun getLoyaltyCards() {
        // When offline, it returns before showing the spinner and leaves the current list or empty
        // card unchanged.
        if (!requireContext().isConnected) {
            Toast.makeText(context, resources.getString(R.string.error_no_internet), Toast.LENGTH_LONG).show()
            return
        }
        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE
        Auth.getToken(context)?.let {
            calls.add(
                ApiManager.getLoyaltyCards(it)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ plans ->
                            emptyViewUpdate(plans.isEmpty())
                            // The empty state follows the response size: zero cards hides the list
                            // and shows card_empty, while one or more cards does the reverse.
                            mAdapter.swapList(plans)
                            viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                        }, { e ->
                            emptyViewUpdate(true)
                            ExceptionUtil.handleError(e)
                            viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                        })
            )
        }
    }

    /**
     * The list and the empty card always get opposite visibilities, so exactly one of them is
     * shown.
     */
    private fun emptyViewUpdate(isEmpty: Boolean) {
        viewOfLayout.findViewById<RecyclerView>(R.id.rv).visibility = if (isEmpty) View.GONE else View.VISIBLE
        viewOfLayout.findViewById<CardView>(R.id.card_empty).visibility =
                if (isEmpty) View.VISIBLE else View.GONE
    }
}
