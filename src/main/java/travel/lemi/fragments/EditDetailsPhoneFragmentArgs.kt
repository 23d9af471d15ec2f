/*
 * Holds the phone screen's navigation arguments, which are a required card, an isEditPost flag
 * that defaults to false and an optional list. It converts them to and from a Bundle or a
 * SavedStateHandle under the keys "card", "isEditPost" and "list". At runtime each object is
 * stored as Parcelable if its class implements Parcelable, and otherwise as Serializable. When
 * reading, card must be present and non-null, and the other two fall back to their defaults when
 * their key is absent. Both writers use the same keys and type rules, so what one writes the
 * matching reader accepts.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import travel.lemi.models.Card
import travel.lemi.models.LemiList

data class EditDetailsPhoneFragmentArgs(
    val card: Card,
    val isEditPost: Boolean = false,
    val list: LemiList? = null
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is tested first, so a class that implements both interfaces is stored with
        // putParcelable.
        if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
            result.putParcelable("card", this.card as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
            result.putSerializable("card", this.card as Serializable)
        } else {
            // The check is made on the Card class, not the instance, so it fails the same way for
            // every card.
            throw UnsupportedOperationException(Card::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putBoolean("isEditPost", this.isEditPost)
        // Unlike card, this has no error branch: if LemiList implements neither interface the
        // "list" key is left out, and reading then gives null. A null list is still written under
        // the key.
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
            result.putParcelable("list", this.list as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
            result.putSerializable("list", this.list as Serializable?)
        }
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        // Same keys and rules as toBundle, so the result can be read back with
        // fromSavedStateHandle.
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
            result.set("card", this.card as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
            result.set("card", this.card as Serializable)
        } else {
            throw UnsupportedOperationException(Card::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.set("isEditPost", this.isEditPost)
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
            result.set("list", this.list as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
            result.set("list", this.list as Serializable?)
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): EditDetailsPhoneFragmentArgs {
            // Setting the class loader before any read lets the bundle rebuild app classes such as
            // Card from their parcelled form.
            bundle.classLoader = EditDetailsPhoneFragmentArgs::class.java.classLoader
            val __card : Card?
            if (bundle.containsKey("card")) {
                if (Parcelable::class.java.isAssignableFrom(Card::class.java) ||
                        Serializable::class.java.isAssignableFrom(Card::class.java)) {
                    // get returns the stored object whichever put method wrote it, so one cast
                    // covers both the Parcelable and the Serializable case.
                    __card = bundle.get("card") as Card?
                } else {
                    throw UnsupportedOperationException(Card::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected just as a missing key is.
                if (__card == null) {
                    throw IllegalArgumentException("Argument \"card\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"card\" is missing and does not have an android:defaultValue")
            }
            val __isEditPost : Boolean
            if (bundle.containsKey("isEditPost")) {
                // Without the key the flag is false, the same as the constructor default.
                __isEditPost = bundle.getBoolean("isEditPost")
            } else {
                __isEditPost = false
            }
            val __list : LemiList?
            if (bundle.containsKey("list")) {
                if (Parcelable::class.java.isAssignableFrom(LemiList::class.java) ||
                        Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
                    // A key present with a null value gives a null list, which is allowed.
                    __list = bundle.get("list") as LemiList?
                } else {
                    throw UnsupportedOperationException(LemiList::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __list = null
            }
            return EditDetailsPhoneFragmentArgs(__card, __isEditPost, __list)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                EditDetailsPhoneFragmentArgs {
            // Mirrors fromBundle, but reads typed values from the handle and needs no class
            // loader.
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
                throw
                        IllegalArgumentException("Required argument \"card\" is missing and does not have an android:defaultValue")
            }
            val __isEditPost : Boolean?
            if (savedStateHandle.contains("isEditPost")) {
                // The handle can hold null under any key, so a stored null flag is caught here and
                // rejected, while the Bundle path's getBoolean would just return false.
                __isEditPost = savedStateHandle.get<Boolean?>("isEditPost")
                if (__isEditPost == null) {
                    throw
                            IllegalArgumentException("Argument \"isEditPost\" of type boolean does not support null values")
                }
            } else {
                __isEditPost = false
            }
            val __list : LemiList?
            if (savedStateHandle.contains("list")) {
                if (Parcelable::class.java.isAssignableFrom(LemiList::class.java) ||
                        Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
                    __list = savedStateHandle.get<LemiList?>("list")
                } else {
                    throw UnsupportedOperationException(LemiList::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __list = null
            }
            return EditDetailsPhoneFragmentArgs(__card, __isEditPost, __list)
        }
    }
}
