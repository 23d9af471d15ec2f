/*
 * Carries the two required navigation arguments of the photo-editing screen, a card and a list. It
 * converts them to and from a Bundle or a SavedStateHandle under the keys "card" and "list". Each
 * conversion chooses Parcelable or Serializable storage by checking the model class at run time,
 * and throws UnsupportedOperationException if the class is neither. The readers throw
 * IllegalArgumentException when a key is missing or holds null, so a built instance always has
 * both values.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import travel.lemi.models.Card
import travel.lemi.models.LemiList

data class EditPhotosFragmentArgs(
    val card: Card,
    val list: LemiList
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // The check runs on the declared class, not the instance, so every value takes the same
        // branch; Parcelable is chosen when a class implements both interfaces.
        if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
            result.putParcelable("card", this.card as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
            result.putSerializable("card", this.card as Serializable)
        } else {
            throw UnsupportedOperationException(Card::class.java.name +
                " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
            result.putParcelable("list", this.list as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
            result.putSerializable("list", this.list as Serializable)
        } else {
            throw UnsupportedOperationException(LemiList::class.java.name +
                " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    /**
     * Writes the same keys and types as toBundle, so fromSavedStateHandle can read back what this
     * stores.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
            result.set("card", this.card as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
            result.set("card", this.card as Serializable)
        } else {
            throw UnsupportedOperationException(Card::class.java.name +
                " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
            result.set("list", this.list as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
            result.set("list", this.list as Serializable)
        } else {
            throw UnsupportedOperationException(LemiList::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    /**
     * Covers the casts made when stored values are read back as Card and LemiList.
     */
    @Suppress("UNCHECKED_CAST")
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): EditPhotosFragmentArgs {
            // The bundle gets this class's loader so that stored Parcelable models can be rebuilt
            // when their values are read.
            bundle.classLoader = EditPhotosFragmentArgs::class.java.classLoader
            val __card : Card?
            if (bundle.containsKey("card")) {
                if (Parcelable::class.java.isAssignableFrom(Card::class.java) ||
                        Serializable::class.java.isAssignableFrom(Card::class.java)) {
                    // bundle.get returns whatever was stored, so the cast throws
                    // ClassCastException if a value of another type sits under "card".
                    __card = bundle.get("card") as Card?
                } else {
                    throw UnsupportedOperationException(Card::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that holds null is rejected like a missing key, but with its own message.
                if (__card == null) {
                    throw IllegalArgumentException("Argument \"card\" is marked as non-null " +
                            "but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"card\" is missing and does " +
                        "not have an android:defaultValue")
            }
            // The list is read the same way after the card, so when both keys are missing only the
            // card's error is thrown.
            val __list : LemiList?
            if (bundle.containsKey("list")) {
                if (Parcelable::class.java.isAssignableFrom(LemiList::class.java) ||
                        Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
                    __list = bundle.get("list") as LemiList?
                } else {
                    throw UnsupportedOperationException(LemiList::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__list == null) {
                    throw IllegalArgumentException("Argument \"list\" is marked as non-null " +
                            "but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"list\" is missing and does " +
                        "not have an android:defaultValue")
            }
            return EditPhotosFragmentArgs(__card, __list)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): EditPhotosFragmentArgs {
            val __card : Card?
            if (savedStateHandle.contains("card")) {
                if (Parcelable::class.java.isAssignableFrom(Card::class.java) ||
                    Serializable::class.java.isAssignableFrom(Card::class.java)) {
                    // The generic get takes its type, Card?, from the declared variable.
                    __card = savedStateHandle["card"]
                } else {
                    throw UnsupportedOperationException(Card::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__card == null) {
                    throw IllegalArgumentException("Argument \"card\" is marked as non-null " +
                            "but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"card\" is missing and does " +
                        "not have an android:defaultValue")
            }
            val __list : LemiList?
            if (savedStateHandle.contains("list")) {
                if (Parcelable::class.java.isAssignableFrom(LemiList::class.java) ||
                    Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
                    // Same rule as for the card: a missing key and a stored null both end in
                    // IllegalArgumentException.
                    __list = savedStateHandle["list"]
                } else {
                    throw UnsupportedOperationException(LemiList::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__list == null) {
                    throw IllegalArgumentException("Argument \"list\" is marked as non-null " +
                            "but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"list\" is missing and does " +
                        "not have an android:defaultValue")
            }
            return EditPhotosFragmentArgs(__card, __list)
        }
    }
}
