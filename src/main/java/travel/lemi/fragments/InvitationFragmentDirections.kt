/*
 * Builds the navigation actions available from the invitation screen. One action is local: it goes
 * to the wallet and carries a tab position. The other factory methods pass straight through to
 * MainDirections. The constructor is private, so these companion functions are the only way to get
 * an instance.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import travel.lemi.MainDirections
import travel.lemi.R

class InvitationFragmentDirections private constructor() {
    /**
     * Being a data class, two actions with the same tabPosition are equal. Each read of arguments
     * builds a new Bundle that holds "tabPosition" as an Int.
     */
    private data class InvitationToWallet(
        val tabPosition: Int = 0
    ) : NavDirections {
        override val actionId: Int = R.id.invitationToWallet

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putInt("tabPosition", this.tabPosition)
                return result
            }
    }

    companion object {
        /**
         * Calling this with no argument gives tabPosition 0.
         */
        fun invitationToWallet(tabPosition: Int = 0): NavDirections =
                InvitationToWallet(tabPosition)

        fun globalTerms(): NavDirections =
                MainDirections.globalTerms()

        fun globalCrop(
            width: Int,
            height: Int,
        ): NavDirections =
                MainDirections.globalCrop(width, height)

        fun globalPrivacy(): NavDirections =
                MainDirections.globalPrivacy()

        fun globalWeb(url: String): NavDirections =
                MainDirections.globalWeb(url)

        fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
                MainDirections.globalLocationSettins(fromProfile)
    }
}
