/*
 * Builds the navigation actions that leave the loyalty cards screen. Each action is a
 * NavDirections that pairs a destination action id with a Bundle of its arguments. Callers reach
 * the actions only through the companion factory functions, because the data classes are private.
 * Each action's Bundle is rebuilt from its fields every time `arguments` is read. The global
 * actions are handed on to MainDirections as they are.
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
import travel.lemi.models.LoyaltyCards
import travel.lemi.models.Post

/**
 * The private constructor stops instances from being made, so the companion object is the only
 * entry point.
 */
class LoyaltyCardsFragmentDirections private constructor() {
  private data class LoyaltyCardsToLoyaltyTierBenefits(
    val loyaltyCard: LoyaltyCards
  ) : NavDirections {
    override val actionId: Int = R.id.loyaltyCardsToLoyaltyTierBenefits

    override val arguments: Bundle get() {
      val result = Bundle()
      // The check tests the declared class, not the runtime value. Parcelable is tested first, so
      // a type that implements both interfaces is stored as Parcelable.
      if (Parcelable::class.java.isAssignableFrom(LoyaltyCards::class.java)) {
        result.putParcelable("loyaltyCard", this.loyaltyCard as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(LoyaltyCards::class.java)) {
        result.putSerializable("loyaltyCard", this.loyaltyCard as Serializable)
      } else {
        // This is thrown when `arguments` is read, not when the direction is created by the
        // factory.
        throw UnsupportedOperationException(LoyaltyCards::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  private data class LoyaltyCardsToQrCode(
    val isSeeMyQRMode: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.loyaltyCardsToQrCode

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putBoolean("isSeeMyQRMode", this.isSeeMyQRMode)
      return result
    }
  }

  private data class LoyaltyCardsToPost(
    val post: Post? = null,
    val card: Card? = null,
    val list: LemiList? = null,
    val hasAddButton: Boolean = false,
    val cameFromMap: Boolean = false,
    val isCustomCard: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.loyaltyCardsToPost

    override val arguments: Bundle get() {
      val result = Bundle()
      // Unlike the tier benefits action, there is no else branch here. If Post implements neither
      // interface, the "post" key is left out with no error. The nullable casts let a null value
      // be stored under the key.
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
      // The flags are always written, so a destination reading them sees false when the caller
      // kept the defaults.
      result.putBoolean("hasAddButton", this.hasAddButton)
      result.putBoolean("cameFromMap", this.cameFromMap)
      result.putBoolean("isCustomCard", this.isCustomCard)
      return result
    }
  }

  companion object {
    fun loyaltyCardsToLoyaltyTierBenefits(loyaltyCard: LoyaltyCards): NavDirections =
        LoyaltyCardsToLoyaltyTierBenefits(loyaltyCard)

    fun loyaltyCardsToQrCode(isSeeMyQRMode: Boolean = false): NavDirections =
        LoyaltyCardsToQrCode(isSeeMyQRMode)

    fun loyaltyCardsToPost(
      post: Post? = null,
      card: Card? = null,
      list: LemiList? = null,
      hasAddButton: Boolean = false,
      cameFromMap: Boolean = false,
      isCustomCard: Boolean = false
    ): NavDirections = LoyaltyCardsToPost(post, card, list, hasAddButton, cameFromMap, isCustomCard)

    /**
     * Forwarding lets code on this screen reach the app-wide actions through the same directions
     * class.
     */
    fun globalTerms(): NavDirections = MainDirections.globalTerms()

    fun globalCrop(width: Int, height: Int): NavDirections =
        MainDirections.globalCrop(width, height)

    fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

    fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

    fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
        MainDirections.globalLocationSettins(fromProfile)
  }
}
