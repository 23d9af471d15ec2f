/*
 * Holds the single required Card argument for the map screen and converts it to and from a Bundle
 * or a SavedStateHandle under the key "card". Each conversion checks at runtime whether Card is
 * Parcelable or Serializable and uses the matching put. If Card is neither, it throws
 * UnsupportedOperationException. The read side also rejects a missing key or a stored null with
 * IllegalArgumentException, so a built instance always holds a non-null card.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import travel.lemi.models.Card

data class MapViewFragmentArgs(
    val card: Card
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a Card implementing both interfaces is stored as
        // Parcelable.
        if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
            result.putParcelable("card", this.card as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
            result.putSerializable("card", this.card as Serializable)
        } else {
            throw UnsupportedOperationException(Card::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
            // This uses the same type check as toBundle, so a value written here reads back
            // through fromSavedStateHandle.
            result.set("card", this.card as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
            result.set("card", this.card as Serializable)
        } else {
            throw UnsupportedOperationException(Card::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MapViewFragmentArgs {
            // Setting the app's class loader lets the Bundle rebuild a parcelled Card from this
            // app's classes.
            bundle.setClassLoader(MapViewFragmentArgs::class.java.classLoader)
            val __card : Card?
            if (bundle.containsKey("card")) {
                if (Parcelable::class.java.isAssignableFrom(Card::class.java) ||
                        Serializable::class.java.isAssignableFrom(Card::class.java)) {
                    // bundle.get returns the value whichever way it was stored, and the nullable
                    // cast accepts both forms.
                    __card = bundle.get("card") as Card?
                } else {
                    throw UnsupportedOperationException(Card::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null passes containsKey and is rejected here.
                if (__card == null) {
                    throw IllegalArgumentException("Argument \"card\" is marked as non-null but was passed a null value.")
                }
            } else {
                // MapViewFragment ends up here when the fragment was created without arguments.
                throw IllegalArgumentException("Required argument \"card\" is missing and does not have an android:defaultValue")
            }
            return MapViewFragmentArgs(__card)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): MapViewFragmentArgs {
            val __card : Card?
            if (savedStateHandle.contains("card")) {
                if (Parcelable::class.java.isAssignableFrom(Card::class.java) ||
                        Serializable::class.java.isAssignableFrom(Card::class.java)) {
                    // The typed get has the same null handling as the Bundle path, so both readers
                    // behave alike.
                    __card = savedStateHandle.get<Card?>("card")
                } else {
                    throw UnsupportedOperationException(Card::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__card == null) {
                    throw IllegalArgumentException("Argument \"card\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"card\" is missing and does not have an android:defaultValue")
            }
            return MapViewFragmentArgs(__card)
        }
    }
}
