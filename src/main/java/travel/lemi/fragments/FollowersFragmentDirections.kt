/*
 * Builds the navigation actions that leave the followers screen. The two screen-specific actions
 * are private data classes exposed only through companion factories typed as NavDirections, while
 * the global actions are forwarded to MainDirections unchanged. Each action pairs a fixed action
 * id with an arguments Bundle.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import travel.lemi.MainDirections
import travel.lemi.R

class FollowersFragmentDirections private constructor() {
    private data class FollowersToUser(
            val username: String
    ) : NavDirections {
        override val actionId: Int = R.id.followersToUser

        /**
         * A fresh Bundle is built on every read, so callers never share one instance.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("username", this.username)
                return result
            }

    }

    private data class FollowersToProfile(
            val isUniversalPersonal: Boolean
    ) : NavDirections {
        override val actionId: Int = R.id.followersToProfile

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // The flag travels under the key isUniversalPersonal, which FollowersFragment sets
                // to true only for the personal identity.
                result.putBoolean("isUniversalPersonal", this.isUniversalPersonal)
                return result
            }

    }

    companion object {
        fun followersToUser(username: String): NavDirections = FollowersToUser(username)

        fun followersToProfile(isUniversalPersonal: Boolean): NavDirections =
                FollowersToProfile(isUniversalPersonal)

        fun globalTerms(): NavDirections = MainDirections.globalTerms()

        fun globalCrop(width: Int, height: Int): NavDirections =
                MainDirections.globalCrop(width, height)

        fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

        fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

        /**
         * fromProfile defaults to false when callers omit it.
         */
        fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
                MainDirections.globalLocationSettins(fromProfile)
    }
}
