/*
 * Builds the NavDirections used to leave the purchased-coupons list. The companion's factories are
 * the only entry points, since the class constructor is private. Global actions are passed through
 * to MainDirections. The history and market actions carry no arguments. The coupon action packs
 * its id, purchaseId and gemtoggle into a Bundle.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import travel.lemi.MainDirections
import travel.lemi.R

class PurchasedCouponsListFragmentDirections private constructor() {
  /**
   * As a data class, two instances with the same three values compare equal.
   */
  private data class PurchasedCouponsListToCoupon(
    val id: String,
    val purchaseId: String?,
    val gemtoggle: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.purchasedCouponsListToCoupon

    /**
     * A new Bundle is built on each read, and a null purchaseId is stored as a null String under
     * its key.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("id", this.id)
      result.putString("purchaseId", this.purchaseId)
      result.putBoolean("gemtoggle", this.gemtoggle)
      return result
    }
  }

  companion object {
    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalCrop(
      width: Int,
      height: Int
    ): NavDirections =
        MainDirections.globalCrop(width, height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    /**
     * The list fragment omits gemtoggle, so that navigation always sends false.
     */
    fun purchasedCouponsListToCoupon(id: String, purchaseId: String?, gemtoggle: Boolean =
        false): NavDirections =
        PurchasedCouponsListToCoupon(id, purchaseId, gemtoggle)

    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)

    /**
     * ActionOnlyNavDirections carries only the action id and an empty argument Bundle.
     */
    fun purchasedCouponsListToPurchasedCouponsHistory(): NavDirections =
        ActionOnlyNavDirections(R.id.purchasedCouponsListToPurchasedCouponsHistory)

    fun purchasedCouponsListToMarket(): NavDirections = ActionOnlyNavDirections(R.id.purchasedCouponsListToMarket)
  }
}
