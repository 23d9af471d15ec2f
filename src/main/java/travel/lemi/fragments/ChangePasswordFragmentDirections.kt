/*
 * Forwards each of its five navigation factories unchanged to MainDirections and returns the
 * NavDirections built there; the private constructor leaves the companion object as the only way
 * to use it.
 */
package travel.lemi.fragments

import androidx.navigation.NavDirections

import travel.lemi.MainDirections

class ChangePasswordFragmentDirections private constructor() {
    companion object {
        public fun globalTerms(): NavDirections {
            return MainDirections.globalTerms()
        }

        public fun globalCrop(width: Int, height: Int): NavDirections {
            return MainDirections.globalCrop(width, height)
        }

        public fun globalPrivacy(): NavDirections {
            return MainDirections.globalPrivacy()
        }

        public fun globalWeb(url: String): NavDirections {
            return MainDirections.globalWeb(url)
        }

        /**
         * Callers that omit fromProfile pass false through to MainDirections.
         */
        public fun globalLocationSettins(fromProfile: Boolean = false): NavDirections {
            return MainDirections.globalLocationSettins(fromProfile)
        }
    }
}
