package travel.lemi.fragments

import androidx.navigation.fragment.NavHostFragment
import travel.lemi.util.navigateSafely

/**
 * Navigation host that, when restarted after a stop, goes to the graph's start destination if its
 * controller has no current destination.
 */
class LemiNavHostFragment : NavHostFragment() {

    /**
     * Set by onStop, so the check in onStart runs only on a restart, never on the first start.
     */
    private var checkCurrentDestination = false


    override fun onStart() {
        super.onStart()
        if (checkCurrentDestination) {
            if (navController.currentDestination == null) {
                navigateSafely(navController, navController.graph.startDestinationId)
            }
        }
        // Cleared after each start, so every stop allows exactly one check.
        checkCurrentDestination = false
    }


    override fun onStop() {
        super.onStop()
        checkCurrentDestination = true
    }


}
