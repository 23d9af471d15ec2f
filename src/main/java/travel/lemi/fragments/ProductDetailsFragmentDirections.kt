/*
 * Builds navigation directions that leave the product details screen. Each private data class
 * pairs a fixed action id with a Bundle holding its single argument. The companion's factory
 * methods are the only way to get these objects, and they return them as plain NavDirections.
 * Global destinations delegate to MainDirections instead of having their own classes. The
 * arguments getter builds a new Bundle on every read, and because these are data classes, two
 * directions with equal arguments compare equal.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import travel.lemi.MainDirections
import travel.lemi.R

/**
 * The constructor is private, so the class is never instantiated and only its companion is used.
 */
class ProductDetailsFragmentDirections private constructor() {
  private data class ProductDetailsToUser(
    public val username: String,
  ) : NavDirections {
    public override val actionId: Int = R.id.productDetailsToUser

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("username", this.username)
        return result
      }
  }

  private data class ProductDetailsToProfile(
    public val isUniversalPersonal: Boolean,
  ) : NavDirections {
    public override val actionId: Int = R.id.productDetailsToProfile

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isUniversalPersonal", this.isUniversalPersonal)
        return result
      }
  }

  private data class ProductDetailsToProductDetails(
    public val id: String?,
  ) : NavDirections {
    public override val actionId: Int = R.id.productDetailsToProductDetails

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // The id may be null; putString then stores null under the key instead of leaving the key
        // out.
        result.putString("id", this.id)
        return result
      }
  }

  private data class ProductDetailsToWeb(
    public val url: String,
  ) : NavDirections {
    public override val actionId: Int = R.id.productDetailsToWeb

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("url", this.url)
        return result
      }
  }

  public companion object {
    public fun globalTerms(): NavDirections = MainDirections.globalTerms()

    public fun globalCrop(width: Int, height: Int): NavDirections =
        MainDirections.globalCrop( width,  height)

    public fun productDetailsToUser(username: String): NavDirections =
        ProductDetailsToUser(username)

    public fun productDetailsToProfile(isUniversalPersonal: Boolean): NavDirections =
        ProductDetailsToProfile(isUniversalPersonal)

    public fun productDetailsToProductDetails(id: String?): NavDirections =
        ProductDetailsToProductDetails(id)

    public fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    public fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    public fun productDetailsToWeb(url: String): NavDirections = ProductDetailsToWeb(url)

    /**
     * fromProfile defaults to false, so callers may omit it.
     */
    public fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
