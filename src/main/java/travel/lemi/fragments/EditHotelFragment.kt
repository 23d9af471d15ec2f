/*
 * Shows the hotel cards for one LemiList and lets the user pick one. Navigation arguments are read
 * in onCreate, and the adapter receives the current hotel plus the cards. Choosing a row stores
 * the hotel in the activity-scoped HotelModel and caches it per list in ListMapPrefs. It then pops
 * back to the previous screen.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.fragment_edit_hotel.view.*

import travel.lemi.R
import travel.lemi.adapters.HotelAdapter
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.util.ListMapPrefs
import travel.lemi.viewmodels.HotelModel

class EditHotelFragment : Fragment() {

    private lateinit var viewOfLayout : View
    /**
     * Scoped to the activity, so other fragments in the same activity share this instance and see
     * the selection.
     */
    private val modelHotel by lazy {
        ViewModelProvider(requireActivity()).get(HotelModel::class.java)
    }
    private var hotel : Card? = null
    private lateinit var cards : List<Card>
    private lateinit var list: LemiList
    private lateinit var mAdapter: HotelAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments.let {
            // Each value is parsed from the arguments bundle, and an empty Bundle is substituted
            // when there are no arguments.
            list = EditHotelFragmentArgs.fromBundle(it ?: Bundle()).list
            hotel = EditHotelFragmentArgs.fromBundle(it ?: Bundle()).hotel
            cards = EditHotelFragmentArgs.fromBundle(it ?: Bundle()).cards.toList()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewOfLayout = inflater.inflate(R.layout.fragment_edit_hotel, container, false)
        viewOfLayout.rv.layoutManager = LinearLayoutManager(context)
        viewOfLayout.rv.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        // The click callback updates the local field and the shared model, then persists the
        // choice keyed by list._id and hotel._id before navigating up.
        mAdapter = HotelAdapter(hotel) { hotel ->
            this.hotel = hotel
            modelHotel.hotel = hotel
            ListMapPrefs.cacheSelectedHotel(requireContext(), list._id, hotel._id)
            findNavController().navigateUp()
        }
        // The list and cards are handed to the adapter before it is attached to the RecyclerView.
        mAdapter.swapList(list, cards)
        viewOfLayout.rv.adapter = mAdapter
        return viewOfLayout
    }


}
