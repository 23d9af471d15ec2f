/*
 * Forwards each of its five navigation factories unchanged to GlobalNavigationDirections and
 * returns the NavDirections built there; the private constructor leaves the companion object as
 * the only way to call them.
 */
package travel.lemi.fragments

import androidx.navigation.NavDirections

import travel.lemi.GlobalNavigationDirections

class CitySearchFragmentDirections private constructor() {
    companion object {
        public fun globalTerms(): NavDirections {
            return GlobalNavigationDirections.globalTerms()
        }

        public fun globalCrop(width: Int, height: Int): NavDirections {
            return GlobalNavigationDirections.globalCrop(width, height)
        }

        public fun globalPrivacy(): NavDirections {
            return GlobalNavigationDirections.globalPrivacy()
        }

        public fun globalWeb(url: String): NavDirections {
            return GlobalNavigationDirections.globalWeb(url)
        }

        /**
         * Callers that omit fromProfile pass false through to GlobalNavigationDirections.
         */
        public fun globalLocationSettins(fromProfile: Boolean = false): NavDirections {
            return GlobalNavigationDirections.globalLocationSettins(fromProfile)
        }
    }
}
