/*
 * Acts as an empty host screen that moves straight on to the email or phone login screen and keeps
 * MainActivity's selected tab in step with it. onCreate reads the requested tab from the
 * arguments, and onViewCreated, which the lifecycle runs afterwards, acts on that value once the
 * layout exists. If no tab was requested, the email screen is chosen.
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

class LoginFragment : Fragment() {

    /**
     * A null value means the arguments held neither "pos" nor "tabPosition".
     */
    private var tabPosition: Int? = null
    private lateinit var viewOfLayout: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = arguments ?: Bundle()
        // The tabs pass "pos"; directions pass the declared "tabPosition" argument. Without
        // either, tabPosition stays null.
        if (bundle.containsKey("pos")) tabPosition = bundle.getInt("pos")
        else if (bundle.containsKey("tabPosition")) tabPosition = bundle.getInt("tabPosition")

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        viewOfLayout = inflater.inflate(R.layout.fragment_login, container, false)

        return viewOfLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Open the email or phone login tab; email is the default
        if (tabPosition == null) {
            (activity as MainActivity).setSelectedTabPosition(0)
            // The cast assumes the fragment is hosted by MainActivity and throws
            // ClassCastException under any other activity.
            findNavController().navigateSafely(LoginFragmentDirections.loginToLoginEmail())
        } else {
            // Only 0 and 1 are handled: a value such as 2 matches no branch, so the tab is left
            // unchanged and no navigation happens.
            when (tabPosition) {
                0 -> {
                    (activity as MainActivity).setSelectedTabPosition(0)
                    findNavController().navigateSafely(LoginFragmentDirections.loginToLoginEmail())
                }
                1 -> {
                    (activity as MainActivity).setSelectedTabPosition(1)
                    findNavController().navigateSafely(LoginFragmentDirections.loginToLoginPhone())
                }
            }
        }
    }

}
