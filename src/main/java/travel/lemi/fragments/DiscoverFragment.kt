/*
 * Acts only as a router for the discover section. onCreate picks a tab index, and onViewCreated
 * then records that tab on MainActivity and navigates on to the feed or the lists screen. A tab
 * held in MainActivity's discoverViewModel wins over any argument, so the host must be
 * MainActivity.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.util.navigateSafely

class DiscoverFragment : Fragment() {

    /**
     * Stays null when no source supplies a tab, which onViewCreated treats like tab 0.
     */
    private var tabPosition: Int? = null
    private lateinit var viewOfLayout: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A fragment started without arguments gets an empty bundle, so both containsKey checks
        // below just fail.
        val args = arguments ?: Bundle()

        // The tab stored in the view model takes priority over the "pos" argument the tabs pass,
        // and that over the declared "tabPosition" argument. The host must be MainActivity, or
        // this cast throws ClassCastException.
        if ((activity as MainActivity).discoverViewModel.selectedTabPosition.value !=null) tabPosition = (activity as MainActivity).discoverViewModel.selectedTabPosition.value
        else if (args.containsKey("pos")) tabPosition = args.getInt("pos")
        else if (args.containsKey("tabPosition")) tabPosition = args.getInt("tabPosition")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        viewOfLayout = inflater.inflate(R.layout.fragment_discover, container, false)
        return viewOfLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only 0, 1 and null have branches. For example, a tabPosition of 2 matches none, so no
        // tab is set and no navigation happens.
        when (tabPosition) {
            0 -> {
                (activity as MainActivity).setSelectedTabPosition(0)
                navigateSafely(findNavController(), DiscoverFragmentDirections.discoverToFeed())
            }
            1 -> {
                (activity as MainActivity).setSelectedTabPosition(1)

                navigateSafely(findNavController(), DiscoverFragmentDirections.discoverToLists())

            }
            null -> {
                (activity as MainActivity).setSelectedTabPosition(0)
                navigateSafely(findNavController(), DiscoverFragmentDirections.discoverToFeed())
            }
        }
    }

}
