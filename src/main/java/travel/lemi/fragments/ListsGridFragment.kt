package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import travel.lemi.R
import travel.lemi.adapters.ListsGridAdapter
import travel.lemi.models.City
import travel.lemi.models.CountryVanity
import travel.lemi.models.PlaceVanity
import travel.lemi.util.navigateSafely

/**
 * The lists of one country, city or place of a user's vanity screens, as a grid; a tap opens the list.
 */
class ListsGridFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_lists_grid, container, false)
        val args = requireArguments()
        val country = args.getParcelable<CountryVanity>("country")
        val city = args.getParcelable<City>("city")
        val place = args.getParcelable<PlaceVanity>("place")
        val lists = country?.lists ?: city?.lists ?: place?.lists ?: emptyList()
        activity?.title = country?.name ?: city?.name ?: place?.name
        val adapter = ListsGridAdapter(context, { list ->
            navigateSafely(findNavController(), ListsGridFragmentDirections.listsGridToList(list._id, null))
        })
        view.findViewById<RecyclerView>(R.id.rv).layoutManager = GridLayoutManager(context, 2)
        view.findViewById<RecyclerView>(R.id.rv).adapter = adapter
        adapter.swapData(lists)
        return view
    }
}
