/*
 * Routes the user on to a registration screen without showing anything of its own. onCreate reads
 * a tab index from the arguments. onViewCreated then marks that tab as selected on the hosting
 * MainActivity and navigates to email or phone registration. The host activity must be
 * MainActivity, or the cast throws.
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

class RegisterFragment : Fragment() {

    private lateinit var viewOfLayout: View
    /**
     * This stays null when neither argument key is present.
     */
    private var tabPosition: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When there are no arguments, the empty Bundle fails both key checks and tabPosition
        // stays null.
        val args = arguments ?: Bundle()
        if (args.containsKey("pos")) {
            // The tabs pass "pos"; directions pass the declared "tabPosition" argument.
            tabPosition = args.getInt("pos")
        } else if (args.containsKey("tabPosition")) tabPosition = args.getInt("tabPosition")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewOfLayout = inflater.inflate(R.layout.fragment_register, container, false)
        return viewOfLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // For example, tabPosition 1 selects tab 1 and opens phone registration, while null
        // behaves like 0. Any other value, such as 2, matches no branch, so no tab is selected and
        // no navigation happens.
        when (tabPosition) {
            0 -> {
                (activity as MainActivity).setSelectedTabPosition(0)
                findNavController().navigateSafely(RegisterFragmentDirections.registerToRegisterEmail())
            }

            1 -> {
                (activity as MainActivity).setSelectedTabPosition(1)
                findNavController().navigateSafely(RegisterFragmentDirections.registerToRegisterPhone())
            }
            null -> {
                (activity as MainActivity).setSelectedTabPosition(0)
                findNavController().navigateSafely(RegisterFragmentDirections.registerToRegisterEmail())
            }
        }
    }

}
