/*
 * Carries the all-products screen's arguments, a required isMe flag and an optional User, to and
 * from a Bundle or a SavedStateHandle. toBundle and toSavedStateHandle write both values under the
 * keys "user" and "isMe". The companion's fromBundle and fromSavedStateHandle read them back by
 * the same keys, so the key strings must match on both sides. A missing "user" key gives a null
 * user, while a missing "isMe" key throws IllegalArgumentException.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import travel.lemi.models.User

data class AllProductsFragmentArgs(
  val isMe: Boolean,

  val user: User? = null
) : NavArgs {
  fun toBundle(): Bundle {
    val __outBundle = Bundle()
    // User is stored as Parcelable when it implements it, otherwise as Serializable; if it
    // implements neither, no "user" entry is written and readers later see a null user.
    if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
      __outBundle.putParcelable("user", this.user as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(User::class.java)) {
      __outBundle.putSerializable("user", this.user as Serializable?)
    }
    __outBundle.putBoolean("isMe", this.isMe)
    return __outBundle
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val __outSavedStateHandle = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
      __outSavedStateHandle.set("user", this.user as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(User::class.java)) {
      __outSavedStateHandle.set("user", this.user as Serializable?)
    }
    __outSavedStateHandle.set("isMe", this.isMe)
    return __outSavedStateHandle
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): AllProductsFragmentArgs {
      // Setting this class loader before any read lets the Bundle rebuild a parcelled User from
      // the app's own classes.
      bundle.classLoader = AllProductsFragmentArgs::class.java.classLoader
      val __user : User?
      if (bundle.containsKey("user")) {
        if (Parcelable::class.java.isAssignableFrom(User::class.java) ||
            Serializable::class.java.isAssignableFrom(User::class.java)) {
          // bundle.get returns the value however it was stored, so one cast covers both the
          // Parcelable and the Serializable form.
          __user = bundle.get("user") as User?
        } else {
          throw UnsupportedOperationException(User::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __user = null
      }
      val __isMe : Boolean
      if (bundle.containsKey("isMe")) {
        __isMe = bundle.getBoolean("isMe")
      } else {
        // isMe has no default, so every caller building these arguments must supply it.
        throw IllegalArgumentException("Required argument \"isMe\" is missing and does not have an android:defaultValue")
      }
      return AllProductsFragmentArgs(__isMe, __user)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): AllProductsFragmentArgs {
      val __user : User?
      if (savedStateHandle.contains("user")) {
        if (Parcelable::class.java.isAssignableFrom(User::class.java) ||
            Serializable::class.java.isAssignableFrom(User::class.java)) {
          __user = savedStateHandle.get<User?>("user")
        } else {
          throw UnsupportedOperationException(User::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __user = null
      }
      val __isMe : Boolean?
      if (savedStateHandle.contains("isMe")) {
        __isMe = savedStateHandle.get<Boolean>("isMe")
        // A handle can hold an explicit null under "isMe", which the non-null Boolean field cannot
        // accept.
        if (__isMe == null) {
          throw IllegalArgumentException("Argument \"isMe\" of type boolean does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"isMe\" is missing and does not have an android:defaultValue")
      }
      return AllProductsFragmentArgs(__isMe, __user)
    }
  }
}
