/*
 * Carries the single required settings type argument and converts it to and from a Bundle or a
 * SavedStateHandle under the key "type". Each conversion checks at runtime whether SettingsType is
 * Parcelable or Serializable and picks the matching store call, throwing
 * UnsupportedOperationException if it is neither. Reading back rejects a missing key or a null
 * value with IllegalArgumentException, so a built instance always holds a non-null type.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import travel.lemi.models.SettingsType

data class SettingsFragmentArgs(
  val type: SettingsType,
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is tested first, so a type implementing both is stored as Parcelable; an enum
    // falls into the Serializable branch because every Java and Kotlin enum is Serializable.
    if (Parcelable::class.java.isAssignableFrom(SettingsType::class.java)) {
      result.putParcelable("type", this.type as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(SettingsType::class.java)) {
      result.putSerializable("type", this.type as Serializable)
    } else {
      throw UnsupportedOperationException(SettingsType::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    // Same check and key as toBundle, so both forms hold the value in the same shape and each from
    // method can read it back under "type".
    if (Parcelable::class.java.isAssignableFrom(SettingsType::class.java)) {
      result.set("type", this.type as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(SettingsType::class.java)) {
      result.set("type", this.type as Serializable)
    } else {
      throw UnsupportedOperationException(SettingsType::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): SettingsFragmentArgs {
      // Setting the class loader before reading lets the bundle unmarshal a Parcelable
      // SettingsType defined by the app.
      bundle.classLoader = SettingsFragmentArgs::class.java.classLoader
      val __type : SettingsType?
      if (bundle.containsKey("type")) {
        if (Parcelable::class.java.isAssignableFrom(SettingsType::class.java) ||
            Serializable::class.java.isAssignableFrom(SettingsType::class.java)) {
          // The stored value is cast straight to SettingsType, so a value of another type under
          // "type" raises ClassCastException here.
          __type = bundle.get("type") as SettingsType?
        } else {
          throw UnsupportedOperationException(SettingsType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A present key that holds null is rejected, because the type property cannot be null.
        if (__type == null) {
          throw IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
      }
      return SettingsFragmentArgs(__type)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SettingsFragmentArgs {
      // Mirrors fromBundle, but without the class loader step, and it fails on the same missing or
      // null cases.
      val __type : SettingsType?
      if (savedStateHandle.contains("type")) {
        if (Parcelable::class.java.isAssignableFrom(SettingsType::class.java) ||
            Serializable::class.java.isAssignableFrom(SettingsType::class.java)) {
          __type = savedStateHandle.get<SettingsType?>("type")
        } else {
          throw UnsupportedOperationException(SettingsType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__type == null) {
          throw IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
      }
      return SettingsFragmentArgs(__type)
    }
  }
}
