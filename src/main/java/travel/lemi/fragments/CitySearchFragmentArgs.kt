/*
 * Carries a required location string and an optional filterCities flag, and converts them to and
 * from a Bundle or a SavedStateHandle under the keys "location" and "filterCities". The from*
 * factories check values as they read them: a missing or null location throws
 * IllegalArgumentException, and a missing filterCities becomes false. The to* methods always write
 * both keys, so a value written by toBundle reads back equal through fromBundle, and likewise for
 * the handle pair.
 */
package travel.lemi.fragments

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class CitySearchFragmentArgs(
	val location: String,
	val filterCities: Boolean = false
) : NavArgs {
	fun toBundle(): Bundle {
		val result = Bundle()
		result.putString("location", this.location)
		result.putBoolean("filterCities", this.filterCities)
		return result
	}

	fun toSavedStateHandle(): SavedStateHandle {
		val result = SavedStateHandle()
		result.set("location", this.location)
		result.set("filterCities", this.filterCities)
		return result
	}

	companion object {
		@JvmStatic
		fun fromBundle(bundle: Bundle): CitySearchFragmentArgs {
			// Sets the class loader before any read so the bundle can unparcel its contents with
			// this app's classes.
			bundle.setClassLoader(CitySearchFragmentArgs::class.java.classLoader)
			val __location : String?
			if (bundle.containsKey("location")) {
				__location = bundle.getString("location")
				if (__location == null) {
					throw IllegalArgumentException("Argument \"location\" is marked as non-null but was passed a null value.")
				}
			} else {
				throw IllegalArgumentException("Required argument \"location\" is missing and does not have an android:defaultValue")
			}
			val __filterCities : Boolean
			if (bundle.containsKey("filterCities")) {
				// getBoolean returns a primitive and cannot yield null, so unlike the handle path
				// below no null check is needed here.
				__filterCities = bundle.getBoolean("filterCities")
			} else {
				__filterCities = false
			}
			return CitySearchFragmentArgs(__location, __filterCities)
		}

		@JvmStatic
		fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): CitySearchFragmentArgs {
			val __location : String?
			if (savedStateHandle.contains("location")) {
				__location = savedStateHandle["location"]
				if (__location == null) {
					throw IllegalArgumentException("Argument \"location\" is marked as non-null but was passed a null value")
				}
			} else {
				throw IllegalArgumentException("Required argument \"location\" is missing and does not have an android:defaultValue")
			}
			val __filterCities : Boolean?
			if (savedStateHandle.contains("filterCities")) {
				// A handle can store an explicit null under the key; that case throws, so only an
				// absent key falls back to false.
				__filterCities = savedStateHandle["filterCities"]
				if (__filterCities == null) {
					throw IllegalArgumentException("Argument \"filterCities\" of type boolean does not support null values")
				}
			} else {
				__filterCities = false
			}
			return CitySearchFragmentArgs(__location, __filterCities)
		}
	}
}
