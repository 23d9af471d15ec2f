/*
 * Holds the optional User argument for the all-lists screen and converts it to and from a Bundle
 * or a SavedStateHandle under the key "user". The writing methods choose Parcelable over
 * Serializable by checking how User is declared. The reading methods fall back to null when the
 * key is absent and throw when User implements neither interface.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import travel.lemi.models.User

data class AllListsFragmentArgs(
  val user: User? = null
) : NavArgs {
  @Suppress("CHECKCAST")
  fun toBundle(): Bundle {
    val result = Bundle()
    if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
      result.putParcelable("user", this.user as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(User::class.java)) {
      result.putSerializable("user", this.user as Serializable?)
    }
    return result
  }

  @Suppress("CHECKCAST")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
      result.set("user", this.user as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(User::class.java)) {
      result.set("user", this.user as Serializable?)
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): AllListsFragmentArgs {
      // Sets the class loader first so that a Parcelable User stored in the bundle can be
      // unmarshalled with the app's own classes.
      bundle.setClassLoader(AllListsFragmentArgs::class.java.classLoader)
      val __user : User?
      if (bundle.containsKey("user")) {
        if (Parcelable::class.java.isAssignableFrom(User::class.java) ||
            Serializable::class.java.isAssignableFrom(User::class.java)) {
          __user = bundle.get("user") as User?
        } else {
          throw UnsupportedOperationException(User::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __user = null
      }
      return AllListsFragmentArgs(__user)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): AllListsFragmentArgs {
      val __user : User?
      if (savedStateHandle.contains("user")) {
        if (Parcelable::class.java.isAssignableFrom(User::class.java) ||
            Serializable::class.java.isAssignableFrom(User::class.java)) {
          // If some other type is stored under "user", the cast throws ClassCastException instead
          // of returning null.
          __user = savedStateHandle.get<User?>("user") as User?
        } else {
          throw UnsupportedOperationException(User::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __user = null
      }
      return AllListsFragmentArgs(__user)
    }
  }
}
