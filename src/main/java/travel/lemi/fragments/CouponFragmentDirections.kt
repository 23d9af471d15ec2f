/*
 * Builds the navigation actions that a coupon screen can trigger. Each companion factory wraps its
 * arguments in a private NavDirections data class, which pairs a fixed R.id action id with a
 * Bundle that is rebuilt on every read of arguments. The keys written into those bundles must
 * match what the destination screens read back. The global factories forward to MainDirections
 * instead of defining their own classes. Because the constructor is private, the companion
 * functions are the only way in.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import travel.lemi.MainDirections
import travel.lemi.R
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.models.Post

class CouponFragmentDirections private constructor() {
  /**
   * All six arguments are optional. Because this is a data class, two actions built with equal
   * values compare equal.
   */
  private data class CouponToPost(
    val post: Post? = null,
    val card: Card? = null,
    val list: LemiList? = null,
    val hasAddButton: Boolean = false,
    val cameFromMap: Boolean = false,
    val isCustomCard: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.couponToPost

    @Suppress("CAST_NEVER_SUCCEEDS")
    override val arguments: Bundle get() {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(Post::class.java)) {
        result.putParcelable("post", this.post as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(Post::class.java)) {
        result.putSerializable("post", this.post as Serializable?)
      }
      if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
        result.putParcelable("card", this.card as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
        result.putSerializable("card", this.card as Serializable?)
      }
      if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putParcelable("list", this.list as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
        result.putSerializable("list", this.list as Serializable?)
      }
      // The three flags are always written, even when they hold the default false.
      result.putBoolean("hasAddButton", this.hasAddButton)
      result.putBoolean("cameFromMap", this.cameFromMap)
      result.putBoolean("isCustomCard", this.isCustomCard)
      return result
    }
  }

  /**
   * The three wallet actions carry the same tabPosition payload, which defaults to 0. They differ
   * only in the action id they report, so the choice between them is a choice of navigation graph
   * action.
   */
  private data class CouponToWallet(
    val tabPosition: Int = 0
  ) : NavDirections {
    override val actionId: Int = R.id.couponToWallet

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putInt("tabPosition", this.tabPosition)
      return result
    }
  }

  private data class CouponToWalletFragment(
    val tabPosition: Int = 0
  ) : NavDirections {
    override val actionId: Int = R.id.couponToWalletFragment

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putInt("tabPosition", this.tabPosition)
      return result
    }
  }

  private data class CouponToWalletFragmentTomarket(
    val tabPosition: Int = 0
  ) : NavDirections {
    override val actionId: Int = R.id.couponToWalletFragmentTomarket

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putInt("tabPosition", this.tabPosition)
      return result
    }
  }

  /**
   * username has no default, so a caller must always supply it.
   */
  private data class CouponToUser(
    val username: String
  ) : NavDirections {
    override val actionId: Int = R.id.couponToUser

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("username", this.username)
      return result
    }
  }

  /**
   * isUniversalPersonal has no default and is always written into the bundle.
   */
  private data class CouponToProfile(
    val isUniversalPersonal: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.couponToProfile

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putBoolean("isUniversalPersonal", this.isUniversalPersonal)
      return result
    }
  }

  /**
   * The url is passed through unchanged under the key "url".
   */
  private data class CouponToWeb(
    val url: String
  ) : NavDirections {
    override val actionId: Int = R.id.couponToWeb

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("url", this.url)
      return result
    }
  }

  companion object {
    /**
     * These defaults mirror the data class defaults. couponToPost() with no arguments therefore
     * navigates with post, card and list null and every flag false.
     */
    fun couponToPost(
      post: Post? = null,
      card: Card? = null,
      list: LemiList? = null,
      hasAddButton: Boolean = false,
      cameFromMap: Boolean = false,
      isCustomCard: Boolean = false
    ): NavDirections = CouponToPost(post, card, list, hasAddButton, cameFromMap, isCustomCard)

    /**
     * Defaults to tab 0, like the two wallet factories that follow.
     */
    fun couponToWallet(tabPosition: Int = 0): NavDirections = CouponToWallet(tabPosition)

    fun couponToWalletFragment(tabPosition: Int = 0): NavDirections =
        CouponToWalletFragment(tabPosition)

    fun couponToWalletFragmentTomarket(tabPosition: Int = 0): NavDirections =
        CouponToWalletFragmentTomarket(tabPosition)

    fun couponToUser(username: String): NavDirections = CouponToUser(username)

    fun couponToProfile(isUniversalPersonal: Boolean): NavDirections =
        CouponToProfile(isUniversalPersonal)

    fun couponToWeb(url: String): NavDirections = CouponToWeb(url)

    /**
     * The global factories forward to MainDirections, so the shared top-level actions can also be
     * reached from this screen's directions.
     */
    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections =
        MainDirections.globalCrop(width, height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    /**
     * fromProfile defaults to false before it is forwarded.
     */
    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
