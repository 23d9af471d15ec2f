/*
 * Lists a loyalty card's tiers in a RecyclerView. onCreate reads the card from the navigation
 * arguments and keeps it for the fragment's whole life. onCreateView then gives the tier list and
 * the card's tint colour to a new adapter.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import travel.lemi.R
import travel.lemi.adapters.LoyaltyTierBenefitsListAdapter
import travel.lemi.models.LoyaltyCards

@Suppress("unused")
class LoyaltyTierBenefitsFragment : Fragment() {

    private lateinit var viewOfLayout: View
    private lateinit var mAdapter: LoyaltyTierBenefitsListAdapter
    private lateinit var loyaltyCards: LoyaltyCards

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the fragment has no arguments, an empty Bundle is used, so fromBundle always
        // receives a non-null Bundle.
        val bundle = arguments ?: Bundle()
        val args: LoyaltyTierBenefitsFragmentArgs = LoyaltyTierBenefitsFragmentArgs.fromBundle(bundle)
        loyaltyCards = args.loyaltyCard
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        viewOfLayout = inflater.inflate(R.layout.fragment_loyalty_tier_benefits, container, false)
        // A new adapter is built for each view, so a recreated view is filled again from the card
        // read in onCreate.
        mAdapter = LoyaltyTierBenefitsListAdapter()
        viewOfLayout.findViewById<RecyclerView>(R.id.rv).adapter = mAdapter
        mAdapter.swapList(loyaltyCards.tiers)
        mAdapter.themeColor(loyaltyCards.tintColor)
        return viewOfLayout
    }


}
