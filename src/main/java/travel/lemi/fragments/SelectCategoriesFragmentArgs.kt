/*
 * Holds the navigation arguments for the category-selection screen and converts them to and from a
 * Bundle or a SavedStateHandle under the keys "card", "isEditPost" and "list". The two writers,
 * toBundle and toSavedStateHandle, store each field. They pick Parcelable or Serializable storage
 * by checking the declared class at runtime. The two companion readers look up the same keys and
 * rebuild an instance. The card must be present and non-null in both readers, while isEditPost
 * falls back to false and list to null when their keys are missing. A round trip only works while
 * the key strings stay identical in all four methods.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import travel.lemi.models.Card
import travel.lemi.models.LemiList

/**
 * Only card lacks a default. The defaults for isEditPost and list match what both readers produce
 * when those keys are absent.
 */
data class SelectCategoriesFragmentArgs(
    val card: Card,
    val isEditPost: Boolean = false,
    val list: LemiList? = null
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked before Serializable, so a Card that implements both is stored as
        // Parcelable. If Card implements neither, the method throws before returning any bundle.
        if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
            result.putParcelable("card", this.card as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
            result.putSerializable("card", this.card as Serializable)
        } else {
            throw UnsupportedOperationException(Card::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putBoolean("isEditPost", this.isEditPost)
        // Unlike card, a LemiList that implements neither interface is skipped without error. The
        // "list" key is then absent and fromBundle returns null for it. When the type qualifies, a
        // null list is still written under the key.
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
            result.putParcelable("list", this.list as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
            result.putSerializable("list", this.list as Serializable?)
        }
        return result
    }

    /**
     * Writes the same keys with the same Parcelable-first choice and the same throw for card as
     * toBundle, so fromSavedStateHandle can read the result back.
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
        fun fromBundle(bundle: Bundle): SelectCategoriesFragmentArgs {
            // Sets this class's loader on the bundle before any value is read, so the stored Card
            // and LemiList objects are resolved with it.
            bundle.classLoader = SelectCategoriesFragmentArgs::class.java.classLoader
            val __card : Card?
            if (bundle.containsKey("card")) {
                if (Parcelable::class.java.isAssignableFrom(Card::class.java) || Serializable::class.java.isAssignableFrom(Card::class.java)) {
                    // bundle.get returns whatever object was stored. The cast throws
                    // ClassCastException if the key holds some other type.
                    __card = bundle.get("card") as Card?
                } else {
                    throw UnsupportedOperationException(Card::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected just like a missing key, which
                // keeps card non-null.
                if (__card == null) {
                    throw IllegalArgumentException("Argument \"card\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"card\" is missing and does not have an android:defaultValue")
            }
            val __isEditPost : Boolean
            if (bundle.containsKey("isEditPost")) {
                __isEditPost = bundle.getBoolean("isEditPost")
            } else {
                // A missing key gives false, the same as the constructor default.
                __isEditPost = false
            }
            val __list : LemiList?
            if (bundle.containsKey("list")) {
                if (Parcelable::class.java.isAssignableFrom(LemiList::class.java) ||
                    Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
                    __list = bundle.get("list") as LemiList?
                } else {
                    throw UnsupportedOperationException(LemiList::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // A missing "list" key maps to null, matching the constructor default.
                __list = null
            }
            return SelectCategoriesFragmentArgs(__card, __isEditPost, __list)
        }

        /**
         * Unlike fromBundle, no class loader is set here. Values come back as the objects that
         * were stored in the handle.
         */
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SelectCategoriesFragmentArgs {
            val __card : Card?
            if (savedStateHandle.contains("card")) {
                if (Parcelable::class.java.isAssignableFrom(Card::class.java) || Serializable::class.java.isAssignableFrom(Card::class.java)) {
                    __card =
                            savedStateHandle.get<Card?>("card")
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
            val __isEditPost : Boolean?
            if (savedStateHandle.contains("isEditPost")) {
                __isEditPost = savedStateHandle["isEditPost"]
                // A null stored under "isEditPost" throws instead of defaulting. Only a missing
                // key yields false.
                if (__isEditPost == null) {
                    throw IllegalArgumentException("Argument \"isEditPost\" of type boolean does not support null values")
                }
            } else {
                __isEditPost = false
            }
            val __list : LemiList?
            if (savedStateHandle.contains("list")) {
                if (Parcelable::class.java.isAssignableFrom(LemiList::class.java) ||
                    Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
                    __list =
                            savedStateHandle.get<LemiList?>("list")
                } else {
                    throw UnsupportedOperationException(LemiList::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __list = null
            }
            return SelectCategoriesFragmentArgs(__card, __isEditPost, __list)
        }
    }
}
