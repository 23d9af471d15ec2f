/*
 * Carries one required LoyaltyCards navigation argument and converts it to and from a Bundle or a
 * SavedStateHandle under the key "loyaltyCard". Each conversion tries Parcelable first and then
 * Serializable, checked at runtime against the LoyaltyCards class, and throws
 * UnsupportedOperationException when the class implements neither. Reading back fails with
 * IllegalArgumentException when the key is absent or holds null, so the argument can never come
 * back missing.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import travel.lemi.models.LoyaltyCards

data class LoyaltyTierBenefitsFragmentArgs(
  val loyaltyCard: LoyaltyCards
) : NavArgs {
  fun toBundle(): Bundle {
    val __result = Bundle()
    // The check looks at the declared class, not at the instance, so the same branch is taken on
    // every call in a given build.
    if (Parcelable::class.java.isAssignableFrom(LoyaltyCards::class.java)) {
      __result.putParcelable("loyaltyCard", this.loyaltyCard as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(LoyaltyCards::class.java)) {
      __result.putSerializable("loyaltyCard", this.loyaltyCard as Serializable)
    } else {
      throw UnsupportedOperationException(LoyaltyCards::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
    }
    return __result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val __result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(LoyaltyCards::class.java)) {
      __result.set("loyaltyCard", this.loyaltyCard as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(LoyaltyCards::class.java)) {
      __result.set("loyaltyCard", this.loyaltyCard as Serializable)
    } else {
      throw UnsupportedOperationException(LoyaltyCards::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
    }
    return __result
  }

  companion object {
    /**
     * Rebuilds the arguments from a Bundle that toBundle produced, or from one the navigation
     * framework filled in under the same key.
     */
    @JvmStatic
    fun fromBundle(bundle: Bundle): LoyaltyTierBenefitsFragmentArgs {
      // The class loader is set before any read so that a Parcelable or Serializable value is
      // unmarshalled with the app's classes.
      bundle.classLoader = LoyaltyTierBenefitsFragmentArgs::class.java.classLoader
      val __loyaltyCard : LoyaltyCards?
      if (bundle.containsKey("loyaltyCard")) {
        if (Parcelable::class.java.isAssignableFrom(LoyaltyCards::class.java) || Serializable::class.java.isAssignableFrom(LoyaltyCards::class.java)) {
          // The nullable cast lets a stored null through here, and the check below turns it into
          // an error.
          __loyaltyCard = bundle.get("loyaltyCard") as LoyaltyCards?
        } else {
          throw UnsupportedOperationException(LoyaltyCards::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__loyaltyCard == null) {
          throw IllegalArgumentException("Argument \"loyaltyCard\" is marked as non-null but was passed a null value.")
        }
      } else {
        // This argument has no default, so a missing key is an error instead of a fallback.
        throw IllegalArgumentException("Required argument \"loyaltyCard\" is missing and does not have an android:defaultValue")
      }
      return LoyaltyTierBenefitsFragmentArgs(__loyaltyCard)
    }

    /**
     * Works like fromBundle but reads the typed value straight from the handle, with no class
     * loader step.
     */
    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        LoyaltyTierBenefitsFragmentArgs {
      val __loyaltyCard : LoyaltyCards?
      if (savedStateHandle.contains("loyaltyCard")) {
        if (Parcelable::class.java.isAssignableFrom(LoyaltyCards::class.java) || Serializable::class.java.isAssignableFrom(LoyaltyCards::class.java)) {
          __loyaltyCard = savedStateHandle.get<LoyaltyCards?>("loyaltyCard")
        } else {
          throw UnsupportedOperationException(LoyaltyCards::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__loyaltyCard == null) {
          throw IllegalArgumentException("Argument \"loyaltyCard\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"loyaltyCard\" is missing and does not have an android:defaultValue")
      }
      return LoyaltyTierBenefitsFragmentArgs(__loyaltyCard)
    }
  }
}
