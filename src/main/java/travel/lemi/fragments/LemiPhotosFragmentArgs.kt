/*
 * Holds the one required Card argument for a photos screen and converts it to and from a Bundle or
 * a SavedStateHandle under the key "card". The write paths choose between the Parcelable and
 * Serializable forms by checking at runtime which interface the Card class implements, and the
 * read paths accept either form. fromBundle and fromSavedStateHandle reject a missing key or a
 * null value with IllegalArgumentException, so any writer must store a non-null card under that
 * exact key.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import travel.lemi.models.Card

data class LemiPhotosFragmentArgs(
    val card: Card
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is tested first, so a Card that implements both interfaces is stored as a
        // Parcelable. The read paths cast whatever object they find, so either form reads back.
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

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
            // Uses the same check order as toBundle, so both containers hold the card in the same
            // form for fromSavedStateHandle to read.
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
        fun fromBundle(bundle: Bundle): LemiPhotosFragmentArgs {
            // Sets the class loader before any read so that a stored Card can be rebuilt with this
            // app's classes.
            bundle.setClassLoader(LemiPhotosFragmentArgs::class.java.getClassLoader())
            val __card : Card?
            if (bundle.containsKey("card")) {
                if (Parcelable::class.java.isAssignableFrom(Card::class.java) ||
                        Serializable::class.java.isAssignableFrom(Card::class.java)) {
                    // bundle.get returns the raw stored value, so a non-null value of another type
                    // under "card" fails here with ClassCastException rather than
                    // IllegalArgumentException.
                    __card = bundle.get("card") as Card?
                } else {
                    throw UnsupportedOperationException(Card::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // Only a key that is present but holds null reaches this check; a missing key
                // takes the separate else branch below.
                if (__card == null) {
                    throw IllegalArgumentException("Argument \"card\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"card\" is missing and does not have an android:defaultValue")
            }
            return LemiPhotosFragmentArgs(__card)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                LemiPhotosFragmentArgs {
            val __card : Card?
            if (savedStateHandle.contains("card")) {
                if (Parcelable::class.java.isAssignableFrom(Card::class.java) ||
                        Serializable::class.java.isAssignableFrom(Card::class.java)) {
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
            return LemiPhotosFragmentArgs(__card)
        }
    }
}
