/*
 * Gives the main flow the same global navigation factories by forwarding each call unchanged to
 * GlobalNavigationDirections, so both flows produce identical action ids and argument Bundles.
 */
package travel.lemi

import androidx.navigation.NavDirections

public class MainDirections private constructor() {
    public companion object {
        public fun globalTerms(): NavDirections = GlobalNavigationDirections.globalTerms()

        public fun globalCrop(width: Int, height: Int): NavDirections =
            GlobalNavigationDirections.globalCrop(width, height)

        public fun globalPrivacy(): NavDirections = GlobalNavigationDirections.globalPrivacy()

        public fun globalWeb(url: String): NavDirections = GlobalNavigationDirections.globalWeb(url)

        public fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
            GlobalNavigationDirections.globalLocationSettins(fromProfile)
    }
}
