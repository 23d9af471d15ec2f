/*
 * Supplies the navigation actions available from the group member list: two local actions, to a
 * user's page and to the profile, plus global actions forwarded to MainDirections. Each local
 * action is a private data class pairing an action id with a Bundle that is rebuilt from its
 * fields on every read of arguments.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import travel.lemi.MainDirections
import travel.lemi.R

/**
 * The private constructor leaves the companion functions as the only entry points.
 */
class GroupPersonalFragmentDirections private constructor() {
    private data class GroupPersonalToUser(
        val username: String
    ) : NavDirections {
        override val actionId: Int = R.id.groupPersonalToUser

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("username", this.username)
                return result
            }
    }

    private data class GroupPersonalToProfile(
        val isUniversalPersonal: Boolean
    ) : NavDirections {
        override val actionId: Int = R.id.groupPersonalToProfile

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // Stores the flag that GroupPersonalFragment sets per identity branch.
                result.putBoolean("isUniversalPersonal", this.isUniversalPersonal)
                return result
            }
    }

    companion object {
        fun groupPersonalToUser(username: String): NavDirections = GroupPersonalToUser(username)

        fun groupPersonalToProfile(isUniversalPersonal: Boolean): NavDirections =
                GroupPersonalToProfile(isUniversalPersonal)

        fun globalTerms(): NavDirections = MainDirections.globalTerms()

        fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width,
                height)

        fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

        fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

        /**
         * fromProfile is false when omitted.
         */
        fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
                MainDirections.globalLocationSettins(fromProfile)
    }
}
