/*
 * Gives PrivacyFragment access to the app's global navigation actions, each of which only forwards
 * its arguments to GlobalNavigationDirections and returns that result. The private constructor
 * means the class is used only through its companion functions.
 */
package travel.lemi.fragments

import androidx.navigation.NavDirections
import travel.lemi.GlobalNavigationDirections

class PrivacyFragmentDirections private constructor() {
    companion object {
        fun globalTerms(): NavDirections {
            return GlobalNavigationDirections.globalTerms()
        }

        /**
         * Width and height are passed on unchecked.
         */
        fun globalCrop(width: Int, height: Int): NavDirections {
            return GlobalNavigationDirections.globalCrop(width, height)
        }

        fun globalPrivacy(): NavDirections {
            return GlobalNavigationDirections.globalPrivacy()
        }

        fun globalWeb(url: String): NavDirections {
            return GlobalNavigationDirections.globalWeb(url)
        }

        /**
         * @param fromProfile whether the navigation starts from the profile page
         */
        fun globalLocationSettins(fromProfile: Boolean = false): NavDirections {
            // When the caller omits the argument, false is forwarded.
            return GlobalNavigationDirections.globalLocationSettins(fromProfile)
        }
    }
}
