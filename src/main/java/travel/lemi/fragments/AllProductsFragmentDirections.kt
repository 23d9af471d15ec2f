/*
 * Builds NavDirections for leaving the all-products screen. It offers one local action that opens
 * product details with an id, and pass-throughs to the app-wide actions in MainDirections. The
 * constructor is private, so only the companion functions are used.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import travel.lemi.MainDirections
import travel.lemi.R

class AllProductsFragmentDirections private constructor() {
  private data class AllProductsToProductDetails(
    val id: String?
  ) : NavDirections {
    /**
     * This id must match an action defined in the navigation graph, or navigating with it fails.
     */
    override val actionId: Int = R.id.allProductsToProductDetails

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // putString also stores a null id, so the details screen finds the "id" key present with a
        // null value.
        result.putString("id", this.id)
        return result
      }
  }

  companion object {
    fun allProductsToProductDetails(id: String?): NavDirections =
        AllProductsToProductDetails(id)

    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width,
        height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
