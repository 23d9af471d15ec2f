/*
 * Converts the screen's optional User argument between a typed data class and a Bundle or
 * SavedStateHandle, stored under the key "user". When writing, it checks at runtime whether User
 * is Parcelable or Serializable and stores the value that way. When reading, it accepts the stored
 * value if User implements either interface and casts it back to User. A missing key gives a null
 * user. If User implements neither interface, writing stores nothing and reading a present key
 * throws.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import travel.lemi.models.User

data class ReadMoreStoryFragmentArgs(
  val user: User? = null
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is checked first, so a User implementing both interfaces is stored as Parcelable.
    if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
      result.putParcelable("user", this.user as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(User::class.java)) {
      result.putSerializable("user", this.user as Serializable?)
    }
    return result
  }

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
    fun fromBundle(bundle: Bundle): ReadMoreStoryFragmentArgs {
      // Setting this class's loader lets the Bundle rebuild the User object when it reads the
      // value.
      bundle.classLoader = ReadMoreStoryFragmentArgs::class.java.classLoader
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
        // An absent key gives the same null as the constructor default.
        __user = null
      }
      return ReadMoreStoryFragmentArgs(__user)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ReadMoreStoryFragmentArgs {
      val __user : User?
      if (savedStateHandle.contains("user")) {
        if (Parcelable::class.java.isAssignableFrom(User::class.java) ||
                Serializable::class.java.isAssignableFrom(User::class.java)) {
          // The value is read back as it was stored, without copying through a Bundle.
          __user = savedStateHandle.get<User?>("user")
        } else {
          throw UnsupportedOperationException(User::class.java.name +
                  " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __user = null
      }
      return ReadMoreStoryFragmentArgs(__user)
    }
  }
}
