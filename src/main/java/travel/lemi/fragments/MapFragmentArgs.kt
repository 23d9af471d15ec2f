/*
 * Holds three optional map navigation arguments: latLng, zoom as a string, and nearMe. It converts
 * them to and from a Bundle or a SavedStateHandle. Every argument has a default (null, null and
 * false), so a reader falls back to the default when a key is missing instead of failing. latLng
 * is stored as Parcelable or Serializable, depending on which one the LatLng class implements,
 * while zoom and nearMe use plain string and boolean entries.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.google.android.gms.maps.model.LatLng
import java.io.Serializable

data class MapFragmentArgs(
  val latLng: LatLng? = null,
  val zoom: String? = null,
  val nearMe: Boolean = false
) : NavArgs {
  fun toBundle(): Bundle {
    val __result = Bundle()
    // If LatLng matches neither interface, latLng is left out of the bundle and no error is
    // raised.
    if (Parcelable::class.java.isAssignableFrom(LatLng::class.java)) {
      // A null latLng is still written under its key, so fromBundle finds the key and reads null
      // back.
      __result.putParcelable("latLng", this.latLng as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(LatLng::class.java)) {
      __result.putSerializable("latLng", this.latLng as Serializable?)
    }
    __result.putString("zoom", this.zoom)
    __result.putBoolean("nearMe", this.nearMe)
    return __result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val __result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(LatLng::class.java)) {
      __result.set("latLng", this.latLng as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(LatLng::class.java)) {
      __result.set("latLng", this.latLng as Serializable?)
    }
    __result.set("zoom", this.zoom)
    __result.set("nearMe", this.nearMe)
    return __result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): MapFragmentArgs {
      // The class loader is set before any read so that the LatLng parcel can be resolved with the
      // app's classes.
      bundle.classLoader = MapFragmentArgs::class.java.classLoader
      var __latLng : LatLng? = null
      if (bundle.containsKey("latLng")) {
        if (Parcelable::class.java.isAssignableFrom(LatLng::class.java) ||
            Serializable::class.java.isAssignableFrom(LatLng::class.java)) {
          __latLng = bundle.get("latLng") as LatLng?
        } else {
          throw UnsupportedOperationException(LatLng::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      }
      var __zoom : String? = null
      if (bundle.containsKey("zoom")) {
        // A key that is present but holds null gives null, the same result as an absent key.
        __zoom = bundle.getString("zoom")
      }
      var __nearMe : Boolean = false
      if (bundle.containsKey("nearMe")) {
        __nearMe = bundle.getBoolean("nearMe")
      }
      return MapFragmentArgs(__latLng, __zoom, __nearMe)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): MapFragmentArgs {
      var __latLng : LatLng? = null
      if (savedStateHandle.contains("latLng")) {
        if (Parcelable::class.java.isAssignableFrom(LatLng::class.java) ||
            Serializable::class.java.isAssignableFrom(LatLng::class.java)) {
          __latLng = savedStateHandle.get<LatLng?>("latLng")
        } else {
          throw UnsupportedOperationException(LatLng::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      }
      var __zoom : String? = null
      if (savedStateHandle.contains("zoom")) {
        __zoom = savedStateHandle.get<String?>("zoom")
      }
      var __nearMe : Boolean = false
      if (savedStateHandle.contains("nearMe")) {
        // The handle can store null under this key. Because nearMe is a non-null Boolean, a stored
        // null is rejected instead of being read as false.
        __nearMe = savedStateHandle.get<Boolean>("nearMe") ?:
            throw IllegalArgumentException("Argument \"nearMe\" of type boolean does not support null values")
      }
      return MapFragmentArgs(__latLng, __zoom, __nearMe)
    }
  }
}
