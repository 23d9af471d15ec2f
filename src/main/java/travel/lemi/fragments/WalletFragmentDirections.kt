/*
 * Builds the NavDirections for every navigation action that leaves the wallet screen. The coupon
 * and loyalty-card actions carry no arguments and use ActionOnlyNavDirections. The gems action
 * puts its string into the bundle under "gems". The global functions delegate to MainDirections so
 * shared destinations can be reached from here.
 */
package travel.lemi.fragments

import android.os.Bundle

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import travel.lemi.MainDirections
import travel.lemi.R

/**
 * The private constructor means callers use only the companion functions and never create an
 * instance.
 */
class WalletFragmentDirections private constructor() {
  private data class WalletToGems(
    val gems: String
  ) : NavDirections {
    override val actionId: Int = R.id.walletToGems

    /**
     * The getter builds a new bundle on every read, so each navigation gets its own copy of the
     * arguments.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("gems", this.gems)
      return result
    }
  }

  companion object {
    fun walletToLoyaltyCards(): NavDirections = ActionOnlyNavDirections(R.id.walletToLoyaltyCards)

    fun walletToPurchasedCouponsList(): NavDirections =
        ActionOnlyNavDirections(R.id.walletToPurchasedCouponsList)

    fun walletToGems(gems: String): NavDirections = WalletToGems(gems)

    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width, height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
