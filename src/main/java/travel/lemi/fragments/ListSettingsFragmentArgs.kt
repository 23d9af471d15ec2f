/*
 * Holds the arguments of the list settings screen and moves them in and out of a Bundle or a
 * SavedStateHandle under the keys "mode", "list", "listName" and "cardID". toBundle and
 * toSavedStateHandle write them, and fromBundle and fromSavedStateHandle read them back, so the
 * keys on both sides must stay identical. Only mode is required. The other three fall back to null
 * when their key is absent. For mode and list, the storage path (Parcelable or Serializable) is
 * chosen at runtime by checking which interface the model class implements.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import travel.lemi.models.LemiList
import travel.lemi.models.ListSettingsMode

/**
 * Only mode has no default, which matches the readers: they throw when mode is absent and accept
 * the other three missing.
 */
data class ListSettingsFragmentArgs(
    val mode: ListSettingsMode,
    val list: LemiList? = null,
    val listName: String? = null,
    val cardID: String? = null
) : NavArgs {
    fun toBundle(): Bundle {
        val bundle = Bundle()
        // Parcelable is tested first, so a class implementing both interfaces is stored as
        // Parcelable.
        if (Parcelable::class.java.isAssignableFrom(ListSettingsMode::class.java)) {
            bundle.putParcelable("mode", this.mode as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ListSettingsMode::class.java)) {
            bundle.putSerializable("mode", this.mode as Serializable)
        } else {
            // This throws before any other key is written, so no partial bundle is returned.
            throw UnsupportedOperationException(ListSettingsMode::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        // Unlike mode, there is no else branch here: if LemiList implements neither interface,
        // "list" is not written and fromBundle later yields null for it.
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
            bundle.putParcelable("list", this.list as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
            bundle.putSerializable("list", this.list as Serializable?)
        }
        // A null listName still creates the key with a null value; fromBundle then finds the key,
        // getString returns null, and the result matches an absent key.
        bundle.putString("listName", this.listName)
        bundle.putString("cardID", this.cardID)
        return bundle
    }

    /**
     * Mirrors toBundle step for step but targets a SavedStateHandle, for destinations that read
     * their arguments from one.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val savedStateHandle = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(ListSettingsMode::class.java)) {
            savedStateHandle.set("mode", this.mode as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ListSettingsMode::class.java)) {
            savedStateHandle.set("mode", this.mode as Serializable)
        } else {
            throw UnsupportedOperationException(ListSettingsMode::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
            savedStateHandle.set("list", this.list as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
            savedStateHandle.set("list", this.list as Serializable?)
        }
        savedStateHandle.set("listName", this.listName)
        savedStateHandle.set("cardID", this.cardID)
        return savedStateHandle
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ListSettingsFragmentArgs {
            // The bundle needs the app's class loader to unmarshal app model classes such as
            // LemiList; without it, reading a custom Parcelable can fail with
            // ClassNotFoundException.
            bundle.classLoader = ListSettingsFragmentArgs::class.java.classLoader
            val __mode : ListSettingsMode?
            if (bundle.containsKey("mode")) {
                if (Parcelable::class.java.isAssignableFrom(ListSettingsMode::class.java) ||
                        Serializable::class.java.isAssignableFrom(ListSettingsMode::class.java)) {
                    // The cast is to the nullable type, so a key stored with a null value reaches
                    // the null check below instead of failing inside the cast.
                    __mode = bundle.get("mode") as ListSettingsMode?
                } else {
                    throw UnsupportedOperationException(ListSettingsMode::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A present key holding null is rejected just like a missing key, because mode is
                // non-null in the constructor.
                if (__mode == null) {
                    throw IllegalArgumentException("Argument \"mode\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"mode\" is missing and does not have an android:defaultValue")
            }
            // This is a var initialised to null, so the missing-key case needs no else branch.
            var __list : LemiList? = null
            if (bundle.containsKey("list")) {
                if (Parcelable::class.java.isAssignableFrom(LemiList::class.java) ||
                        Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
                    __list = bundle.get("list") as LemiList?
                } else {
                    throw UnsupportedOperationException(LemiList::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            }
            // For example, an absent "listName" and one stored as null both produce null here.
            val __listName : String?
            if (bundle.containsKey("listName")) {
                __listName = bundle.getString("listName")
            } else {
                __listName = null
            }
            val __cardID : String?
            if (bundle.containsKey("cardID")) {
                __cardID = bundle.getString("cardID")
            } else {
                __cardID = null
            }
            return ListSettingsFragmentArgs(__mode, __list, __listName, __cardID)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ListSettingsFragmentArgs {
            val __mode : ListSettingsMode?
            if (savedStateHandle.contains("mode")) {
                if (Parcelable::class.java.isAssignableFrom(ListSettingsMode::class.java) ||
                        Serializable::class.java.isAssignableFrom(ListSettingsMode::class.java)) {
                    // The generic get takes its type from __mode, so a stored value of another
                    // type fails with ClassCastException only when this line runs.
                    __mode = savedStateHandle["mode"]
                } else {
                    throw UnsupportedOperationException(ListSettingsMode::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__mode == null) {
                    throw IllegalArgumentException("Argument \"mode\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"mode\" is missing and does not have an android:defaultValue")
            }
            // As in fromBundle, list stays null unless its key is present.
            var __list : LemiList? = null
            if (savedStateHandle.contains("list")) {
                if (Parcelable::class.java.isAssignableFrom(LemiList::class.java) ||
                        Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
                    __list = savedStateHandle["list"]
                } else {
                    throw UnsupportedOperationException(LemiList::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            }
            val __listName : String?
            if (savedStateHandle.contains("listName")) {
                __listName = savedStateHandle["listName"]
            } else {
                __listName = null
            }
            val __cardID : String?
            if (savedStateHandle.contains("cardID")) {
                __cardID = savedStateHandle["cardID"]
            } else {
                __cardID = null
            }
            // Rebuilds the same value that toSavedStateHandle wrote, so a round trip yields an
            // equal data class instance.
            return ListSettingsFragmentArgs(__mode, __list, __listName, __cardID)
        }
    }
}
